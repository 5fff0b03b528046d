/*
 * Builds the home screen of courses from a layout that is loaded from a private cache file first
 * and then replaced by a network fetch. The fetch result is written back to the cache. Card clicks
 * arrive through one listener. It maps each card's lowercased action to a screen, web page,
 * payment or dialog, and then counts an ad hit when the card carries an ad id. When the view is
 * created, the user's course categories are fetched and saved to the server; a successful save
 * empties the cache. The next visible change sees that empty cache and fetches the layout again.
 * Lifecycle callbacks are passed on to the Tangram instance, and the home page is reported to two
 * analytics services.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.CourseCategoryActivity
import com.ixdalio.rx.activity.CourseListActivity
import com.ixdalio.rx.activity.CourseModuleListActivity
import com.ixdalio.rx.activity.DocumentReaderActivity
import com.ixdalio.rx.activity.GlobalSearchActivity
import com.ixdalio.rx.activity.MagazineActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.TopicInfoActivity
import com.ixdalio.rx.activity.UserCategory
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.base.BaseFragment
import com.ixdalio.rx.extensions.readFile
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.message.MessageDetailActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.tangram.TangramApi
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.tangrammodule.AsyncLoadListener
import com.ixdalio.rx.tangrammodule.ClickListener
import com.ixdalio.rx.tangrammodule.LoadMoreListener
import com.ixdalio.rx.tangrammodule.Tangram
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

import java.util.Locale

import kotlinx.android.synthetic.main.tao_course_home_fragment.*
import org.jetbrains.anko.startActivity

class TaoCourseHomeFragment : BaseFragment() {
    /**
     * Created in onViewCreated. Before then, each ?. call on it, including the lifecycle forwards
     * below, does nothing.
     */
    var tangram: Tangram? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tao_course_home_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Started before the layout is set up and independent of it. Its success path can empty
        // the layout cache (see saveCourseCategory).
        getCourseCategory()

        toolbar_action_search.setOnClickListener { startActivity(Intent(context, GlobalSearchActivity::class.java)) }
        toolbar_action_scan.setOnClickListener {
            // Scanning opens only for a logged-in user. activity?.apply skips the call when the
            // fragment is detached.
            if (UserManager.isLogin(it.context)) {
                activity?.apply { ScanManager.openScan(this) }
            }
        }
        val recyclerView = view.findViewById(R.id.recycler_view) as RecyclerView
        // Loaders and the click listener are attached here, before the first load call further
        // down.
        tangram = Tangram(recyclerView)
        tangram?.setAsyncLoad(tangramAsyncLoad())
        tangram?.setLoadMore(tangramLoadMore())
        tangram?.setRefresh(tangramRefresh())
        tangram?.setTabSwitchListener(tangramTabSwitch())
        tangram?.setOnItemClickListener(object : ClickListener {
            override fun onClick(businessModel: BusinessModel) {
                // Every branch compares against this lowercased value, so each constant must be
                // lowercase too. That is why the userCourseTag branch lowers its own literal.
                val action = businessModel.action.toLowerCase(Locale.getDefault())
                when {
                    action == "topic_info" -> {
                        startActivity(
                            Intent(activity!!, TopicInfoActivity::class.java)
                                .putExtra("topic_id", businessModel.business.data)
                                .putExtra("from", "recommend|0")
                        )
                    }
                    action == "course_categories" -> {
                        // this category opens the training plan list instead of a course list
                        if (businessModel.business.data == "6131") {
                            trainAction()
                        } else {
                            // Any other category id opens the course list and passes the card
                            // title as the category name.
                            val intent = Intent()
                            intent.setClass(activity!!, CourseListActivity::class.java)
                            intent.putExtra("CategoryId", businessModel.business.data)
                            intent.putExtra("CategoryName", businessModel.title)
                            intent.putExtra("from", "recommend|0")
                            startActivity(intent)
                        }
                    }
                    action == "course_info" -> {
                        startActivity(
                            Intent(activity, TaoCourseInfoActivity::class.java)
                                .putExtra("course_id", businessModel.business.data)
                                .putExtra("from", "recommend|0")
                        )
                    }
                    action == "external_url" -> {
                        //打开外网网站
                        val uri = Uri.parse(businessModel.business.data)
                        val builder = uri.buildUpon()
                        // contains tests the raw query text as a substring, so a query that
                        // already mentions login_name keeps it as is. For example, a query of a=1
                        // ends up as a=1&login_name=…&user_id=….
                        if (uri.query?.contains("login_name") != true) {
                            builder.appendQueryParameter(
                                "login_name",
                                UserManager.getLoginName(context)
                            )
                        }
                        if (uri.query?.contains("user_id") != true) {
                            builder.appendQueryParameter("user_id", UserManager.getUserId(context))
                        }
                        // A URL without a scheme is given http before it is built.
                        if (uri.scheme == null) {
                            builder.scheme("http")
                        }
                        val uri1 = builder.build()
                        // Handed to whichever app handles ACTION_VIEW rather than an in-app
                        // screen.
                        startActivity(Intent(Intent.ACTION_VIEW).setData(uri1))
                    }
                    action == "internal_url"->{
                        // Same login_name, user_id and scheme rewrite as external_url, but the
                        // result opens in WebActivity as a string under "Url".
                        val uri = Uri.parse(businessModel.business.data)
                        val builder = uri.buildUpon()
                        if (uri.query?.contains("login_name") != true) {
                            builder.appendQueryParameter(
                                "login_name",
                                UserManager.getLoginName(context)
                            )
                        }
                        if (uri.query?.contains("user_id") != true) {
                            builder.appendQueryParameter("user_id", UserManager.getUserId(context))
                        }
                        if (uri.scheme == null) {
                            builder.scheme("http")
                        }
                        val uri1 = builder.build()
                        startActivity(
                            Intent(activity, WebActivity::class.java)
                                .putExtra("Url", uri1.toString())
                        )
                    }
                    action == "train"->{
                        trainAction()
                    }
                    action == "magazine"->{
                        startActivity(
                            Intent(activity, MagazineActivity::class.java)
                        )
                    }
                    action == "more_categories"->{
                        startActivity(Intent(context, CourseCategoryActivity::class.java))
                    }
                    action=="refresh"->{

                    }
                    action=="more_module_data"->{
                        // The card's data is the module id and its title is the module name shown
                        // by the list screen.
                        val intent = Intent(context, CourseModuleListActivity::class.java)
                        intent.putExtra("ModuleId", businessModel.business.data)
                        intent.putExtra("ModuleName", businessModel.title)
                        startActivity(intent)
                    }
                    action=="text"->{
                        // Anko's startActivity puts the card data in the intent extras under the
                        // key "ID".
                        requireActivity().startActivity<MessageDetailActivity>(
                            "ID" to businessModel.business.data
                        )
                    }
                    action=="order"->{
                        // Orders open only for a logged-in user. Otherwise the click does nothing
                        // here.
                        if(UserManager.isLogin(context)) {
                            Payment.userOrder(context, UserManager.getLoginName(context))
                        }
                    }
                    // Lowercased to "usercoursetag" so it can equal the lowercased action.
                    action=="userCourseTag".toLowerCase(Locale.getDefault())->{
                        UserCategory.openShowUserCategory(context)
                    }
                    else->{

                    }
                }
                // Runs after whichever branch matched, including the empty and unmatched ones. So
                // any card with an ad id is counted, whether or not something opened.
                if (!TextUtils.isEmpty(businessModel.business.adsId)) {
                    ApiAd.count(businessModel.business.adsId)
                }
            }

            // Does nothing when the fragment is detached or the user is not logged in. Logged-in
            // non-internal accounts only get a toast.
            private fun trainAction() {
                activity?.run {
                    if(UserManager.isLogin(this)) {
                        if (UserManager.isInternal(this)) {
                            // Set before PlanListActivity starts, so ad clicks inside the plan
                            // module go through WelcomeActivity.adClick with this activity.
                            PlanModuleKotlin.adClickListener = trainAdClickListener(this)
                            // Qualified because inside run the receiver is the Activity, and the
                            // fragment's startActivity is the one wanted.
                            this@TaoCourseHomeFragment.startActivity(Intent(this, PlanListActivity::class.java))
                        } else {
                            ToastUtils.showToast(this,"您的账号为非培训账号.")
                        }
                    }
                }
            }
        })

        // Shows the last saved layout at once, before the network reply arrives.
        tangram?.load(cacheFileName.readFile(context))

        // A successful fetch overwrites the cache and reloads the list. Errors and failures leave
        // whatever the cache showed.
        TangramApi.tangramData(context, object : Network.OnResponseStringListener {
            override fun onSuccess(text: String) {
                text.saveToFile(context, cacheFileName, Context.MODE_PRIVATE)
                tangram?.load(text)
            }

            override fun onError(message: String) {
            }

            override fun onFailure(status: Int, message: String) {
            }
        })

        button2.setVisibility(View.GONE)
        button2.setOnClickListener {
            DocumentReaderActivity.show(
                context as Activity,
                "http://www.hrssgz.gov.cn/zt/sbjd/sbjdzcfg/201308/P020130807392862180604.doc"
            )
        }
    }


    /**
     * On becoming visible, it starts the page in both analytics services. It fetches the layout
     * again only when the cache file is null or empty: after saveCourseCategory has emptied it, or
     * when no fetch has ever succeeded. Becoming hidden ends the page in both services.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            MobclickAgent.onPageStart("首页")
            RXAnalyties.onResume(activity as Activity?, "首页")
            if ((cacheFileName.readFile(context)).isNullOrEmpty()) {
                TangramApi.tangramData(context, object : Network.OnResponseStringListener {
                    override fun onSuccess(text: String) {
                        text.saveToFile(context, cacheFileName, Context.MODE_PRIVATE)
                        tangram?.load(text)
                    }

                    override fun onError(message: String) {
                    }

                    override fun onFailure(status: Int, message: String) {
                    }
                })
            }
        } else {
            MobclickAgent.onPageEnd("首页")
            RXAnalyties.onPause(activity as Activity?, "首页")

        }
    }

    override fun onResume() {
        super.onResume()
        tangram?.onResume()
        // Each resume is treated as becoming visible, so the analytics page start and the
        // empty-cache refetch also run here.
        onFragmentVisibleChange(true)
    }

    override fun onStart() {
        super.onStart()
        tangram?.onStart()
    }

    override fun onPause() {
        super.onPause()
        tangram?.onPause()
    }

    override fun onStop() {
        super.onStop()
        tangram?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        tangram?.onDestroy()
    }

    /**
     * Returns null while the fragment has no view, before onCreateView or after the view is
     * destroyed.
     */
    fun getFragmentToolbar(): View? {
        return view?.findViewById(R.id.app_bar)
    }

    /**
     * Asks for the categories of the logged-in user and passes any non-empty result to
     * saveCourseCategory. Failures and errors only show a toast.
     */
    private fun getCourseCategory() {
        ApiCourse.category(UserManager.getLoginName(context), object :
            Network.OnResponseListListener<CourseCategoryModel.ListModel> {
            override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                // A null or empty list saves nothing and leaves the cache untouched.
                if (!list.isNullOrEmpty()) {
                    saveCourseCategory(list)
                }
            }

            override fun onFailure(status: Int, message: String) {
                Toast.makeText(context, "$status $message", Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Joins the category ids with a leading comma on each one. For ids 3 and 7 the loop builds
     * ",3,7". The joined ids are then sent as the user's categories.
     */
    private fun saveCourseCategory(userCategoryList: List<CourseCategoryModel.ListModel>) {
        var result = ""
        for (category in userCategoryList) {
            result = "$result,${category.id}"
        }

        // A single category with an empty id gives just "," of length 1, which is not sent.
        if (result.length > 1) {
            val categoryIds = result.substringAfter(",,")
            Log.d("UserCategoryActivity", result)
            Log.d("UserCategoryActivity", categoryIds)
            ApiUser.saveUserCourseCategories(
                context,
                UserManager.getUserId(context),
                categoryIds,
                object : Network.OnResponseBaseListener {
                    // Writing an empty cache makes the next onFragmentVisibleChange(true) find it
                    // empty and fetch the layout again.
                    override fun onSuccess() {
                        "".saveToFile(context, cacheFileName, Context.MODE_PRIVATE)
                    }

                    override fun onFailure(status: Int, message: String) {
                        Toast.makeText(context, "$status $message", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(message: String) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }

                })
        }
    }

    /** Blocking fetch of a card's "load" url; runs on Tangram's io thread. */
    private fun tangramAsyncLoad(): AsyncLoadListener = object : AsyncLoadListener {
        // Yields null when the response has no body.
        override fun asyncLoad(url: String, baseUrl: String): String? = TangramApi.get(url, baseUrl).body()?.string()
    }

    private fun tangramLoadMore(): LoadMoreListener = object : LoadMoreListener {
        // Page size and page number are both passed as strings. The page is converted from
        // Tangram's Int.
        override fun loadMore(url: String, baseUrl: String, page: Int): String? =
            TangramApi.get(url, baseUrl, PAGE_SIZE, page.toString()).body()?.string()
    }

    /**
     * Refresh uses the same blocking fetch as async load.
     */
    private fun tangramRefresh(): AsyncLoadListener = tangramAsyncLoad()

    /**
     * Tab switching also uses the same blocking fetch.
     */
    private fun tangramTabSwitch(): AsyncLoadListener = tangramAsyncLoad()

    /** Ad clicks inside the plan module route like any other ad of this app. */
    private fun trainAdClickListener(activity: Activity): PlanModuleKotlin.PlanAdClickListener =
        object : PlanModuleKotlin.PlanAdClickListener {
            override fun adClick(adEntity: AdModel) {
                WelcomeActivity.adClick(adEntity, activity)
            }
        }

    companion object {
        /**
         * Kept as a string because TangramApi.get receives it next to the string page number.
         */
        private const val PAGE_SIZE = "10"
        /**
         * One file name shared by every instance. It is read in onViewCreated and
         * onFragmentVisibleChange, filled on each fetch, and emptied by saveCourseCategory.
         */
        @JvmStatic
        var cacheFileName = "tangram"
        @JvmStatic
        fun newInstance(): TaoCourseHomeFragment {
            return TaoCourseHomeFragment()
        }
    }
}
