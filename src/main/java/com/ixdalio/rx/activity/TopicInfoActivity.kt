/*
 * Loads a topic's comments page by page into a ListView and lets a logged-in user post a new one.
 * load(page) is the single fetch path. Pull-to-refresh and a successful post call it with 1 to
 * rebuild the list, and reaching the last row calls it with page + 1 to append. The scroll
 * listener and the response callbacks share page, loading and hasMore: loading blocks a second
 * load-more while one is pending, and hasMore stops paging once a short page arrives.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyCommentAdapter
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CourseComment
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

/**
 * A topic (extras topic_id, from): its comment thread, 10 a page, and a box to add a comment
 * (login required).
 */
class TopicInfoActivity : AppCompatActivity() {
    private val comments = ArrayList<Comment>()
    /**
     * The adapter holds this same list, so rows update by changing comments and then calling
     * notifyDataSetChanged.
     */
    private val adapter = MyCommentAdapter(comments, R.layout.comment_item)
    private lateinit var topicId: String
    /**
     * The last page that loaded successfully. It is set only in the success callback, so after a
     * failed load-more the same next page is requested again.
     */
    private var page = 1
    private var loading = false
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_info)
        val toolbar = findViewById<Toolbar>(R.id.topic_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // A missing extra becomes an empty id, which is still sent to the list and add calls.
        topicId = intent.getStringExtra("topic_id") ?: ""
        val listView = findViewById<ListView>(R.id.topic_comment_lv)
        listView.adapter = adapter
        listView.emptyView = findViewById<TextView>(R.id.topic_empty)
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // Fires once the last row is visible, e.g. first 5 + visible 5 >= total 10
                // requests page + 1. The total > 0 check keeps an empty list from paging, since
                // onCreate already starts the first load.
                if (total > 0 && first + visible >= total && hasMore && !loading) load(page + 1)
            }
        })
        // Refresh skips the loading check, so it can run while a load-more is pending; whichever
        // reply arrives last sets page.
        findViewById<SwipeRefreshLayout>(R.id.topic_refresh).setOnRefreshListener { load(1) }
        val input = findViewById<EditText>(R.id.topic_comment_et)
        findViewById<Button>(R.id.topic_comment_send).setOnClickListener {
            val text = input.text.toString()
            // Blank text, spaces only included, is rejected locally with an error on the field and
            // no request.
            if (text.isBlank()) {
                input.error = "评论内容不能为空"
                return@setOnClickListener
            }
            // When the user is not logged in, the tap does nothing and shows no message.
            if (UserManager.isLogin(this)) {
                // The send button stays disabled until the request answers, so one tap posts at
                // most one comment.
                it.isEnabled = false
                ApiComment.add(UserManager.getLoginName(this), UserManager.getNickName(this), topicId, "topic", text,
                    object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            it.isEnabled = true
                            input.setText("")
                            ToastUtils.showToast(this@TopicInfoActivity, "评论成功")
                            // Reloading page 1 replaces the whole list, so the new comment appears
                            // where the server places it.
                            load(1)
                        }

                        override fun onFailure(status: Int, message: String) = onError(message)

                        override fun onError(message: String) {
                            it.isEnabled = true
                            ToastUtils.showToast(this@TopicInfoActivity, message)
                        }
                    })
            }
        }
        load(1)
    }

    private fun load(page: Int) {
        loading = true
        ApiComment.list(topicId, "topic", page, object : Network.OnResponseModelListener<CourseComment> {
            override fun onSuccess(model: CourseComment?) {
                loading = false
                this@TopicInfoActivity.page = page
                val list = model?.list ?: emptyList()
                // A page of 10 or more rows allows another fetch and a shorter one stops paging,
                // e.g. 10 rows keep paging and 7 rows stop it. A full last page leads to one more
                // request, which returns fewer than 10 rows and sets hasMore false.
                hasMore = list.size >= 10
                // Page 1 replaces the list; any other page is appended.
                if (page == 1) comments.clear()
                comments.addAll(list)
                // The title count uses the reply's count and falls back to the number of rows held
                // when the reply has none.
                title = getString(R.string.topic_title, model?.count ?: comments.size)
                adapter.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.topic_refresh).isRefreshing = false
            }

            override fun onFailure(status: Int, message: String) = onError(message)

            // loading is reset on errors too and page stays as it was, so scrolling to the end
            // again retries the same page.
            override fun onError(message: String) {
                loading = false
                findViewById<SwipeRefreshLayout>(R.id.topic_refresh).isRefreshing = false
                ToastUtils.showToast(this@TopicInfoActivity, message)
            }
        })
    }
}
