/*
 * Shows the user's message categories in a pull-to-refresh list and opens the list for a category
 * when a row is tapped. Every load goes through one Handler message, LOAD_DATA: the first open, a
 * swipe, and a RESULT_OK return from MessageListActivity all send it. The request's callbacks fill
 * the messages list that the adapter draws from. An empty or failed load keeps the rows already
 * shown and switches to the no-data view only when nothing has been loaded yet.
 */
package com.ixdalio.rx.message

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.CommonAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.network.message.MessageCategoryModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.utils.ViewHolder
import com.umeng.analytics.MobclickAgent

class MessageCenterActivity : BaseActivity() {

    /**
     * This is the same list instance the adapter draws from, so each load changes it in place and
     * then calls notifyDataSetChanged.
     */
    internal val messages = arrayListOf<MessageCategoryModel>()
    internal val adapter = MessageAdapter(messages)

    override fun initData() {
        commonTitleTv?.text = "消息"

        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            handler.sendEmptyMessage(LOAD_DATA)
        }

        showLoading()
        handler.sendEmptyMessage(LOAD_DATA)

        findViewById<ListView>(R.id.message_lv).adapter = adapter
        findViewById<ListView>(R.id.message_lv).setOnItemClickListener { _, _, position, _ ->
            val (title, _, _, _, _, type) = messages[position]
            val intent = Intent(context, MessageListActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("TYPE", type)
            startActivityForResult(intent, REQUEST_LIST)

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息页")
        RXAnalyties.onPause(this, "消息页")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("消息页")
        RXAnalyties.onResume(this, "消息页")
    }

    /**
     * True shows the list and hides the no-data layout, and false does the reverse, so exactly one
     * of the two is visible.
     */
    internal fun showList(isShow: Boolean) {
        findViewById<View>(R.id.no_data_layout).visibility = if (isShow) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<ListView>(R.id.message_lv).visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Handles LOAD_DATA by requesting categories for the logged-in user, and returns true only for
     * that message. Both callbacks first end the loading indicator and the swipe spinner, so
     * neither stays visible whatever the outcome.
     */
    private val handler = Handler(Handler.Callback { message ->
        when (message.what) {
            LOAD_DATA -> {
                val loginName = UserManager.getLoginName(context)
                ApiMessage.category(loginName, {
                    hideLoading()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
                    // An empty result does not clear earlier rows: categories loaded before stay
                    // on screen, and only a list that was never filled shows the no-data view.
                    if (it.isEmpty()) {
                        if (messages.isEmpty()) {
                            showList(false)
                        }
                        return@category
                    }
                    messages.clear()
                    messages.addAll(it)
                    adapter.notifyDataSetChanged()
                    showList(true)
                }, { status, error ->
                    Log.i(TAG, "onFailure: $status : $error")
                    hideLoading()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
                    if (messages.isEmpty()) {
                        showList(false)
                    }
                })
                true
            }
            else -> false
        }
    })

    internal inner class MessageAdapter(datas: List<MessageCategoryModel>) : CommonAdapter<MessageCategoryModel>(datas, R.layout.message_item_layout) {
        override fun convert(holder: ViewHolder, message: MessageCategoryModel) {
            holder.setText(R.id.message_item_title_tv, message.showTitle)
                    .setText(R.id.message_item_content_tv, message.content)
                    .setImage(R.id.message_item_iv, message.iconResId)
            // Hides the badge on every bind before checking the count, so a row with newCount 0 or
            // below shows no count left over from an item bound earlier to the same views. For
            // example, newCount 3 shows "3".
            holder.setVisibility(R.id.message_item_new_count_tv, View.GONE)
            if (message.newCount > 0) {
                holder.setText(R.id.message_item_new_count_tv, "${message.newCount}")
                        .setVisibility(R.id.message_item_new_count_tv, View.VISIBLE)
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LIST -> {
                // Only a RESULT_OK return triggers a reload, so cancelling or backing out keeps
                // the current rows.
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                handler.sendEmptyMessage(LOAD_DATA)
            }
            else -> {

            }
        }

    }

    companion object {
        private const val TAG = "MessageCenterActivity"
        private const val LOAD_DATA = 0x203
        private const val REQUEST_LIST = 0xc9
    }
}
