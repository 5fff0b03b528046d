/*
 * Shows the logged-in user's favourite courses as a paged list. The first page is requested when
 * the fragment first becomes visible, later pages on load-more, and page 1 again on
 * pull-to-refresh. Every request goes through ApiUser.myFavorCourses with the current pageOffset
 * and the shared refreshAndLoadMoreListener, after initListWrapper has tied the swipe container,
 * list view, courseList and adapter together. Tapping a row opens TaoCourseInfoActivity for that
 * course.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.adapter.CourseListAdapter
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.favor_news_fragment_layout.*

class MyFavorCourseFragment : BaseFragment() {


    // Declared before adapter so it is already set when adapter is built. The adapter and
    // initListWrapper receive this same instance.
    private var courseList: List<CourseEntity> = ArrayList()


    val adapter = CourseListAdapter(courseList, R.layout.course_item)

    companion object {

        fun newInstance(context: Context): MyFavorCourseFragment {
            val fragment = MyFavorCourseFragment().apply {
                this.context = context
            }

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.favor_news_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        course_lv.adapter = adapter
        // These are two separate listener instances, one for pull-to-refresh and one for
        // scrolling. Being inner, both change the same pageOffset.
        swipe_container.setOnRefreshListener(LvOnScrollListener())
        course_lv.setOnScrollListener(LvOnScrollListener())
        course_lv.setOnItemClickListener { parent, _, position, _ ->
            val course_id: String = (parent.getItemAtPosition(position) as CourseEntity).id
            val name: String = (parent.getItemAtPosition(position) as CourseEntity).name
            val intent = Intent(activity, TaoCourseInfoActivity::class.java)
            intent.putExtra("course_id", course_id)
            intent.putExtra("title", name)
            startActivity(intent)
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The first request is made here, not in onViewCreated.
        loadData()
    }


    fun loadData() {
        initListWrapper(swipe_container, course_lv, courseList, adapter, "list",
                object : TypeToken<List<CourseEntity>>() {}.type)
        // The block steps pageOffset back, reversing the increment onLoadMore makes before its
        // request. If page 2 fails, the offset returns to 1 and the next load-more asks for 2
        // again.
        onLoadMoreFailed { pageOffset-- }
        // pageOffset starts at page 1, and context!! throws if the fragment has no context.
        ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset,
                refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
    }
    /**
     * 初始页
     */
    private var pageOffset = 1

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("我收藏的课程")
        RXAnalyties.onResume(activity, "我收藏的课程")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我收藏的课程")
        RXAnalyties.onPause(activity, "我收藏的课程")
    }


    inner class LvOnScrollListener : MoreRefreshListener() {
        override fun onLoadMore() {
            super.onLoadMore()
            // It is incremented before the request, so after page 1 this asks for page 2.
            pageOffset++
            ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset,
                    refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }

        override fun onRefresh() {
            super.onRefresh()
            // Refresh always restarts from the first page, discarding the current offset.
            pageOffset = 1
            ApiUser.myFavorCourses(UserManager.getLoginName(context!!), pageOffset,
                    refreshAndLoadMoreListener as Network.OnResponseListListener<CourseEntity>)
        }
    }
}
