/*
 * Shows the details of one training plan, taken from the launching Intent. Each time the screen
 * resumes it fetches the plan's info from the server and redraws the header, tips and tabs from
 * the result. init reads the plan entity and wires the click handlers once. getDataByNet's success
 * callback stores planInfo and then calls initPlanInfo. The activate button hands a
 * PlanOrderConfiguration to Payment, and onActivityResult refetches on result codes 176 and 177;
 * 177 also opens the course picker.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.PlanDetailPageAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.planmodulekotlin.utils.WaterMarkTextUtil
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * 培训计划详情.
 */
@Suppress("SpellCheckingInspection")
class PlanDetailActivity : BaseActivity() {
    /**
     * Tab titles, cleared and rebuilt on each initPlanInfo and handed to the page adapter: one
     * entry without exams, two with them.
     */
    var titles: ArrayList<String> = ArrayList()
    var planListEntity: PlanListEntity? = null
    var planInfo: PlanInfoEntity? = null
    /**
     * Starts true and is reset from whether planInfo.exams is non-null on each successful fetch.
     */
    private var hasExam = true

    override fun getLayoutResId() = R.layout.activity_plan_detail

    override fun init() {
        val opinion = findViewById<TextView>(R.id.opinion)
        opinion.visibility = View.VISIBLE
        // A missing extra leaves planListEntity null, and getDataByNet then stops with a toast
        // because the plan id is empty.
        planListEntity = intent.getParcelableExtra<Parcelable>("plan_list_entity") as PlanListEntity?
        initViewClick()
        currentPage = "培训计划详情"
        // 设置水印
        try {
            // Stays empty if the package lookup fails, so the watermark call still runs with only
            // the login name.
            var versionName = ""

            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace(System.err)
            }

            // The watermark becomes the window's decor background, behind all content; any
            // exception is swallowed and the screen shows without it.
            window.decorView.background = WaterMarkTextUtil.waterMark(this, loginName, versionName)
        } catch (e: Exception) {

        }

    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume reloads data that changed while another screen, such as
        // payment or course selection, was in front.
        getDataByNet()
    }

    private fun initPlanInfo() {
        findViewById<TextView>(R.id.plan_title).text = planListEntity?.name
        currentPageInfo = "培训计划名称：${planListEntity?.name}"
        findViewById<TextView>(R.id.end_time).text = getString(R.string.end_time, planListEntity?.end_at)
        val parentLayoutParams = findViewById<ConstraintLayout>(R.id.app_bar_child).layoutParams as AppBarLayout.LayoutParams
        // Elvis binds tighter than !=, so this reads (status ?: 1) != 0. A null planInfo, a null
        // status or any status but 0 takes the active branch. For example, status 1 shows the
        // course button, tabs and pager, while status 0 shows only the not_activate banner.
        if (planInfo?.status == null || planInfo?.status ?: 1 != 0) {
            findViewById<TextView>(R.id.not_activate).visibility = View.GONE
            findViewById<TextView>(R.id.add_course_btn).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE
            // The header scrolls away with content only in the active state and is pinned in the
            // other branch.
            parentLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        } else {
            findViewById<TextView>(R.id.not_activate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.add_course_btn).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
            parentLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }

        findViewById<TextView>(R.id.assess_value).text = getString(R.string.assess_value, planInfo?.assessValue)
        // Without tips, the value's compound drawables are cleared.
        if (TextUtils.isEmpty(planInfo?.tips)) {
            findViewById<TextView>(R.id.assess_value).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        if (TextUtils.isEmpty(planInfo?.select_tips)) {
            findViewById<TextView>(R.id.tip1).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tip1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tip1).text = planInfo?.select_tips
        }
        // initPlanInfo runs after every successful fetch, so the list is cleared to avoid
        // duplicate titles.
        titles.clear()
        hasExam = planInfo?.exams != null
        // This runs after the status branch, so when exams exist the tab layout becomes visible
        // even if status is 0.
        if (hasExam) {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            titles.add("已选课程")
            titles.add("考试")
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(titles[0]))
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(titles[1]))
        } else {
            titles.add("已选课程")
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
        }
        // A new adapter is built on each fetch from the current titles, so its page count follows
        // hasExam.
        findViewById<ViewPager>(R.id.view_pager).adapter = PlanDetailPageAdapter(supportFragmentManager, titles)
        // Links tab selection with swiping and fills the tabs from the adapter's pages.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
    }

    private fun initViewClick() {
        findViewById<TextView>(R.id.assess_value).setOnClickListener {
            // Before the first fetch planInfo is null, so taps do nothing until data arrives.
            if (null != planInfo?.tips) {
                val builder = DialogBuilder().setMessage(planInfo?.tips.toString()).setNegativeText("知道了")
                val fragment = CommonDialogFragment.newInstance(builder)
                fragment.show(supportFragmentManager, "dialog")
            }
        }

        findViewById<TextView>(R.id.add_course_btn).setOnClickListener {
            val intent = Intent(this@PlanDetailActivity, UnselectedCourseActivity::class.java)
            // The plan id, name and show_price go to UnselectedCourseActivity under these keys.
            intent.putExtra("plan_id", planListEntity?.id)
            intent.putExtra("show_price", planInfo?.show_price)
            intent.putExtra("plan_name", planListEntity?.name)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.not_activate).setOnClickListener {
            // payMethod -1 only shows a toast. Otherwise 0 enables Alipay, 1 the activation card
            // and 2 both; any other value enables neither option.
            if (planInfo?.payMethod == -1) {
                Toast.makeText(this@PlanDetailActivity, getString(R.string.plan_label_activate_not_support), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val configuration = PlanOrderConfiguration()
            configuration.image = planListEntity?.image_url
            configuration.planId = planListEntity?.id
            configuration.planName = planListEntity?.name
            configuration.loginName = loginName
            // A missing show_price defaults to hiding the price.
            configuration.showPrice = planInfo?.show_price ?: false
            configuration.showAlipay = (planInfo?.payMethod == 0 || planInfo?.payMethod == 2)
            configuration.showActivateCard = (planInfo?.payMethod == 1 || planInfo?.payMethod == 2)
            // The outcome comes back through onActivityResult under Payment.REQUEST_ORDER.
            Payment.planOrder(this@PlanDetailActivity, configuration)
        }
    }

    private fun getDataByNet() {
        // With no login name, no request is made and planInfo keeps its previous value.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(this, "用户信息为空.")
            return
        }
        val planId = planListEntity?.id
        // TextUtils.isEmpty also treats null as empty, which is what lets planId!! below pass.
        if (TextUtils.isEmpty(planId)) {
            Toast.makeText(this, "计划Id为空", Toast.LENGTH_SHORT).show()
            return
        }

        // The loading overlay is shown here, and each callback path hides it again.
        findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.VISIBLE

        val apiPlan = ApiPlan()
        apiPlan.planInfo(
            this.loginName,
            planId!!,
            object : Network.OnResponseModelListener<PlanInfoEntity> {
                override fun onSuccess(info: PlanInfoEntity?) {
                    // A null body only hides the overlay, leaving the previous planInfo and views
                    // as they were.
                    if (info == null) {
                        findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                        return
                    }
                    // planInfo must be set before initPlanInfo, which reads it for status, tips,
                    // exams and the tabs.
                    this@PlanDetailActivity.planInfo = info
                    initPlanInfo()
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                }

                override fun onFailure(status: Int, message: String) {
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                    ToastUtils.showToast(this@PlanDetailActivity, message)
                }

                override fun onError(message: String) {
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                    ToastUtils.showToast(this@PlanDetailActivity, message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Payment.REQUEST_ORDER -> when (resultCode) {
                // 176 only reloads the plan; 177 reloads it and then fires the add-course handler,
                // opening the course picker with the current plan id and name.
                176 -> getDataByNet()
                177 -> {
                    getDataByNet()
                    findViewById<TextView>(R.id.add_course_btn).callOnClick()
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }
}
