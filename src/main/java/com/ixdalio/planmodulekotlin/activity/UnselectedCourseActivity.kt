/*
 * Shows a paged list of the courses still unselected in one plan, whose id and name come from the
 * launching intent. init reads the extras, sets up pull-to-refresh and the list with load-more
 * scrolling, fetches page 1 and wires the top filter bar. getDataByNet is the only fetch path, and
 * every refresh, filter or sort change resets pageOffset to 1 before calling it. Results replace
 * or extend the shared unselectedCourse list, which the adapter shows. The category filter
 * fragment reports back through onFragmentInteraction, while the hour and fee headers toggle
 * mutually exclusive sort orders.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.UnselectedCourseAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.fragment.CourseCategoryFilterFragment
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_unselected_course.*

class UnselectedCourseActivity : BaseActivity(), CourseCategoryFilterFragment.OnFragmentInteractionListener {

    // Both planId and planName must be non-empty for the adapter to be built, and planId is also
    // required by every fetch.
    private var planId: String? = null
    private var planName: String? = null
    private var showPrice: Boolean = false
    // One-based number of the page last requested; it is reset to 1 by refresh, filter and sort,
    // and rolled back when a later page fails.
    var pageOffset = 1
    var categorySelected: String = CourseCategoryFilterFragment.allString
    // null means all categories, true required only and false not required; it is sent as-is with
    // each request.
    var required: Boolean? = null
    // Whether the category filter panel is open; it drives the visibility of filter_frame and the
    // category arrow and colour.
    var isSelected : Boolean = false    //是否选中该项
    // Set from the size of each received page; the scroll listener loads the next page only while
    // it is true.
    private var hasMoreData = true //是否还存在更多数据
    var adapter: UnselectedCourseAdapter? = null
    // Handed to the adapter when it is built; fetches clear and refill it in place and then notify
    // the adapter.
    var unselectedCourse: ArrayList<CourseEntity> = ArrayList()
    // feeSort and hourSort hold null, "ascend" or "descend"; each header click clears the other,
    // so at most one is non-null afterwards.
    private var feeSort: String? = null
    private var hourSort: String? = null

    override fun getLayoutResId() = R.layout.activity_unselected_course


    // The extras are read before initView because creating the adapter depends on planId and
    // planName; initData then starts the first fetch.
    override fun init() {
        planId = intent.getStringExtra("plan_id")
        showPrice = intent.getBooleanExtra("show_price", false)
        planName = intent.getStringExtra("plan_name")
        no_data_tv.text = "已无未选课程"
        initView()
        initData()
        //设置顶部筛选
        setTopFilterView()
    }

    private fun initView() {
        unselected_course_refresh.isRefreshing = true
        unselected_course_refresh.setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh restarts at page 1 and re-enables paging, which may have been turned off
        // by a short page.
        unselected_course_refresh.setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getDataByNet(pageOffset)
        }
        val mLayoutManager = LinearLayoutManager(this@UnselectedCourseActivity)
        listView.layoutManager = mLayoutManager
        // Without both plan id and name, no adapter or scroll listener is attached, so load-more
        // never runs.
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(planName)) {
            adapter = UnselectedCourseAdapter(planId!!, planName!!, showPrice, this@UnselectedCourseActivity, unselectedCourse)
            listView.adapter = adapter
            listView.addItemDecoration(DividerItemDecoration(this@UnselectedCourseActivity, DividerItemDecoration.VERTICAL))
            listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                var lastVisibleItemPosition = 0// 标记上次滑动位置
                var firstVisibleItemPosition = -1

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Loads the next page only when scrolling stops with the last item visible and
                    // the first visible item not 0. For example, with 10 items and last visible 9,
                    // 9+1 equals 10; but if all items fit on screen, first visible is 0 and
                    // nothing more is loaded.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == this@UnselectedCourseActivity.adapter?.itemCount && firstVisibleItemPosition != 0) {
                        if (hasMoreData) {
                            // The page number advances before the request; onError and onFailure
                            // step it back if the request fails.
                            pageOffset++
                            getDataByNet(pageOffset)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Positions are refreshed on every scroll so that onScrollStateChanged sees
                    // the latest values when the list goes idle.
                    lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition()
                    firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                }
            })

        }
    }

    fun initData() {
        if (showPrice) {
            // The price sort header appears only when prices are shown.
            price_ll!!.visibility = View.VISIBLE
        } else price_ll!!.visibility = View.GONE
        getDataByNet(pageOffset)
    }

    // The parameter shadows the field: page 1 replaces the list, and higher pages append to it.
    fun getDataByNet(pageOffset: Int) {
        if (pageOffset == 1) unselected_course_refresh.isRefreshing = true
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(this, "用户信息为空.")
            return
        }
        if (TextUtils.isEmpty(planId)) {
            val toast = Toast.makeText(this@UnselectedCourseActivity, "计划Id为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        // Sends the current category flag, both sort orders and the page number for this plan and
        // login name.
        ApiPlan().unselectedCourses (loginName, planId!!,required,feeSort,hourSort,pageOffset,
                object : Network.OnResponseModelListener<PlanInfoEntity> {
                    override fun onError(message: String) {
                        if (unselected_course_refresh.isRefreshing) unselected_course_refresh.isRefreshing = false
                        // Rolls back only if the field still equals this request's page, so a
                        // newer reset or increment is not overwritten. For example, if page 3
                        // fails while the field is 3, the field becomes 2 and the next scroll
                        // requests page 3 again.
                        if (pageOffset > 1 && this@UnselectedCourseActivity.pageOffset == pageOffset) this@UnselectedCourseActivity.pageOffset = pageOffset - 1
                        ToastUtils.showToast(this@UnselectedCourseActivity, message)
                    }

                    override fun onSuccess(model: PlanInfoEntity?) {
                        if (unselected_course_refresh.isRefreshing) unselected_course_refresh.isRefreshing = false
                        // A null model leaves the list and the paging state unchanged.
                        if (model == null) return

                        if (model.unselect_tips == null) unselected_tip.visibility = View.GONE
                        else {
                            unselected_tip.visibility = View.VISIBLE
                            unselected_tip.text = model.unselect_tips!!
                        }

                        // A null course list leaves the list and hasMoreData untouched; a non-null
                        // list, even an empty one, first hides the empty-state view.
                        model.unselected_course?.run {
                            no_data_layout.visibility = View.GONE
                            if (pageOffset == 1) unselectedCourse.clear()
                            unselectedCourse.addAll(this)
                            adapter?.run {
                                this.notifyDataSetChanged()
                            }
                            // size is that of the page just received: a page of 7 items means no
                            // more pages, while a page of 10 allows another request.
                            hasMoreData = size >= 10
                        }

                        // If the whole list is empty, page 1 shows the empty-state view; on a
                        // later page, paging stops.
                        if (unselectedCourse.size == 0) {
                            if (pageOffset == 1) no_data_layout.visibility = View.VISIBLE
                            else hasMoreData = false
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        if (unselected_course_refresh.isRefreshing) unselected_course_refresh.isRefreshing = false
                        if (pageOffset > 1 && this@UnselectedCourseActivity.pageOffset == pageOffset) this@UnselectedCourseActivity.pageOffset = pageOffset - 1
                        ToastUtils.showToast(this@UnselectedCourseActivity, message)
                    }
                })
    }

    // An empty string restores the previous label without fetching. Any other value maps to the
    // required flag, and an unrecognised value leaves the flag unchanged. In both cases the panel
    // closes.
    override fun onFragmentInteraction(category_selected: String) {
        if ("" == category_selected) category.text = categorySelected
        else {
            if (category_selected == CourseCategoryFilterFragment.allString) required = null
            else if (category_selected == CourseCategoryFilterFragment.requiredString) required = true
            else if (category_selected == CourseCategoryFilterFragment.notRequiredString) required = false
            // The request reads required, which is already set above, so updating the label
            // afterwards does not affect it.
            pageOffset = 1
            getDataByNet(pageOffset)
            categorySelected = category_selected
            category.text = categorySelected
        }
        isSelected = false
        setCategoryPointer(category, isSelected)
        filter_frame.visibility = View.GONE
    }

    private fun setTopFilterView() {
        /* 课程分类 */
        category_ll.setOnClickListener {
            // The fragment is replaced on every click, including the click that closes the panel.
            supportFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.filter_frame, CourseCategoryFilterFragment.newInstance())
                    .commit()
            isSelected = !isSelected
            if (isSelected) filter_frame.visibility = View.VISIBLE
            else filter_frame.visibility = View.GONE
            setCategoryPointer(category, isSelected)
        }
        /* 学时 */
        class_hours_ll.setOnClickListener {
            // Choosing a sort closes the category panel first.
            isSelected = false
            setCategoryPointer(category, isSelected)
            filter_frame.visibility = View.GONE
            // The order cycles null → ascend → descend → ascend, so this header never returns it
            // to null.
            when (hourSort) {
                null -> hourSort = "ascend"
                "ascend" -> hourSort = "descend"
                "descend" -> hourSort = "ascend"
            }
            // Clearing the fee sort keeps only the hour sort active and resets the price arrow.
            feeSort = null
            setFilterPointer(price, false, feeSort)
            setFilterPointer(class_hours, true, hourSort)
            pageOffset = 1
            getDataByNet(pageOffset)
        }
        /* 价格 */
        price_ll.setOnClickListener {
            isSelected = false
            setCategoryPointer(category, isSelected)
            filter_frame.visibility = View.GONE
            when (feeSort) {
                null -> feeSort = "ascend"
                "ascend" -> feeSort = "descend"
                "descend" -> feeSort = "ascend"
            }
            // Clearing the hour sort keeps only the fee sort active.
            hourSort = null
            setFilterPointer(class_hours, false, hourSort)
            setFilterPointer(price, true, feeSort)
            pageOffset = 1
            getDataByNet(pageOffset)
        }
    }

    private fun setCategoryPointer(view: TextView, isSelected: Boolean) {
        //设置分类箭头
        view.setCompoundDrawablesWithIntrinsicBounds(0,0,if (isSelected) R.drawable.category_select else R.drawable.category_normal,0)
        //设置字体颜色
        view.setTextColor(ContextCompat.getColor(this, if (isSelected) R.color.colorPrimary else R.color.text_color))
    }

    // Any value other than "ascend", including "descend", shows the down arrow when the header is
    // selected.
    private fun setFilterPointer(view: TextView, isSelected: Boolean, hour_sort: String?) {
        //设置选择的箭头显示
        if (isSelected) view.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (hour_sort == "ascend") R.drawable.ic_up else R.drawable.ic_down, 0)
        else view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_normal, 0)
        //设置选中颜色
        view.setTextColor(ContextCompat.getColor(this, if (isSelected) R.color.colorPrimary else R.color.text_color))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After returning from the payment order screen with result 176 or 177, the list reloads
        // from page 1.
        if (Payment.REQUEST_ORDER == requestCode) {
            if (176 == resultCode
                    || 177 == resultCode) {
                pageOffset = 1
                getDataByNet(pageOffset)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both analytics libraries record the page under the same name, paired with the matching
        // end calls in onPause.
        MobclickAgent.onPageStart("未选课程列表")
        RXAnalyties.onResume(this@UnselectedCourseActivity, "未选课程列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("未选课程列表")
        RXAnalyties.onPause(this@UnselectedCourseActivity, "未选课程列表")
    }
}
