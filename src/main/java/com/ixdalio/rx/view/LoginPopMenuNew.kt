/*
 * Presents a dialog fragment offering login, registration or closing. onCreate sets a no-title
 * Holo light dialog style. onCreateView inflates the popup, wires each button and moves the dialog
 * window to the bottom over a transparent background. show removes any earlier add of this same
 * instance before showing it. Both navigation buttons start their activity and then dismiss the
 * popup.
 */
package com.ixdalio.rx.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.LoginActivity
import com.ixdalio.rx.activity.RegisterActivity

class LoginPopMenuNew : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = LoginPopMenuNew()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the style would not apply to
        // it.
        setStyle(  DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.login_popup_window,container,false)
        var loginBtn = view.findViewById<TextView>(R.id.need_login)
        loginBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity,LoginActivity::class.java)
                startActivity(intent)
                dismiss()
            }
        })

        var registerBtn = view.findViewById<TextView>(R.id.need_register)
        registerBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(activity,RegisterActivity::class.java)
                startActivity(intent)
                dismiss()
            }
        })

        var closeBtn = view.findViewById<Button>(R.id.close_btn)
        closeBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Safe calls leave things untouched when no dialog exists; otherwise the transparent
        // drawable replaces the theme's dialog background.
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
                // Removing this instance first, with state loss allowed, avoids adding a fragment
                // that is already attached. Any exception from either step is printed and
                // swallowed, so the popup just does not appear.
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
                super.show(manager, tag);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
}
