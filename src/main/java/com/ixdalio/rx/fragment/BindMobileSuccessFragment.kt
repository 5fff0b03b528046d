/*
 * Shows the page displayed after a mobile number is bound successfully during login. onCreateView
 * inflates the layout, then onViewCreated checks the stored accounts and, when several exist,
 * replaces the tip with instructions for switching accounts.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixdalio.qx.R
import com.ixdalio.rx.utils.UserManager

/**
 * 登录-绑定手机-绑定成功页
 */
class BindMobileSuccessFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bind_mobile_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // While the fragment has no context the list stays null, and the layout's default tip is
        // kept.
        val accountList = context?.let { UserManager.getAccountList(it) }
        // Only more than one account changes the tip, e.g. size 2 shows the switch-account hint
        // while size 1 or 0 leaves it.
        if (accountList != null && accountList.size > 1) {
            val target = view.findViewById<TextView>(R.id.bind_success_tip)
            target.text = "您的手机号已经绑定成功。检测到有多账号绑定当前手机号，" +
                    "您可以点击“我的”—“个人头像”—“切换账号”进行账号的切换。"
        }
    }

    /**
     * Factory with no arguments; the fragment needs no bundle.
     */
    companion object {
        /**
         * 绑定手机成功
         */
        @JvmStatic
        fun newInstance() =
            BindMobileSuccessFragment()
    }
}
