/*
 * Lists the logged-in user's topic comments in pages, in the same way as the favourite-courses
 * list. initListWrapper binds swipe_container, course_comment_lv, commentList and adapter, then
 * ApiUser.myTopicComments fetches page pageOffset into refreshAndLoadMoreListener. The first fetch
 * happens when the fragment first becomes visible. Scroll load-more advances the page and
 * pull-to-refresh resets it to 1.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyCommentAdapter
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_course_comment.*

/**
 * Use the [MyTopicCommentsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyTopicCommentsFragment : BaseFragment() {

    // Kept before adapter so it is initialised first. The same list goes to the adapter and to
    // initListWrapper.
    private val commentList: List<Comment> = ArrayList()


    val adapter = MyCommentAdapter(commentList, R.layout.comment_item)

    companion object {

        fun newInstance(): MyTopicCommentsFragment {
            return MyTopicCommentsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_comment, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        loadData()
    }

    fun loadData() {
        initListWrapper(swipe_container, course_comment_lv, commentList, adapter, "list",
                object : TypeToken<List<Comment>>() {}.type)
        // This undoes the pre-increment from onLoadMore. For example, a failed request for page 3
        // leaves pageOffset at 2, so the next attempt retries page 3.
        onLoadMoreFailed { pageOffset-- }
        // Unlike the favourite-courses list, context is passed as it is, without a !! check.
        ApiUser.myTopicComments(UserManager.getLoginName(this.context), pageOffset,
                refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        course_comment_lv.adapter = adapter
        // These are separate listener instances for refresh and scroll. As inner classes they
        // share the fragment's pageOffset.
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        course_comment_lv.setOnScrollListener(LvOnScrollListener())
    }

    /**
     * 初始页
     */
    private var pageOffset = 1

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("我的帖子评论")
        // onPause ends the same page name, so the two strings must stay equal.
        RXAnalyties.onResume(activity, "我的帖子评论")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的帖子评论")
        RXAnalyties.onPause(activity, "我的帖子评论")

    }

    inner class LvOnScrollListener : MoreRefreshListener() {
        override fun onLoadMore() {
            super.onLoadMore()
            // Raised before the request so that the next page is fetched.
            pageOffset++
            ApiUser.myTopicComments(UserManager.getLoginName(this@MyTopicCommentsFragment.context), pageOffset,
                    refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
        }

        override fun onRefresh() {
            super.onRefresh()
            // Refresh restarts paging at page 1.
            pageOffset = 1
            ApiUser.myTopicComments(UserManager.getLoginName(this@MyTopicCommentsFragment.context), pageOffset,
                    refreshAndLoadMoreListener as Network.OnResponseListListener<Comment>)
        }
    }
}
