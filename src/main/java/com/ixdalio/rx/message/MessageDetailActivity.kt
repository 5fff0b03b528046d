/*
 * Shows one message's title, time and content. The values come straight from intent extras, or,
 * when an ID extra is present, from a detail request made for the logged-in user. Both paths write
 * the same three text views and pass the time through TimeUtils.getDateTimeDescription.
 */
package com.ixdalio.rx.message

import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

/**
 *    详情页
 */
class MessageDetailActivity : BaseActivity() {
    override fun initData() {
        commonTitleTv?.text = "消息详情"
        // A null or empty ID selects the extras path, and the TITLE, TIME and CONTENT extras are
        // then expected to carry the whole message.
        if (TextUtils.isEmpty(intent.getStringExtra(KEY_ID))) {
            findViewById<TextView>(R.id.message_detail_title_tv).text = intent.getStringExtra(KEY_TITLE)
            findViewById<TextView>(R.id.message_detail_time_tv).text = TimeUtils.getDateTimeDescription(intent.getStringExtra(KEY_TIME))
            findViewById<TextView>(R.id.message_detail_content_tv).text = intent.getStringExtra(KEY_CONTENT)
        } else {
            val uid = UserManager.getLoginName(context)
            val id = intent.getStringExtra(KEY_ID)
            // On failure the status and error are only logged, so the three views keep the
            // contents they have from the layout.
            ApiMessage.info(uid, id, {
                findViewById<TextView>(R.id.message_detail_title_tv).text = it.title
                findViewById<TextView>(R.id.message_detail_time_tv).text = TimeUtils.getDateTimeDescription(it.createTime)
                findViewById<TextView>(R.id.message_detail_content_tv).text = it.content
            }, { status, error ->
                Log.i(TAG, "onFailure: $status : $error")
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {

    }

    /**
     * These page-start analytics calls are matched by page-end calls with the same page name in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("消息详情页")
        RXAnalyties.onResume(this,"消息详情页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息详情页")
        RXAnalyties.onPause(this,"消息详情页")
    }

    companion object {
        private const val TAG = "MessageInfoActivity"
        /**
         * Callers use these public keys to build the intent for this screen, and KEY_ID decides
         * which branch initData takes.
         */
        const val KEY_TITLE = "TITLE"
        const val KEY_TIME = "TIME"
        const val KEY_CONTENT = "CONTENT"
        const val KEY_ID = "ID"
    }
}
