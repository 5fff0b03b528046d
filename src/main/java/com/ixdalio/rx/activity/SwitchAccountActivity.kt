/*
 * Shows the signed-in user's linked accounts in a list with one extra row at the end, and switches
 * the session to whichever account is tapped. The account list is copied once in onCreate from the
 * stored user. The same list object is handed to AccountAdapter, so adapter positions and the
 * click handler's indices refer to the same entries. Tapping an account calls login, which signs
 * in through ApiUser and then either stores the new user and network defaults or hands off to
 * UserSureActivity. Tapping the extra row clears the stored user and opens LoginActivity.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.leaf.library.StatusBarUtil
import com.longsichao.app.rx.base.image.BaseImage
import kotlinx.android.synthetic.main.activity_switch_account.*
import kotlinx.android.synthetic.main.item_account_select.view.*

class SwitchAccountActivity : AppCompatActivity() {

    // Filled only in onCreate; it stays empty when the stored user has no account list, which
    // leaves the adapter with just the extra row.
    private var accountList = ArrayList<UserModel.AccountList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_account)
        initToolsBar()

        UserManager.getUser(this).accountList?.let {
            accountList.addAll(it)
        }
        listview.layoutManager = LinearLayoutManager(this)
        // Positions below accountList.size are accounts: with two accounts, positions 0 and 1 sign
        // in and position 2 is the extra row, which takes the logout branch.
        val adapter = AccountAdapter(accountList, OnRecyclerViewItemClickListener {
            if (it < accountList.size) {
                login(accountList[it].id, accountList[it].login_name)
            } else {
                // Clears the stored user, announces it through LOGOUT_ACTION, and replaces this
                // screen with the login screen.
                UserManager.clearUser(this)
                sendBroadcast(Intent("LOGOUT_ACTION"))
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        })
        listview.adapter = adapter
    }

    private fun initToolsBar() {
        StatusBarUtil.setGradientColor(this, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            //去掉默认的标题
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)  //显示返回键
            setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
        }
    }

    private fun login(id: String, loginName: String) {
        ApiUser.signIn(id, loginName, "", object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel?) {
                // A null model ends here silently, with no toast, and this screen stays open.
                if (model == null) return
                if (!model.isNeedUpdate) {
                    UserManager.setUser(this@SwitchAccountActivity, model)
                    // Later requests carry the new account's id, as after a sign-in.
                    val userId = model.id ?: ""
                    // A null id is sent as an empty string under both user keys, and the platform
                    // id is turned into text with toString.
                    Network.getNetworkConfig().setDefaultArgs {
                        hashMapOf("user_id" to userId, "userId" to userId, "webPlatformId" to GlobalCache.getInstance().platformId.toString())
                    }
                    ToastUtils.showToast(this@SwitchAccountActivity, "账号切换成功")
                    if (!model.isUpdateTitle) {
                        //需要设置称号
                        startActivity(Intent(this@SwitchAccountActivity, UserTitleActivity::class.java))
                    }
                    // finish only schedules the close, so the LOGIN_ACTION broadcast below still
                    // goes out.
                    finish()
                    sendBroadcast(Intent("LOGIN_ACTION"))
                } else {
                    // When the model needs an update, the user is not stored here; instead
                    // UserSureActivity receives the login and nick names as extras.
                    ToastUtils.showToast(this@SwitchAccountActivity, "账号切换成功")
                    val intent = Intent(this@SwitchAccountActivity, UserSureActivity::class.java)
                    intent.putExtra("LOGIN_NAME", model.loginName)
                    intent.putExtra("NIKE_NAME", model.nickName)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(this@SwitchAccountActivity, message)
            }

            override fun onError(message: String) {
                ToastUtils.showToast(this@SwitchAccountActivity, message)
            }

        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    class AccountAdapter(private var list: List<UserModel.AccountList>, private var listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var TYPE_ACCOUNT = 0
        private val TYPE_OTHER_ACCOUNT = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_ACCOUNT) {
                AccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_select, null, false), listener)
            } else {
                OtherAccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_login_other_account, null, false), listener)
            }
        }

        override fun getItemCount(): Int {
            // One row more than the list, for the trailing other-account entry.
            return list.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position < list.size) TYPE_ACCOUNT else TYPE_OTHER_ACCOUNT
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AccountViewHolder) {
                with(holder.itemView) {
                    // Both branches set visibility because holders are reused, and a tick left by
                    // an earlier click or bind would otherwise stay. Only the row whose login name
                    // matches the stored one shows it.
                    if (UserManager.getLoginName(context) == list[position].login_name) {
                        checked.visibility = View.VISIBLE
                    } else {
                        checked.visibility = View.GONE
                    }
                    login_name.text = list[position].login_name
                    BaseImage.showImage(list[position].avatar_url, user_avatar)
                }
            }
        }
    }

    class AccountViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The tick appears at once, before the sign-in result is known; the next bind
                // resets it from the stored login name.
                it.checked.visibility = View.VISIBLE
                listener.onClick(layoutPosition)
            }
        }
    }

    class OtherAccountViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            // The extra row also reports its position; the activity's handler treats any position
            // at or past the account count as this row.
            itemView.setOnClickListener { listener.onClick(layoutPosition) }
        }
    }
}
