/*
 * Shows a two-level course category browser: a vertical list of top-level categories, a two-column
 * grid of the selected category's sub-categories, and an ad image tied to the selected top-level
 * position. getCourseCategory loads the categories into mainCategories, fills in missing
 * sub-lists, selects the first entry, and shows its children and the first ad. If loading fails
 * while nothing is loaded yet, a tappable retry tip appears; otherwise a Snackbar reports the
 * error. Clicking a top-level entry either swaps subCategories and refreshes the grid or, when the
 * entry has no children, opens CourseListActivity directly. Clicking a sub-category opens its
 * course list or, for one fixed id, the training plan flow. The adapters hold the same list
 * objects the fragment mutates, so every change is followed by notifyDataSetChanged.
 */
package com.ixdalio.rx.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.CourseListActivity
import com.ixdalio.rx.activity.CourseSearchActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.adapter.CourseCategoryAdapter
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

class CourseCategoryFragment : Fragment() {

    /**
     * Both adapters are built in onViewCreated over mainCategories and subCategories themselves,
     * so those lists are changed in place with clear and addAll rather than reassigned.
     */
    private var mainListAdapter: CourseCategoryAdapter? = null
    private var subListAdapter: CourseCategoryAdapter? = null
    private val mainCategories = arrayListOf<CourseCategoryModel.ListModel>()
    /**
     * Set on each top-level click, and on load to the first entry; it is only read right after
     * being set.
     */
    private var selectedMainCategory: CourseCategoryModel.ListModel? = null
    /**
     * Children of the chosen top-level category, shown in the grid and replaced as a whole on each
     * selection.
     */
    private val subCategories = arrayListOf<CourseCategoryModel.ListModel>()
    /**
     * Pixel size applied on all four sides of each grid cell, so neighbouring cells are separated
     * by twice this value; for example, 8 px gives 16 px between cells and 8 px at the edges.
     */
    private var subListItemMargin: Int = 0
    /**
     * Ad last chosen by showAd; clicking the ad image passes it to WelcomeActivity.adClick, and
     * the click does nothing while it is still null.
     */
    private var currentAd: AdModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.toolbar_action_search).setOnClickListener {
            startActivity(Intent(context, CourseSearchActivity::class.java))
        }
        // Read before the grid gets its decoration, whose getItemOffsets uses this value for every
        // cell.
        subListItemMargin = resources.getDimensionPixelSize(R.dimen.course_list_category_item_margin)
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.course_category_list).layoutManager =
            layoutManager
        //设置分割线
        val divider = DividerItemDecoration(requireContext(), layoutManager.orientation)
        // The custom divider drawable is applied only when a context exists and the drawable
        // resolves; otherwise DividerItemDecoration keeps its default.
        context?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.base_standard_shape_item_divider
            )
        }?.let { divider.setDrawable(it) }
        requireView().findViewById<RecyclerView>(R.id.course_category_list).addItemDecoration(divider)

        //一级类别选项
        mainListAdapter = CourseCategoryAdapter(
            1,
            mainCategories,
            object : OnRecyclerViewItemClickListener {
                override fun onClick(position: Int) {
                    // Indexes mainCategories directly with the clicked position, so the adapter's
                    // items and this list must stay in the same order.
                    selectedMainCategory = mainCategories[position]
                    val category = selectedMainCategory
                    if (category != null) {
                        val showList = category.list
                        // A category without children opens its course list at once and hides the
                        // grid. Categories filled by getCourseCategory always get at least one
                        // child, so for them the grid branch below is taken.
                        if (showList == null || showList.isEmpty()) {
                            val intent = Intent(context, CourseListActivity::class.java)
                            intent.putExtra("CategoryId", category.id)
                            intent.putExtra("CategoryName", category.name)
                            startActivity(intent)
                            requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).visibility =
                                View.GONE
                        } else {
                            subCategories.clear()
                            subCategories.addAll(showList)
                            subListAdapter?.notifyDataSetChanged()
                            requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).visibility =
                                View.VISIBLE
                        }
                    }
                    // Runs in both branches, so the ad follows the clicked position even when a
                    // course list was opened; the ad list is indexed by the same position as the
                    // categories.
                    showAd(position)
                }
            })
        // Only the main list is checkable; getCourseCategory marks the first category through
        // setSelectedId.
        mainListAdapter?.setCheckable(true)
        requireView().findViewById<RecyclerView>(R.id.course_category_list).adapter =
            mainListAdapter
        //二级选项列表
        requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).layoutManager =
            GridLayoutManager(requireContext(), 2)
        subListAdapter = CourseCategoryAdapter(
            2,
            subCategories,
            object : OnRecyclerViewItemClickListener {
                override fun onClick(position: Int) {
                    val category = subCategories[position]
                    // One fixed sub-category id leads to the training plan flow in trainAction
                    // instead of a course list.
                    if (category.id == "6131") {
                        trainAction()
                    } else {
                        val intent = Intent(context, CourseListActivity::class.java)
                        intent.putExtra("CategoryId", category.id)
                        intent.putExtra("CategoryName", category.name)
                        startActivity(intent)
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).adapter =
            subListAdapter
        requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.set(
                        subListItemMargin,
                        subListItemMargin,
                        subListItemMargin,
                        subListItemMargin
                    )
                }
            })
        // The empty or error tip doubles as a retry button that re-runs the category request.
        requireView().findViewById<TextView>(R.id.no_data_tips).setOnClickListener { getCourseCategory() }
        requireView().findViewById<ImageView>(R.id.course_category_ad).setOnClickListener {
            currentAd?.let {
                context?.let { ctx -> WelcomeActivity.adClick(it, ctx) }
            }
        }
        // mainCategories belongs to the fragment, not the view, so when the view is recreated with
        // data already loaded, the request is skipped and the new adapters reuse the existing
        // list.
        if (mainCategories.isEmpty()) {
            getCourseCategory()
        }
    }

    /**
     * Returns the AppBarLayout from this fragment's layout; calling it before onViewCreated or
     * after the view is destroyed throws, as requireView does.
     */
    fun getFragmentToolbar(): View {
        return requireView().findViewById<AppBarLayout>(R.id.toolbar)
    }

    /**
     * Nothing happens for a user who is not logged in, and a logged-in user who is not internal
     * gets a toast. For internal users, a static ad-click listener is set on PlanModuleKotlin
     * before PlanListActivity starts, so ad clicks inside the plan screens are routed to
     * WelcomeActivity.adClick with this activity.
     */
    private fun trainAction() {
        activity?.let {
            if (UserManager.isLogin(it)) {
                if (UserManager.isInternal(it)) {
                    PlanModuleKotlin.adClickListener = object : PlanModuleKotlin.PlanAdClickListener {
                        override fun adClick(adEntity: AdModel) {
                            WelcomeActivity.adClick(adEntity, it)
                        }
                    }
                    startActivity(Intent(it, PlanListActivity::class.java))
                } else {
                    ToastUtils.showToast(it, "您的账号为非培训账号.")
                }
            }
        }
    }

    /**
     * Switches between the content (both lists and the label) and the no-data tip; the tip text is
     * always the given message followed by a newline and the retry prompt.
     */
    private fun showList(isShow: Boolean, tips: String = "") {
        requireView().findViewById<RecyclerView>(R.id.course_category_list).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.course_category_list_label).visibility =
            if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.no_data_tips).visibility =
            if (isShow) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.no_data_tips).text = "$tips\n点击重试"
    }

    /**
     * Picks the ad at the same index as the top-level category, and a negative or out-of-range
     * position hides the image; with 3 ads, positions 0 to 2 show ads[0] to ads[2] and position 3
     * hides it. currentAd is only replaced when an ad is shown.
     */
    private fun showAd(position: Int) {
        //一级分类广告
        val ads = AdsUtil.courseCategoryAd
        if (position < 0 || ads.size <= position) {
            //不显示
            requireView().findViewById<ImageView>(R.id.course_category_ad).visibility = View.GONE
        } else {
            currentAd = ads[position]
            requireView().findViewById<ImageView>(R.id.course_category_ad).visibility = View.VISIBLE
            currentAd?.let {
                BaseImage.showRoundImage(
                    it.imageUrl,
                    requireView().findViewById(R.id.course_category_ad)
                )
            }
        }
    }

    /**
     * Each callback first checks the fragment's view, since the response can arrive after the view
     * is destroyed and requireView would then throw.
     */
    private fun getCourseCategory() {
        // Falls back to an empty login name when the fragment has no context.
        val loginName: String = context?.let { UserManager.getLoginName(it) } ?: ""
        ApiCourse.category(loginName, object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {

            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                if (this@CourseCategoryFragment.view == null) return
                if (!list.isNullOrEmpty()) {
                    mainCategories.clear()
                    // A top-level category with no children gets one child carrying its own id and
                    // name, so selecting it shows a single grid entry that opens its course list.
                    list.forEach {
                        if (it.list.isNullOrEmpty()) {
                            it.list = arrayListOf()
                            it.list.add(CourseCategoryModel.ListModel(it.id, it.name))
                        }
                    }
                    mainCategories.addAll(list)
                    // The first category becomes the initial selection; its children fill the grid
                    // only when its id is non-empty, while the lists and ad 0 are shown
                    // regardless.
                    selectedMainCategory = mainCategories[0]
                    val category = selectedMainCategory
                    if (category != null) {
                        val showId = category.id
                        if (!TextUtils.isEmpty(showId)) {
                            mainListAdapter?.setSelectedId(showId)
                            subCategories.clear()
                            subCategories.addAll(category.list)
                            subListAdapter?.notifyDataSetChanged()
                            requireView().findViewById<RecyclerView>(R.id.course_category_sub_list).visibility =
                                View.VISIBLE
                        }
                    }
                    mainListAdapter?.notifyDataSetChanged()
                    showList(true)
                    showAd(0)
                } else {
                    showList(false, getString(R.string.no_data_tips))
                }
            }

            override fun onFailure(status: Int, message: String) {
                if (this@CourseCategoryFragment.view == null) return
                // With nothing loaded yet, the error replaces the content as a retry tip; with
                // data already shown, the content stays and a Snackbar reports the status and
                // message.
                if (mainCategories.isEmpty()) {
                    showList(false, message)
                } else {
                    Snackbar.make(requireView().findViewById(R.id.course_category_list), "$status $message", Snackbar.LENGTH_SHORT).show()
                }
            }

            override fun onError(message: String) {
                if (this@CourseCategoryFragment.view == null) return
                // Same handling as onFailure, but without a status code.
                if (mainCategories.isEmpty()) {
                    showList(false, message)
                } else {
                    Snackbar.make(requireView().findViewById(R.id.course_category_list), message, Snackbar.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The page start and end calls for both analytics libraries use the same page name and are
        // paired across onResume and onPause.
        MobclickAgent.onPageStart("淘课分类页")
        RXAnalyties.onResume(activity, "淘课分类页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("淘课分类页")
        RXAnalyties.onPause(activity, "淘课分类页")
    }

    companion object {
        /**
         * Creates the fragment without arguments, since all data is requested in onViewCreated.
         */
        @JvmStatic
        fun newInstance() =
            CourseCategoryFragment()
    }
}
