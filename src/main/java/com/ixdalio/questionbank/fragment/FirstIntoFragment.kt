/*
 * Shows a two-column grid of question-bank sub-categories loaded through ApiQuestionBank and
 * reports the id of a tapped category to a listener. onViewCreated sets up the grid, the adapter
 * and pull-to-refresh, then starts the first load with the spinner already showing.
 * getSubjectCategory's success and failure callbacks stop the spinner and switch between the list
 * container and a tips text, reaching views through hostView. The adapter and the span lookup
 * share the subCategories list, which is cleared and refilled in place before
 * notifyDataSetChanged. Page analytics start in onResume and end in onPause under the same page
 * name.
 */
package com.ixdalio.questionbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adapter.FirstIntoCategoryAdapter
import com.ixdalio.questionbank.dealSubjectData
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel
import com.umeng.analytics.MobclickAgent

/**
 * 初次进入题库的页面
 */
class FirstIntoFragment : Fragment() {
    /**
     * Set through setListener; while it is null, taps on categories are ignored.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * The adapter and the span lookup hold this same instance, so it must be changed in place,
     * never reassigned, or the grid would keep showing the old list.
     */
    private var subCategories: ArrayList<CategoryListModel> = ArrayList()
    private var subCategoryAdapter: FirstIntoCategoryAdapter? = null
    /**
     * Kept so the network callbacks can reach views with safe calls; it is null until
     * onViewCreated runs.
     */
    private var hostView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first_into, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hostView = view
        val manager = GridLayoutManager(view.context, 2, GridLayoutManager.VERTICAL, false)
        // Middle sub-categories take the full row width
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With spanCount 2, a middle item takes both columns and fills its row, while two
                // ordinary items share one row.
                return if (subCategories[position].isMiddleSub) manager.spanCount else 1
            }
        }
        requireView().let { it.findViewById<RecyclerView>(R.id.first_into_category_list_view) }.layoutManager = manager
        // The adapter passes the clicked position, which is mapped to that category's id.
        subCategoryAdapter = FirstIntoCategoryAdapter(subCategories) {
            listener?.onFragmentInteraction(subCategories[it].id)
        }
        requireView().let { it.findViewById<RecyclerView>(R.id.first_into_category_list_view) }.isNestedScrollingEnabled = false
        requireView().let { it.findViewById<RecyclerView>(R.id.first_into_category_list_view) }.adapter = subCategoryAdapter
        // The spinner is switched on by hand for the first load, and the load's callbacks switch
        // it off.
        requireView().let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout) }.isRefreshing = true
        getSubjectCategory()
        // Each pull runs the same request again.
        requireView().let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout) }.setOnRefreshListener {
            getSubjectCategory()
        }
    }

    /**
     * Must be called by the host before the user taps, or clicks are lost.
     */
    fun setListener(listener: FirstIntoFragment.OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPageEnd in onPause, which must use the same page name string.
        MobclickAgent.onPageStart("题库首次进入页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库首次进入页")
    }

    /**
     * Implemented by the host to receive the id of the chosen category.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(categoryId: String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FirstIntoFragment.
         */
        @JvmStatic
        fun newInstance() =
                FirstIntoFragment().apply {
                }
    }

    /**
     * The first lambda handles a successful result list; the second handles failure and ignores
     * both of its arguments.
     */
    private fun getSubjectCategory() {
        ApiQuestionBank.subjectCategories({
            // The spinner is only switched off if it is still running.
            if (hostView?.let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout) }?.isRefreshing == true) {
                hostView?.let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false }
            }
            // An empty result hides the list container and shows the tips text with the no-data
            // icon, leaving subCategories unchanged.
            if (it.isEmpty()) {
                hostView?.let { it.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.GONE }
                hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.VISIBLE }
                hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_data, 0, 0)}

            } else {
                hostView?.let { it.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.VISIBLE }
                hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.GONE }
                subCategories.clear()
                // The raw result passes through dealSubjectData before it fills the shared list.
                subCategories.addAll(dealSubjectData(it))
                // Notified only after the list is refilled, so the adapter and the span lookup see
                // the same size.
                subCategoryAdapter?.notifyDataSetChanged()
            }
        }) { _, _ ->
            if (hostView?.let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout) }?.isRefreshing == true) {
                hostView?.let { it.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false }
            }
            // On failure the list is hidden and the tips text shows the network message and icon.
            hostView?.let { it.findViewById<RelativeLayout>(R.id.relative_layout)?.visibility = View.GONE }
            hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.visibility = View.VISIBLE }
            hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.text = it.context.getString(R.string.network_tip) }
            hostView?.let { it.findViewById<TextView>(R.id.no_data_tips)?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_wrong, 0, 0)}
        }
    }
}
