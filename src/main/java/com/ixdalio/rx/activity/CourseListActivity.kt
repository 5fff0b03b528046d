package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.CourseListAdapter
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.course.RecommendCourseResponse
import com.ixdalio.rx.network.user.MineCourseModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Course lists: of a category (course/list), of a search word, of a home module (course/module). */
interface CourseListApi {
    @GET("course/list")
    fun list(@Query("login_name") loginName: String, @Query("category_id") categoryId: String,
             @Query("keyword") keyword: String, @Query("page_offset") pageOffset: Int,
             @Query("page_size") pageSize: Int): Call<MineCourseModel>

    @GET("course/module")
    fun module(@Query("login_name") loginName: String, @Query("module_id") moduleId: String): Call<RecommendCourseResponse>
}

/**
 * The courses of one category (extras CategoryId, CategoryName, from), 10 a page: pull to refresh,
 * scroll to the end for more, tap to open the course.
 */
open class CourseListActivity : AppCompatActivity() {
    protected val courses = ArrayList<CourseEntity>()
    protected lateinit var adapter: BaseAdapter
    private var page = 1
    private var loading = false
    private var hasMore = true

    protected open val layoutId get() = R.layout.activity_course_list
    protected open val from: String get() = intent.getStringExtra("from") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val toolbar = findViewById<Toolbar>(R.id.course_list_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        title = intent.getStringExtra("CategoryName") ?: getString(R.string.course_list_title)
        adapter = CourseListAdapter(courses, R.layout.course_item)
        val listView = findViewById<ListView>(R.id.course_list_lv)
        listView.adapter = adapter
        listView.emptyView = findViewById<TextView>(R.id.course_list_empty)
        listView.setOnItemClickListener { _, _, position, _ ->
            val course = courses[position]
            startActivity(Intent(this, TaoCourseInfoActivity::class.java)
                .putExtra("course_id", course.id).putExtra("title", course.name).putExtra("from", from))
        }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                if (total > 0 && first + visible >= total && hasMore && !loading) loadPage(page + 1)
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.course_list_refresh).setOnRefreshListener { loadPage(1) }
        if (loadOnStart()) loadPage(1)
    }

    protected open fun loadOnStart() = true

    /** Asks for one page; page 1 replaces the list. */
    protected fun loadPage(page: Int) {
        loading = true
        request(page, object : RxCallback<MineCourseModel>() {
            override fun onResponse(model: MineCourseModel) {
                showPage(page, model.list, model.list.size >= PAGE_SIZE)
            }

            override fun onFailure(errorCode: Int, message: String) {
                loading = false
                findViewById<SwipeRefreshLayout>(R.id.course_list_refresh).isRefreshing = false
                ToastUtils.showToast(this@CourseListActivity, message)
            }
        })
    }

    protected fun showPage(page: Int, list: List<CourseEntity>, more: Boolean) {
        loading = false
        this.page = page
        hasMore = more
        if (page == 1) courses.clear()
        courses.addAll(list)
        adapter.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.course_list_refresh).isRefreshing = false
    }

    protected open fun request(page: Int, callback: RxCallback<MineCourseModel>) {
        Network.load(CourseListApi::class.java).list(UserManager.getLoginName(this),
            intent.getStringExtra("CategoryId") ?: "", "", page, PAGE_SIZE).enqueue(callback)
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
