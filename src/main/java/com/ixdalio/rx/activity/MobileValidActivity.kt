/*
 * Hosts the mobile-binding flow in one container. onCreate sets up the title bar and places the
 * bind form there, seeded with the stored mobile number. When that form calls
 * onFragmentInteraction, the container switches to the success page, and each replace removes
 * whatever fragment was there.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.BindMobileSuccessFragment
import com.ixdalio.rx.fragment.MobileBindFragment
import com.ixdalio.rx.utils.UserManager

/** Makes the logged-in user bind a mobile number: the bind form, then the success page. */
class MobileValidActivity : AppCompatActivity(), MobileBindFragment.OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_valid)
        findViewById<TextView>(R.id.common_title_tv).text = "绑定手机号"
        findViewById<View>(R.id.common_back_ib).setOnClickListener { finish() }
        // Runs only on a fresh start: after recreation the fragment manager restores whichever
        // fragment was showing, and adding the form again would put the success page back to the
        // form.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mobile_valid_container, MobileBindFragment.newInstance(UserManager.getMobile(this)))
                .commit()
        }
    }

    override fun onFragmentInteraction() {
        // commitAllowingStateLoss lets the switch go through even when the callback arrives after
        // the state was saved; the success page may then be lost if the activity is recreated.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mobile_valid_container, BindMobileSuccessFragment.newInstance())
            .commitAllowingStateLoss()
    }
}
