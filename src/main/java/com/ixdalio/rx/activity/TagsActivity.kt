/*
 * Lets a newly registering user pick profession and interest tags from two fixed lists and submits
 * them for the login name passed in the starting intent. initData builds one TagsAdapter per list
 * and wires the buttons. The confirm button reads the tags property, which joins both adapters'
 * selections, and requestCharge sends the result through ApiUser.updateTags. On success the
 * returned user is stored and the screen closes; on failure or error it stays open and shows a
 * toast.
 */
package com.ixdalio.rx.activity

import android.app.Activity
import android.util.Log
import android.view.View
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.TagsAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_tags.*

class TagsActivity : BaseActivity() {
    // Null until initData runs; tags treats a missing adapter as an empty selection.
    private var professionsAdapter: TagsAdapter? = null
    private var interestsAdapter: TagsAdapter? = null

    override fun initSubView() {
        //do nothing
    }

    override fun initTitleBar() {
        //do nothing
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tags
    }

    private val tags: String
        get() {
            // Joins profession selections, then interest selections, with nothing between entries.
            // The last character of the result is then dropped when it is longer than one
            // character. An empty selection gives an empty string, and a one-character result is
            // kept whole.
            val sb = StringBuilder()
            val select_professions = professionsAdapter?.select_tags ?: ArrayList()
            val select_interests = interestsAdapter?.select_tags ?: ArrayList()
            for (tag in select_professions) {
                sb.append(tag)
            }
            for (tag in select_interests) {
                sb.append(tag)
            }
            var tags = sb.toString()
            if (tags.isNotEmpty() && tags.length > 1) {
                tags = tags.substring(0, tags.length - 1)
            }
            return tags
        }

    override fun initData() {
        commonTitleTv?.text = "注册"
        closeIb?.visibility = View.VISIBLE
        val professionList = arrayListOf("教育", "医护", "执法", "律师", "维修", "军人", "金融", "新闻", "互联网",
                "交通", "水利", "电力", "其他")

        val interestList = arrayListOf("投资", "保险", "育儿", "时政", "阅读", "英语", "社交", "旅游", "美食",  "影视",
                "汽车", "体育", "摄影", "音乐", "购物")
        professionsAdapter = TagsAdapter(this, professionList)
        interestsAdapter = TagsAdapter(this, interestList)
        professions.adapter = professionsAdapter
        interests.adapter = interestsAdapter
        setupClick()
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPause, so each analytics start is paired with an end.
        MobclickAgent.onPageStart("注册标签页")
        RXAnalyties.onResume(this as Activity, "注册标签页")

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("注册标签页")
        RXAnalyties.onPause(this as Activity, "注册标签页")

    }

    private fun setupClick() {
        confirm.setOnClickListener {
            requestCharge(tags)
        }

        close_ib.setOnClickListener { finish() }
    }

    /**
     * 提交标签
     */
    private fun requestCharge(tags: String) {
        // When offline, only a toast is shown and no request is made.
        if (NetUtil.isNetworkAvailable(context)) {
            showLoading()
            // The login name comes from the starting intent's extra and is passed as is, even if
            // that extra is absent.
            ApiUser.updateTags(intent.getStringExtra("login_name"), tags, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    // Every callback hides the loading view shown above, whether the request
                    // succeeds or fails.
                    hideLoading()
                    if (model != null) {
                        UserManager.setUser(context, model)
                    }
                    // Closes even when the model is null, in which case the stored user is left
                    // unchanged.
                    finish()
                }

                override fun onFailure(status: Int, message: String) {
                    Log.d(TAG, "onFailure: $status $message")
                    hideLoading()
                    ToastUtils.showToast(context, message)
                }

                override fun onError(message: String) {
                    Log.d(TAG, "onError: $message")
                    hideLoading()
                    ToastUtils.showToast(context, message)
                }
            })
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    companion object {
        private const val TAG = "TagsActivity"
    }
}
