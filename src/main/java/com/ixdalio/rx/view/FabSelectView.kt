/*
 * Shows a dialog anchored to the bottom with two actions and a cancel entry, each of which closes
 * the dialog. onCreate inflates the layout and wires the clicks to the optional FabSelectlistener.
 * It then sizes the content and places the window at the bottom with the background dimmed. Only
 * the two-argument constructor sets a listener and the no_title_dialog style; with the other
 * constructors the action entries only dismiss.
 */
package com.ixdalio.rx.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdalio.qx.R
import com.ixdalio.rx.utils.DisplayUtil

/**
 * 详情界面底部悬浮按钮弹出的Dialog
 */
class FabSelectView : Dialog {

    private var listener: FabSelectlistener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context,mListener:FabSelectlistener) : super(context, R.style.no_title_dialog) {
        listener = mListener;
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(R.layout.select_copy_view,null)
        val select_layout = contentView as LinearLayout
        // copy_to_phone calls copyToPhone and print_layout below calls copyToClipboard; in both
        // cases the dialog is dismissed whether or not a listener exists.
        var copyTextView = select_layout.findViewById<TextView>(R.id.copy_to_phone)
        copyTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (null != listener) {
                    listener?.copyToPhone()
                }
                this@FabSelectView.dismiss()
            }
        })

        var printTextView = select_layout.findViewById<TextView>(R.id.print_layout)
        printTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (null!= listener) {
                    listener?.copyToClipboard()
                }
                this@FabSelectView.dismiss()
            }
        })

        var cancelTextView = select_layout.findViewById<TextView>(R.id.cancel)
        cancelTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                this@FabSelectView.dismiss()
            }
        })
        // Width is the value from DisplayUtil.getScreenWidth, and height wraps the content.
        val params = ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(select_layout,params)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val window = this.window
        // The window is taken with !!, so a dialog without a window would throw here; gravity
        // BOTTOM pins the panel to the bottom of the screen.
        window!!.setGravity(Gravity.BOTTOM)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
