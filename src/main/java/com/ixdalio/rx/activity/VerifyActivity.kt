/*
 * Drives phone verification before a password reset. A valid phone number asks the controller for
 * a picture code, the typed picture code unlocks an SMS code request guarded by a 60-second
 * countdown, and the SMS code is checked before ResetPassActivity opens with the phone. Text
 * watchers mirror the three input fields into private strings that the click handlers and spinner
 * read. Platform ids are fetched once in initData, and choosing one stores it in GlobalCache,
 * installs default network args, clears the entered codes and requests a fresh picture code.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.Toast

import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.controller.VerifyController
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.PlatformIdModel
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.view.VerifyView

import kotlinx.android.synthetic.main.activity_verify.*

import java.util.ArrayList

class VerifyActivity : BaseActivity(), VerifyView, View.OnClickListener{

    /**
     * The activity passes itself as the VerifyView, so the controller's results come back through
     * the display and setVerificationCode overrides below.
     */
    var controller = VerifyController(this)
    /**
     * Holds area names in spinner order, and platformIdMap turns a name back into its id. If two
     * areas share a name, both spinner rows resolve to the id added last.
     */
    var platformIds = ArrayList<String>()
    private lateinit var platformIdAdapter : SpinnerAdapter
    var platformIdMap = mutableMapOf<String, Int>()
    /**
     * These three hold trimmed copies of the fields, written only by the text watchers.
     */
    private var phone = ""
    private var pictureVerificationCode = ""
    private var textVerificationCode = ""
    /**
     * Stays null until initCountDownTimer runs, so the countdown helpers do nothing before then.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_verify
    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.get_verification_code)

        initPhoneWatcher()
        initPictureVerificationCodeWatcher()
        initVerificationCodeWatcher()
        initCountDownTimer()

        verifyPictureCodeButton.setOnClickListener(this)
        getVerifyVerificationCodeButton.setOnClickListener(this)
        verifyNextButton.setOnClickListener(this)
        requestPlatformIds()
    }

    /**
     * Builds the spinner only when at least one platform arrived. On an empty list the adapter is
     * never set. Setting an adapter normally makes Android select row 0, so the first platform
     * becomes active as soon as the list loads.
     */
    fun initPlatformIdSpinner(){
        if(platformIds.size > 0){
            platformIdAdapter = ArrayAdapter(this, R.layout.platform_id_black_view, platformIds)
            verifySpinner.adapter = platformIdAdapter

            verifySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }

                override fun onItemSelected(p0: AdapterView<*>?, flag: View?, pos: Int, p3: Long) {
                    // pos indexes platformIds, and the map lookup gives the id. A null id skips
                    // the whole update.
                    val platformId = platformIdMap[platformIds[pos]]

                    verifyVerificationCode.text.clear()
                    platformId?.let {
                        GlobalCache.getInstance().platformId = platformId
                        // The lambda reads GlobalCache each time it is invoked, so default
                        // requests carry the platform id current at that moment.
                        Network.networkConfig.setDefaultArgs {
                            val map = HashMap<String, String>()
                            map["webPlatformId"] = GlobalCache.getInstance().platformId.toString()
                            map
                        }
                        // Only the length is checked here, so any 11-character input triggers a
                        // new picture code for the newly chosen platform.
                        if(phone.isNotEmpty() && phone.length == 11) {
                            verifyPictureCode.text.clear()
                            pictureVerificationCode = ""
                            controller.requestPictureVerificationCode(phone, RxApplication.getTokenId())
                        }
                    }
                }
            }
        }
    }

    private fun requestPlatformIds(){
        ApiUser.platformIds(object : Network.OnResponseModelListener<PlatformIdModel?> {
            override fun onSuccess(response: PlatformIdModel?) {
                // Both collections are cleared first so that a repeated response replaces the
                // lists rather than appending to them.
                platformIds.clear()
                platformIdMap.clear()
                response?.data?.let { list ->
                    for (item in list) {
                        platformIds.add(item.area)
                        platformIdMap[item.area] = item.id
                    }
                }

                // The response may arrive off the main thread, and the spinner must be built on
                // the UI thread.
                runOnUiThread {
                    initPlatformIdSpinner()
                }
            }
            override fun onFailure(errorCode: Int, message: String) {
                ToastUtils.showToast(this@VerifyActivity, message)
            }

            override fun onError(t: String) {
                ToastUtils.showToast(this@VerifyActivity, t)
            }
        })
    }

    private fun initPhoneWatcher(){
        verifyPhone.addTextChangedListener (object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                phone = p0.toString().trim()
                // This fires on every edit whose result is a valid number, so retyping the last
                // digit requests another picture code.
                if(Tool.isMobileNumber(phone)) {
                    controller.requestPictureVerificationCode(phone, RxApplication.getTokenId())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    private fun initPictureVerificationCodeWatcher(){
        verifyPictureCode.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                pictureVerificationCode = p0.toString().trim()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    private fun initVerificationCodeWatcher(){
        verifyVerificationCode.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                textVerificationCode = p0.toString().trim()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    /**
     * Reveals the hidden picture-code row and moves focus there so the user can type the code
     * straight away.
     */
    override fun displayPictureVerification(bitmap: Bitmap) {
        verifyPictureCodeLayout.visibility = View.VISIBLE
        verifyPictureCode.requestFocus()
        verifyPictureCodeImageView.setImageBitmap(bitmap)
    }

    override fun displayMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows only the "sent" toast. The SMS code itself is typed by the user into
     * verifyVerificationCode.
     */
    override fun setVerificationCode(code: String) {
        Toast.makeText(this, R.string.have_send_sms, Toast.LENGTH_SHORT).show()
    }

    /**
     * The phone travels under the "PHONE" extra, and finish() removes this screen from the back
     * stack.
     */
    private fun goToResetPass(){
        val intent = Intent(this, ResetPassActivity::class.java)
        intent.putExtra("PHONE", phone)
        startActivity(intent)
        finish()
    }

    private fun checkTextVerificationCode(){
        // Both failure paths show the same error toast. Only success moves on to the reset screen.
        controller.requestCheckVerificationCode(phone, textVerificationCode, object : Network.OnResponseBaseListener{
            override fun onSuccess() {
                Toast.makeText(this@VerifyActivity, R.string.right_verification, Toast.LENGTH_SHORT).show()
                goToResetPass()
            }

            override fun onFailure(errorCode: Int, message: String) {
                Toast.makeText(this@VerifyActivity, R.string.error_verification, Toast.LENGTH_SHORT).show()
            }

            override fun onError(t: String) {
                Toast.makeText(this@VerifyActivity, R.string.error_verification, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun initCountDownTimer(){
        // Counts 60 s in 1 s ticks. The label uses whole seconds, so 59 400 ms left shows "59 s".
        // onFinish makes the button usable again.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000){
            override fun onTick(p0: Long) {
                getVerifyVerificationCodeButton.text = "${p0 / 1000} s"
            }

            override fun onFinish() {
                getVerifyVerificationCodeButton.isClickable = true
                getVerifyVerificationCodeButton.text = getText(R.string.get_verification_code)
            }

        }
    }

    /**
     * Cancelling before starting restarts a running countdown from 60 instead of leaving two
     * timers ticking.
     */
    private fun startCountDown(){
        getVerifyVerificationCodeButton.isClickable = false
        countDownTimer?.let {
            it.cancel()
            it.start()
        }

    }

    /**
     * Used in onDestroy to stop ticks that would otherwise keep updating the button after the
     * activity is gone.
     */
    private fun cancelCountDown(){
        getVerifyVerificationCodeButton.isClickable = true

        countDownTimer?.let {
            it.cancel()
        }
    }

    override fun onClick(p0: View?) {
        p0?.let { view ->
            when(view.id){
                // This branch uses the same length-only test as the spinner, while the SMS branch
                // below uses Tool.isMobileNumber.
                R.id.verifyPictureCodeButton -> {
                    if(phone.isNotEmpty() && phone.length == 11){
                        controller.requestPictureVerificationCode(phone, RxApplication.getTokenId())
                    }else{
                        Toast.makeText(this, R.string.please_fill_phone, Toast.LENGTH_SHORT).show()
                    }
                }
                R.id.getVerifyVerificationCodeButton -> {
                    // The SMS request needs a valid number and a non-empty picture code. The
                    // countdown starts before the request is sent, so the button is locked even if
                    // the request fails.
                    if(Tool.isMobileNumber(phone)){
                        if(pictureVerificationCode.isNotEmpty()){
                            startCountDown()
                            controller.requestVerificationCode(phone, pictureVerificationCode)
                        }else{
                            Toast.makeText(this, R.string.please_fill_picture_verification, Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(this, R.string.user_change_right_mobile, Toast.LENGTH_SHORT).show()
                    }
                }
                R.id.verifyNextButton -> {
                    // Only emptiness is checked locally; the server decides whether the code is
                    // correct.
                    if(textVerificationCode.isNotEmpty()){
                        checkTextVerificationCode()
                    }else{
                        Toast.makeText(this, R.string.please_fill_verification, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * The title text is set in initData, so neither hook has work to do.
     */
    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    /**
     * Stops the countdown so its callbacks cannot reach the destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelCountDown()
    }
}
