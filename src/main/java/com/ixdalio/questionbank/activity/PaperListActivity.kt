/*
 * Shows a paged, pull-to-refresh list of exam papers of one type and hands clicked papers back to
 * whoever opened the screen. startPaperListActivity stores the caller's callback in the companion
 * object and passes the type as an Intent extra. init reads that extra to pick the title, then
 * wires the RecyclerView, a scroll listener that loads further pages, and the refresh layout.
 * onResume, pull-to-refresh and the scroll listener all call getPaperList, and they share
 * pageOffset, hasMoreData and paperList with it. A row click runs from ViewHolder.onClick to the
 * adapter lambda, which calls the stored callback either directly or after checkExamination
 * succeeds.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.PaperType
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_paper_list.*
import kotlinx.android.synthetic.main.item_paper_list.view.*

class PaperListActivity : BaseActivity() {

    private var adapter: PaperListAdapter? = null
    private var title: String = ""
    // The default is always overwritten in init by the Intent extra.
    private var type: String = PaperType.Past.value

    private var subjectId: String = ""

    // The adapter holds this same list instance, so getPaperList edits it in place and then
    // notifies the adapter; assigning a new list here would leave the adapter showing the old one.
    var paperList: ArrayList<PaperListModel> = arrayListOf()

    // Page numbers start at 1: page 1 replaces the list, and any later page is appended.
    private var pageOffset: Int = 1
    // Cleared when a page comes back with fewer than 10 items or empty, and set again on refresh
    // and resume; while it is false, scrolling loads nothing.
    private var hasMoreData: Boolean = true

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_list
    }

    override fun init() {

        // Throws if the activity is started without the "type" extra; startPaperListActivity
        // always puts it.
        type = intent.getStringExtra(KEY_TYPE)!!

        val sharePreference = PreferenceUtil(this)

        subjectId = sharePreference.getSubjectId()

        // Any type other than Past or Mock leaves the title empty.
        when (type) {
            PaperType.Past.value -> {
                title = PaperType.Past.description
            }
            PaperType.Mock.value -> {
                title = "我的考试"
            }
        }

        setTitle(title)

        val linearLayoutManager = LinearLayoutManager(this)

        paper_list_view.layoutManager = linearLayoutManager

        // Receives the row's adapter position and the id of the clicked view, either the row
        // itself or its paper_button.
        adapter = PaperListAdapter(paperList) { position, viewId ->

            val paper = paperList[position]

            when {
                viewId == R.id.paper_button -> {
                    // The check button reports the paper (its last exam record). Any other click
                    // first checks the exam and reports the paper only on success.
                    onExamItemClick?.invoke(paper, viewId)
                }
                else -> ApiQuestionBank.checkExamination(
                    paper.id,
                    success = {
                        onExamItemClick?.invoke(paper, viewId)
                    },
                    failure = { _, message ->
                        AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("关闭") { dialog, _ ->
                                dialog.dismiss()
                            }.show()
                    })

            }
        }
        paper_list_view.adapter = adapter
        // Loads the next page once the list is scrolled down to its last item
        paper_list_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Filled by onScrolled and read when scrolling settles.
            private var lastVisibleItemPosition: Int = 0
            private var firstVisibleItemPosition: Int = -1
            private var isLoad: Boolean = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when {
                    // A page loads only after a downward scroll settles with the last item visible
                    // and the first item off screen. Example: with 10 items and last visible
                    // position 9, 9 + 1 == 10, so page 2 is requested. If every item fits on
                    // screen, the first visible position stays 0 and no page is requested.
                    isLoad &&
                            newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItemPosition + 1 == adapter?.itemCount &&
                            firstVisibleItemPosition != 0 ->
                        if (hasMoreData) {
                            pageOffset++
                            getPaperList(pageOffset)
                        }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                // Only the latest scroll delta counts, so a final upward nudge blocks loading.
                isLoad = dy > 0
            }
        })

        // Pull-to-refresh starts paging over from page 1.
        paper_list_refresh_layout.setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getPaperList(pageOffset)
        }
    }

    // The parameter hides the field of the same name, so the page-1 checks below use the page that
    // was requested.
    private fun getPaperList(pageOffset: Int) {
        ApiQuestionBank.getPaperList(
            pageOffset,
            success = {
                if (paper_list_refresh_layout.isRefreshing) {
                    paper_list_refresh_layout.isRefreshing = false
                }
                if (it.isNotEmpty()) {
                    showDataOrNot(paper_list_view, no_data_tips, true, "")
                    // Clearing on page 1 makes refresh and resume replace the list instead of
                    // duplicating it.
                    if (pageOffset == 1) {
                        paperList.clear()
                    }
                    paperList.addAll(it)
                    adapter?.notifyDataSetChanged()
                    // A full page of 10 items means another page may follow. A page of 7 ends
                    // paging.
                    hasMoreData = it.size >= 10

                } else if (pageOffset == 1) {
                    showDataOrNot(paper_list_view, 
                        no_data_tips,
                        false,
                        getString(R.string.no_data_tips)
                    )
                } else {
                    hasMoreData = false
                }
            },
            failure = { _, _ ->
                if (paper_list_refresh_layout.isRefreshing) {
                    paper_list_refresh_layout.isRefreshing = false
                }
                showDataOrNot(paper_list_view, 
                    no_data_tips,
                    false,
                    getString(R.string.network_tip)
                )
            })
    }

    // Reads the activity's list without copying it and passes the click listener on to every
    // holder.
    class PaperListAdapter(
        private val list: List<PaperListModel>,
        private val listener: (Int, Int) -> Unit
    ) :
        RecyclerView.Adapter<PaperListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_paper_list, parent, false), listener
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val paperModel = list[position]

            // Holders are recycled, so the button is hidden first and shown again only for
            // Answered papers; without this, a reused row could keep a stale button.
            holder.hideCheckButton()

            holder.itemView.run {

                paper_name.text = paperModel.name

                // Fills the paper_tip string resource with the question count and the duration.
                total_and_duration.text =
                    context.getString(R.string.paper_tip, paperModel.count, paperModel.duration)

                when (paperModel.status) {

                    PaperStatus.None -> {
                        paper_status.visibility = View.GONE
                    }
                    PaperStatus.Answered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = paperModel.status.description
                        holder.showCheckButton()
                    }
                    PaperStatus.Unanswered -> {
                        paper_status.visibility = View.VISIBLE
                        paper_status.text = paperModel.status.description
                    }
                }
            }
        }

        /**
         * The row and its button share one handler; the view id passed on tells them apart.
         */
        inner class ViewHolder(itemView: View, private val itemClickListener: (Int, Int) -> Unit) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {

            private var paperButton = itemView.findViewById<AppCompatButton>(R.id.paper_button)

            init {
                itemView.setOnClickListener(this)
                paperButton.setOnClickListener(this)
            }

            fun hideCheckButton() {
                paperButton.visibility = View.GONE
            }

            fun showCheckButton() {
                paperButton.visibility = View.VISIBLE
            }

            override fun onClick(v: View?) {
                if (v != null) {
                    // The layout position read at click time is used as the index into paperList.
                    itemClickListener(layoutPosition, v.id)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // getPaperList turns the indicator off when the request completes.
        paper_list_refresh_layout.isRefreshing = true
        // Every resume shows the refresh indicator and reloads the list from the first page.
        pageOffset = 1
        hasMoreData = true
        getPaperList(pageOffset)

        // Each onPageStart here pairs with the matching onPageEnd in onPause, chosen by the same
        // type.
        when (type) {
            PaperType.Past.value -> {
                MobclickAgent.onPageStart("题库历年真题列表页")
            }
            PaperType.Mock.value -> {
                MobclickAgent.onPageStart("题库模考列表页")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        when (type) {
            PaperType.Past.value -> {
                MobclickAgent.onPageEnd("题库历年真题列表页")
            }
            PaperType.Mock.value -> {
                MobclickAgent.onPageEnd("题库模考列表页")
            }
        }
    }

    companion object {

        private const val KEY_TYPE = "type"

        /**
         * Static, so it is shared by every instance and outlives the activity that set it. When it
         * is null, clicks have no effect beyond the checkExamination request.
         */
        var onExamItemClick: ((paper: PaperListModel, position: Int) -> Unit)? = null

        fun startPaperListActivity(
            activity: Activity,
            type: PaperType = PaperType.Past,
            onExamClick: ((paper: PaperListModel, position: Int) -> Unit)? = null
        ) {
            // Replaces any earlier callback, including with null.
            onExamItemClick = onExamClick
            val intent = Intent(activity, PaperListActivity::class.java).apply {
                putExtra(KEY_TYPE, type.value)
            }
            activity.startActivity(intent)
        }
    }
}
