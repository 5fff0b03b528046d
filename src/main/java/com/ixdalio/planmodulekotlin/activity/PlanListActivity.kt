/*
 * Lists the user's training plans with pull-to-refresh and a row of ad images, and opens a plan's
 * detail page on tap. init wires the list, the click handler and the refresh gesture once.
 * onResume reloads the plans through ApiPlan().planList for loginName and rebuilds the ad views
 * from AdsUtil.planAd. The network callback refills the shared plans list and notifies the
 * adapter.
 */
package com.ixdalio.planmodulekotlin.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.PlanListAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.utils.ToastUtils
import com.longsichao.app.rx.base.image.BaseImage

/**
 * 我的培训计划列表，点击进入计划详情.
 */
class PlanListActivity : BaseActivity() {
    /**
     * Handed to the adapter and indexed by the click handler, so list positions map straight to
     * entries here.
     */
    private val plans = ArrayList<PlanListEntity>()
    private lateinit var refresh: SwipeRefreshLayout

    override fun getLayoutResId() = R.layout.activity_plan_list

    override fun init() {
        currentPage = "培训计划列表"
        refresh = findViewById(R.id.plan_list_refresh)
        refresh.setColorSchemeResources(R.color.colorPrimary)
        refresh.setOnRefreshListener { getDataByNet() }
        val listView = findViewById<RecyclerView>(R.id.listView)
        listView.layoutManager = LinearLayoutManager(this)
        listView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        listView.adapter = PlanListAdapter(plans, object : OnRecyclerViewItemClickLister {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@PlanListActivity, PlanDetailActivity::class.java)
                // The whole entity travels through the Intent as a Parcelable.
                intent.putExtra("plan_list_entity", plans[position])
                startActivity(intent)
            }
        })
        // 中间广告位：由宿主按网络刷新广告数据
        if (PlanModuleKotlin.getPlanAdsByNetListener != null) PlanModuleKotlin().getAdsData()
    }

    override fun onResume() {
        super.onResume()
        // 激活或学习后回到列表时，状态与进度随之更新
        getDataByNet()
        showAds()
    }

    private fun showAds() {
        val adLayout = findViewById<LinearLayout>(R.id.plan_ad_layout)
        // Cleared first so that repeated resumes do not stack duplicate images.
        adLayout.removeAllViews()
        AdsUtil.planAd.forEach { ad ->
            val image = layoutInflater.inflate(R.layout.item_plan_ad, adLayout, false) as ImageView
            BaseImage.showImage(ad.imageUrl, image)
            image.contentDescription = ad.title
            image.setOnClickListener { PlanModuleKotlin.adClickListener?.adClick(ad) }
            adLayout.addView(image)
        }
        (adLayout.parent as View).visibility = if (AdsUtil.planAd.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun getDataByNet() {
        // With no login name no request is sent, and the spinner is stopped because a pull may
        // have started it.
        if (TextUtils.isEmpty(loginName)) {
            refresh.isRefreshing = false
            ToastUtils.showToast(this, "用户信息为空.")
            return
        }
        // Also set here because onResume triggers this without a pull.
        refresh.isRefreshing = true
        ApiPlan().planList(loginName, object : Network.OnResponseListListener<PlanListEntity> {
            override fun onSuccess(list: List<PlanListEntity>?) {
                refresh.isRefreshing = false
                plans.clear()
                // A null list counts as empty, which shows the no-data text.
                list?.let { plans.addAll(it) }
                findViewById<RecyclerView>(R.id.listView).adapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.no_data_tv).visibility = if (plans.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(status: Int, message: String) {
                // Failure is shown like an error: only message appears and the status is dropped.
                onError(message)
            }

            override fun onError(message: String) {
                refresh.isRefreshing = false
                ToastUtils.showToast(this@PlanListActivity, message)
            }
        })
    }
}
