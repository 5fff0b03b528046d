/*
 * Shows a consent screen before a face liveness check and reports whether the check passed.
 * onCreate reads the FaceRequestData extra, sets the tip text and title from its apiType, and
 * wires the button to FaceLinvenessConfig, which starts the liveness screen for a result.
 * onActivityResult reads that result and reports it through the companion's faceListener, which
 * FaceKit assigns before starting this activity.
 */
package com.ixdalio.rx.face

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.ProcotolActivity
import com.leaf.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_face_authorize.*

class FaceAuthorizeActivity : AppCompatActivity() {
	
	// Process-wide state shared with FaceKit. faceListener defaults to a no-op and keeps whatever
	// callback the most recent FaceKit call stored.
	companion object {
		var is_authorized = false
		var faceListener: (Boolean) -> Unit = {}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The as? cast falls back to a default FaceRequestData when the extra is missing or has
		// another type.
		val requestData = intent.getParcelableExtra<Parcelable>(FaceKit.FACE_REQUEST_DATA) as? FaceRequestData
			?: FaceRequestData()
		val mApiType = requestData.apiType

		setContentView(R.layout.activity_face_authorize)
		StatusBarUtil.setGradientColor(this, toolbar)
		StatusBarUtil.setDarkMode(this)
		toolbar.setNavigationIcon(R.drawable.ic_back)
		// Leaving through the back icon counts as a failed check for the listener.
		toolbar.setNavigationOnClickListener {
			is_authorized = false
			faceListener.invoke(false)
			finish()
		}
		val text = "使用服务即视为您已阅读并同意《认证服务协议》"
		val span = SpannableString(text)
		// setSpan's end index is exclusive, so the +1 keeps the closing 》 inside the clickable
		// range.
		span.setSpan(object : ClickableSpan() {
			override fun onClick(widget: View) {
				startActivity(
					Intent(
						this@FaceAuthorizeActivity,
						ProcotolActivity::class.java
					).apply { putExtra("ProtocolType", 9994) })
			}

			override fun updateDrawState(ds: TextPaint) {
				ds.color = Color.parseColor("#FF1565C0")
			}
		}, text.indexOf("《"), text.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

		// Without LinkMovementMethod, taps on the ClickableSpan are not delivered.
		authorize_tv.movementMethod = LinkMovementMethod.getInstance()
		authorize_tv.text = span

		to_authorize.setOnClickListener {
			// This activity is passed as the caller, so the liveness result comes back to
			// onActivityResult below.
			FaceLinvenessConfig().faceQueryAndStartActivity(this, requestData )
		}
		// Verify and ScanVerify get the longer tip, and every other type gets the short one.
		tip_tv.text = when (mApiType) {
			FaceVerifyApiType.Verify -> {
				"为了确保您学习的有效性，需要您使用人脸验证服务，验证通过后才可正常学习。"
			}
			FaceVerifyApiType.ScanVerify -> {
				"为了确保您学习的有效性，需要您使用人脸验证服务，验证通过后才可正常学习。"
			}
			else -> {
				"为了确保您学习的有效性，需要您使用人脸验证服务。"
			}
		}
		tool_title.text = when (mApiType) {
			FaceVerifyApiType.Verify -> {
				"身份验证"
			}
			FaceVerifyApiType.ScanVerify -> {
				"身份验证"
			}
			else -> {
				"身份认证"
			}
		}

		tool_title.text = when (mApiType) {
			FaceVerifyApiType.RealNameAuth -> {
				getText(R.string.real_name_auth)
			}
			else -> {
				""
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The request-code check ignores results from other launches, such as the protocol screen.
		if (requestCode == FaceLinvenessConfig.FACE_LIVENESS_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				is_authorized = true
				faceListener.invoke(true)
				finish()
			} else {
				// On failure the screen stays open with the relabelled button so the user can
				// retry, and is_authorized is left unchanged.
				to_authorize.text = "重新验证人脸"
				faceListener.invoke(false)
			}
		}
	}

}
