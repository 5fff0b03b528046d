/*
 * Shows a paged list of the user's exam history for the stored subject, filtered by paper type.
 * getHistoryData is the one loader. The filter buttons, swipe-to-refresh and onResume call it with
 * page 1 to replace the list, and the scroll listener calls it with the next page to append.
 * pageOffset, type and hasMoreData are the state these callers share. Results go into histories,
 * which the inner HistoryAdapter reads directly, so each change is followed by
 * notifyDataSetChanged. A menu action deletes the subject's whole history after a confirmation
 * dialog.
 */
package com.ixdalio.questionbank.activity

import android.animation.AnimatorInflater
import android.os.Build
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.questionbank.exercise.QuestionDialog
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.HistoryModel
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.PaperType
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent

class ExamHistoryActivity : BaseActivity() {
    private var adapter: HistoryAdapter? = null
    /**
     * 1-based number of the last requested page; reset to 1 whenever the list should be replaced
     * rather than extended.
     */
    private var pageOffset = 1
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private var histories = arrayListOf<HistoryModel>()

    var subjectId = ""

    /**
     * Set from the size of the last non-empty page, or cleared when a later page comes back empty;
     * while false, the scroll listener requests no further pages.
     */
    private var hasMoreData: Boolean = true

    /**
     * The setter keeps exactly one of the three filter views checked. It runs only on assignment,
     * not for this initial value, so the checked state at start comes from the layout.
     */
    private var type = PaperType.All
        set(value) {
            field = value
            when (field) {

                PaperType.All -> {
                    findViewById<CheckedTextView>(R.id.all).isChecked = true
                    findViewById<CheckedTextView>(R.id.mock).isChecked = false
                    findViewById<CheckedTextView>(R.id.past).isChecked = false
                }
                PaperType.Past -> {
                    findViewById<CheckedTextView>(R.id.all).isChecked = false
                    findViewById<CheckedTextView>(R.id.mock).isChecked = false
                    findViewById<CheckedTextView>(R.id.past).isChecked = true

                }
                PaperType.Mock -> {
                    findViewById<CheckedTextView>(R.id.all).isChecked = false
                    findViewById<CheckedTextView>(R.id.mock).isChecked = true
                    findViewById<CheckedTextView>(R.id.past).isChecked = false

                }
            }
        }
    override fun getLayoutResId(): Int {
        return R.layout.activity_exam_history
    }

    override fun init() {

        // Read once here; every load and the delete use this subject.
        subjectId = PreferenceUtil(this).getSubjectId()
        adapter = HistoryAdapter(histories)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.history_list_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.history_list_view).adapter = adapter

        // Each filter follows the same steps: switch type, return to page 1, scroll to the top,
        // then reload so the new page 1 replaces the old rows.
        findViewById<CheckedTextView>(R.id.all).setOnClickListener {
            type = PaperType.All
            pageOffset = 1

            findViewById<RecyclerView>(R.id.history_list_view).scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }
        findViewById<CheckedTextView>(R.id.past).setOnClickListener {
            type = PaperType.Past
            pageOffset = 1
            findViewById<RecyclerView>(R.id.history_list_view).scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }
        findViewById<CheckedTextView>(R.id.mock).setOnClickListener {
            type = PaperType.Mock
            pageOffset = 1
            findViewById<RecyclerView>(R.id.history_list_view).scrollToPosition(0)
            getHistoryData(subjectId, type.value, pageOffset)
        }

