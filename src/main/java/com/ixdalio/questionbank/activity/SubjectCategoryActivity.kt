/*
 * Shows a two-column grid of question-bank subject categories for one category id and hands the id
 * of the tapped item back to the caller as an activity result. init builds the views, shows the
 * refresh spinner and requests the categories. The success callback fills the single subCategories
 * list that both the adapter and the span lookup read, and the failure callback shows a network
 * tip instead. A banner ad loads into the ads list, which the banner click listener then reads.
 * Analytics page tracking starts in onResume and ends in onPause.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.dealSubjectData
import com.ixdalio.questionbank.adapter.SubjectCategoryAdapter
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_subject_category.*

class SubjectCategoryActivity : BaseActivity() {

    private var subCategoryAdapter: SubjectCategoryAdapter? = null
    private var ads: ArrayList<AdModel> = arrayListOf()
    // The adapter and the span lookup share this one instance, so it is changed in place and never
    // reassigned.
    private var subCategories: ArrayList<CategoryListModel> = arrayListOf()
    private var categoryId = ""

    companion object {

        private const val CATEGORY_ID = "categoryId"

        /**
         * The id travels as an extra under CATEGORY_ID, and initView reads it back, falling back
         * to an empty string when it is absent.
         */
        fun forIntent(activity: Activity, categoryId: String): Intent {
            val intent = Intent(activity, SubjectCategoryActivity::class.java)
            intent.putExtra(CATEGORY_ID, categoryId)
            return intent
        }
    }

    override fun getLayoutResId() = R.layout.activity_subject_category

    override fun init() {
        initView()
        // Turn the spinner on by hand for the first load; both API callbacks turn it off again.
        category_refresh_layout.isRefreshing = true
        getSubjectCategory()
        category_refresh_layout.setOnRefreshListener {
            getSubjectCategory()
        }
    }

    private fun initView() {
        categoryId = intent.getStringExtra(CATEGORY_ID) ?: ""
        val gridLayoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items marked isMiddleSub take the full row (2 spans) and others take one cell,
                // so a marked item followed by three others lays out as one wide row, then a row
                // of 2, then a row of 1.
                return if (subCategories[position].isMiddleSub) gridLayoutManager.spanCount else 1
            }
        }
        subject_category_list.layoutManager = gridLayoutManager

        // The click reuses the launching intent, adds the tapped item's id as subjectId, returns
        // it with RESULT_OK and closes the screen.
        subCategoryAdapter = SubjectCategoryAdapter(subCategories, categoryId) { position ->
            setResult(Activity.RESULT_OK, intent.putExtra("subjectId", subCategories[position].id))
            finish()
        }
        subject_category_list.adapter = subCategoryAdapter

        getAdData(BannerUtils.AdLocation.Category, "", ads)
        subject_category_ad.setOnClickListener {
            // The banner only becomes visible after a non-empty ad list has arrived, and the first
            // of those ads is the one drawn.
            adClick(ads[0], this)
        }

        subject_category_list.isNestedScrollingEnabled = false
    }

    /**
     * 是否显示list列表
     */
    private fun showList(isShow: Boolean, tips: String = "") {
        subject_category_list.visibility = if (isShow) View.VISIBLE else View.GONE
        view_line.visibility = if (isShow) View.VISIBLE else View.GONE
        text_view_label.visibility = if (isShow) View.VISIBLE else View.GONE
        no_data_tips.visibility = if (isShow) View.GONE else View.VISIBLE
        no_data_tips.text = tips
        // The no-data tip gets its own icon, and any other non-empty tip gets the network icon; an
        // empty tip leaves the drawable unchanged.
        if (tips == getString(R.string.no_data_tips)) {
            no_data_tips.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_data, 0, 0)
        } else if (tips != "") {
            no_data_tips.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_wrong, 0, 0)
        }
    }

    /**
     * 获取所有题库分类
     */
    private fun getSubjectCategory() {

        ApiQuestionBank.subjectCategories({ it ->
            if (category_refresh_layout.isRefreshing) {
                category_refresh_layout.isRefreshing = false
            }

            // On an empty result the previous items stay in subCategories and only the list is
            // hidden.
            if (it.isEmpty()) {
                val noDataTips = getString(R.string.no_data_tips)
                showList(false, noDataTips)
                return@subjectCategories
            } else {
                showList(true)
            }

            // Replace the contents, not the list, then tell the adapter to redraw from it.
            subCategories.clear()
            subCategories.addAll(dealSubjectData(it))
            subCategoryAdapter?.notifyDataSetChanged()
        }, { errCode, errMessage ->
            if (category_refresh_layout.isRefreshing) {
                category_refresh_layout.isRefreshing = false
            }
            val networkTip = getString(R.string.network_tip)
            showList(false, networkTip)
        })
    }

    private fun getAdData(location: BannerUtils.AdLocation, subjectId: String, ads: ArrayList<AdModel>) {
        // The ad location's value is passed through, and this screen asks with an empty subject
        // id.
        ApiAd.getAds(location.value, subjectId, {
            if (it.isNotEmpty()) {
                ads.clear()
                ads.addAll(it)
                BaseImage.showImage(ads[0].imageUrl, findViewById(R.id.subject_category_ad))
                findViewById<ImageView>(R.id.subject_category_ad).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.subject_category_ad).visibility = View.GONE
            }
        }, { _: Int, _: String ->
            findViewById<ImageView>(R.id.subject_category_ad).visibility = View.GONE
        })
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPageEnd so that each start and end pair match.
        MobclickAgent.onPageStart("题库分类页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库分类页")
    }
}
