/*
 * Shows a dialog asking the user to accept the service agreement and the privacy policy.
 * showDialog builds the message, makes the two bracketed titles into links, sets up the buttons
 * and shows the dialog. Each link opens ProcotolActivity with its own ProtocolType extra.
 * Declining only shows a toast and leaves the dialog open. Agreeing dismisses the dialog, stores
 * the acceptance and a version number through PreferenceUtils, and then notifies the listener if
 * one was given.
 */
package com.ixdalio.rx.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.ProcotolActivity
import com.ixdalio.rx.utils.PreferenceUtils

class ProtocolDialog(context: Context, private var listener: ProtocolClickListener?) : Dialog(context) {

    /**
     * Only touches outside the dialog are blocked from closing it; the dialog's default cancelable
     * setting is not changed here.
     */
    init {
        setContentView(R.layout.dialog_protocol_layout)
        setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        val content = "请您务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向您提供网络服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在\"设置\"中查看、变更 、删除个人信息并管理您的授权。\n您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击\"同意\"开始接受我们的服务。"
        val contentSpan = SpannableString(content)

        /** 服务*/
        val mServiceClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ProcotolActivity::class.java).apply {
                    putExtra("ProtocolType", 9992)
                })

            }

            override fun updateDrawState(ds: TextPaint) {
                // Because super is not called, only the colour is set and the default link
                // underline is not drawn.
                ds.color = Color.parseColor("#9903cca9")
            }
        }

        /** 隐私*/
        val mPrivacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ProcotolActivity::class.java).apply {
                    putExtra("ProtocolType", 9993)
                })

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#9903cca9")
            }
        }

        // The span runs from the start of 《服 up to just before 和《, so it covers 《服务协议》. These
        // markers must stay in the content string, or indexOf cannot find the range.
        contentSpan.setSpan(mServiceClick, content.indexOf("《服", 0, false), content.indexOf("和《", 0, false), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The span likewise covers 《隐私政策》, ending just before 了解详细.
        contentSpan.setSpan(mPrivacyClick, content.indexOf("《隐", 0, false), content.indexOf("了解详细", 0, false), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val attributes = attributes.apply {
                gravity = Gravity.CENTER
            }
            setAttributes(attributes)
            // LinkMovementMethod is needed so that taps on the spans reach their onClick handlers.
            findViewById<TextView>(R.id.message_tv).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.message_tv).apply {
                text = contentSpan
            }
            findViewById<Button>(R.id.cancel_button).setOnClickListener {
                Toast.makeText(context, "同意协议后方可使用我们的服务", Toast.LENGTH_LONG).show()
            }
            findViewById<Button>(R.id.positive_button).setOnClickListener {
                dismiss()
                PreferenceUtils(context).saveProtocol(true)
                PreferenceUtils(context).saveLastVersion(1007)
                listener?.apply {
                    protocolClick()
                }
            }
            show()
        }
    }
}