        findViewById<RecyclerView>(R.id.history_list_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var isLoad: Boolean = false
            var lastVisibleItemPosition = 0
            var firstVisibleItemPosition = -1
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Example: ten rows are loaded and the user scrolls down and stops with last
                // visible position 9, so total is 10 and equals itemCount. If the first visible
                // position is not 0 and hasMoreData holds, page 2 is requested and appended.
                // isLoad is true only when the latest scroll delta was downward, so stopping after
                // an upward scroll loads nothing. The first-visible check keeps a list that fits
                // on one screen from paging.
                if (isLoad && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val total = lastVisibleItemPosition + 1
                    if (adapter != null) {
                        if (total == adapter!!.itemCount) {
                            if (firstVisibleItemPosition != 0) {
                                if (hasMoreData) {
                                    pageOffset++
                                    getHistoryData(subjectId, type.value, pageOffset)
                                }
                            }
                        }
                    }
                }

                // On API 22 and above, once scrolling stops the app bar gets its elevation
                // animator while the list is scrolled away from the top, and flat elevation when
                // it is back at the top.
                if (Build.VERSION.SDK_INT > 21) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.canScrollVertically(-1)) {
                            findViewById<AppBarLayout>(R.id.appbar_layout).stateListAnimator = AnimatorInflater.loadStateListAnimator(this@ExamHistoryActivity, R.animator.appbar_elevtion)
                        } else {
                            findViewById<AppBarLayout>(R.id.appbar_layout).elevation = 0F
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Tracks only the direction of the most recent scroll step.
                if (dy > 0) {
                    isLoad = true
                } else isLoad = false
            }
        })

        // Pull-to-refresh also turns paging back on after a short last page.
        findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).setOnRefreshListener {
            pageOffset = 1
            hasMoreData = true
            getHistoryData(subjectId, type.value, pageOffset)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.delete_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.delete_bar) {
            // With nothing listed, the item is consumed without showing the dialog.
            if (histories.size <= 0) return true
            // The first lambda runs on confirm; the second, empty one runs on cancel.
            QuestionDialog.deleteExamHistory(this, {
                deleteHistory(subjectId)
            }, {})
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Page 1 replaces histories and later pages append to it.
     */
    private fun getHistoryData(subjectId: String, type: String, pageOffset: Int) {
        // The spinner appears only for page 1, so paging further loads without it.
        if (pageOffset == 1) findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing = true
        ApiQuestionBank.getExamHistory(subjectId, type, pageOffset, {
            // Both callbacks stop the spinner, whatever the page.
            if (findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing = false
            }

            if (!it.isEmpty()) {
                showDataOrNot(findViewById<RecyclerView>(R.id.history_list_view), findViewById(R.id.no_data_tips), true, "")
                // Clearing happens only when page 1 has data; an empty page 1 leaves the old rows
                // in place but hidden behind the no-data tip.
                if (pageOffset == 1) histories.clear()
                histories.addAll(it)
                adapter?.notifyDataSetChanged()
                // A full page counts as ten rows: ten returned means more may follow, while seven
                // means this was the last page.
                hasMoreData = it.size >= 10
            } else {
                if (pageOffset == 1) showDataOrNot(findViewById<RecyclerView>(R.id.history_list_view), findViewById(R.id.no_data_tips), false, getString(R.string.no_data_tips))
                else hasMoreData = false
            }
        }, { _: Int, _: String ->
            if (findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing = false
            }
            // Any failure, on any page, shows the network tip in place of the list.
            showDataOrNot(findViewById<RecyclerView>(R.id.history_list_view), findViewById(R.id.no_data_tips), false, getString(R.string.network_tip))
        })
    }

    private fun deleteHistory(subjectId: String) {
        // Failure shows the code and message. Success shows the returned value, then empties the
        // list locally without reloading from the server.
        ApiQuestionBank.deleteExamHistory(subjectId, failure = { i: Int, message: String ->
            Snackbar.make(findViewById<RecyclerView>(R.id.history_list_view), "$i $message", Snackbar.LENGTH_SHORT).show()

        }, success = {
            Snackbar.make(findViewById<RecyclerView>(R.id.history_list_view), "$it ", Snackbar.LENGTH_SHORT).show()
            histories.clear()
            adapter?.notifyDataSetChanged()
        })
    }

    /**
     * Inner so that row clicks can reach the activity and subjectId.
     */
    inner class HistoryAdapter(private val histories: List<HistoryModel>) :
            RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_history_list, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return histories.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // context here is the row's root view, and every lookup below goes through it.
            val context = holder.itemView
            val model: HistoryModel = histories[position]
            // Each branch sets visibility because holders are recycled; a GONE left by an earlier
            // row would otherwise stay.
            when (model.type) {
                PaperType.Mock -> {
                    context.findViewById<TextView>(R.id.type_drawable).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.type_drawable).setBackgroundResource(R.drawable.blue_rectangle)
                    context.findViewById<TextView>(R.id.type_drawable).text = PaperType.Mock.tag
                }
                PaperType.Past -> {
                    context.findViewById<TextView>(R.id.type_drawable).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.type_drawable).setBackgroundResource(R.drawable.emphasis_bg)
                    context.findViewById<TextView>(R.id.type_drawable).text = PaperType.Past.tag
                }
                else -> context.findViewById<TextView>(R.id.type_drawable).visibility = View.GONE
            }

            context.findViewById<TextView>(R.id.paper_name).text = model.name
            context.findViewById<TextView>(R.id.time).text = model.time
            context.findViewById<TextView>(R.id.count).text = context.context.getString(R.string.history_total, model.count)
            // Answered and Unanswered show a status badge and the action button; any other status
            // hides both.
            when (model.status) {
                PaperStatus.Answered -> {
                    context.findViewById<TextView>(R.id.paper_status).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.paper_status).text = "已完成"
                    context.findViewById<TextView>(R.id.paper_status).setBackgroundResource(R.drawable.rectangle_green)
                    context.findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.btn1).text = "查看成绩"
                }
                PaperStatus.Unanswered -> {
                    context.findViewById<TextView>(R.id.paper_status).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.paper_status).text = "未完成"
                    context.findViewById<TextView>(R.id.paper_status).setBackgroundResource(R.drawable.rectangle_gray)
                    context.findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.btn1).text = PaperStatus.Unanswered.description

                }
                else -> {
                    context.findViewById<TextView>(R.id.btn1).visibility = View.GONE
                    context.findViewById<TextView>(R.id.paper_status).visibility = View.GONE

                }
            }

            // Set on every bind so the listener uses this row's model. Answered opens the report
            // by the history id; any other status starts the exam by examinationId and name.
            context.findViewById<TextView>(R.id.btn1).setOnClickListener {
                when (model.status) {
                    PaperStatus.Answered -> PaperReportActivity.startPaperReportActivity(this@ExamHistoryActivity, model.id, subjectId)
                    else -> ExamExerciseActivity.startExamExercise(this@ExamHistoryActivity, subjectId, model.examinationId, model.name)
                }
            }
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, reloading the current type from page 1.
        pageOffset = 1
        getHistoryData(subjectId, type.value, pageOffset)
        // Analytics page timing; the name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("题库考试记录列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库考试记录列表")
    }

}
