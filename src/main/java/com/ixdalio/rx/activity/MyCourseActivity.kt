/*
 * Shows the signed-in user's courses in a paged list with pull-to-refresh and load-more, and opens
 * a course detail screen when a row is tapped. initData attaches the same listener type to the
 * swipe container and the list, registers the list through initListWrapper and sends the first
 * page request. After that, every request comes from the listener, which adjusts the shared
 * pageOffset and then calls ApiUser.myCourse. Page-view analytics start in onResume and end in
 * onPause under the same page name.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.widget.AbsListView
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyCourseAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.PinnedHeaderListView
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_my_course.*

/**
 * Description 我的课程页面
 */
class MyCourseActivity : BaseActivity() {
    private var itemEntities: List<CourseEntity> = ArrayList()
    private var myCourseAdapter = MyCourseAdapter(itemEntities)
    // One-based page number shared by the first load, refresh and load-more; each request reads it
    // only after it has been adjusted.
    private var pageOffset = 1

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }

    override fun initData() {
        commonTitleTv!!.text = "我的课程"
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        my_course_lv.setOnScrollListener(LvOnScrollListener())
        my_course_lv.adapter = myCourseAdapter
        val head = layoutInflater.inflate(R.layout.listview_item_header, my_course_lv, false)
        my_course_lv.setPinnedHeader(head)
        initListWrapper(swipe_container, my_course_lv, itemEntities, myCourseAdapter, "list", object : TypeToken<List<CourseEntity>>() {}.type)
        // Steps the page back by one; after onLoadMore has raised it to 3, this puts it back to 2,
        // so the next load-more asks for page 3 again instead of skipping to 4.
        onLoadMoreFailed { pageOffset-- }
        // The first load uses the initial value, page 1.
        ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        my_course_lv.setOnItemClickListener { parent, view, position, id ->
            val courseEntity = parent.getItemAtPosition(position) as CourseEntity
            val intent = Intent(this@MyCourseActivity, TaoCourseInfoActivity::class.java)
            intent.putExtra("course_id", courseEntity.id)
            intent.putExtra("title", courseEntity.name)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("我的课程页")
        RXAnalyties.onResume(this, "我的课程页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的课程页")
        RXAnalyties.onPause(this, "我的课程页")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_course
    }

    inner class LvOnScrollListener : MoreRefreshListener() {
        override fun onLoadMore() {
            super.onLoadMore()
            // Raised before the request so the call fetches the next page.
            pageOffset++
            ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }

        override fun onRefresh() {
            super.onRefresh()
            // Refresh starts again from page 1, dropping however far load-more had paged.
            pageOffset = 1
            ApiUser.myCourse(UserManager.getLoginName(context), pageOffset, refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }
        /**
         * Keeps the pinned header in step with the first visible row; scrolls on any other kind of
         * list are ignored.
         */
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (view is PinnedHeaderListView) {
                view.controlPinnedHeader(firstVisibleItem)
            }
        }
    }
}
