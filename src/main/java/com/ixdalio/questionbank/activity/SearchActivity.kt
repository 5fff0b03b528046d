/*
 * Runs a search screen: it first loads hot and history search terms into a list of titled
 * sections, and tapping a term or pressing the keyboard search action sends a query to
 * ApiQuestionBank. The field `word` holds the current query; it is read by the request and by the
 * subject adapter that highlights matches. Results are shown as categories, each with a
 * three-column grid of subjects. Picking a subject returns its category id, subject id and name to
 * the caller as RESULT_OK and closes the screen. One helper switches between three views: the
 * sections, the results, and a no-data tip.
 */
package com.ixdalio.questionbank.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.view.FlowLayoutManager
import com.ixdalio.questionbank.view.NestedRecyclerView
import com.ixdalio.questionbank.view.SpaceItemDecoration
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.SearchResultModel
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.leaf.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

class SearchActivity : AppCompatActivity() {
    /**
     * Shows `hotHistoryList` as one row per section; each row holds its own flow-laid inner list
     * of terms.
     */
    private var hotHistoryAdapter: HotHistoryOutSideAdapter? = null
    private var resultAdapter: SearchResultAdapter? = null
    /**
     * These two section objects are reused across reloads: only their `list` is replaced, so
     * `remove(hotData)` and `remove(historyData)` still find them in `hotHistoryList`.
     */
    private var hotData = HotHistory("热门搜索", ArrayList())
    private var historyData = HotHistory("搜索历史", ArrayList())
    /**
     * Holds zero to two sections, history first and hot second, and is the same list object the
     * outer adapter reads.
     */
    private var hotHistoryList = ArrayList<HotHistory>()
    /**
     * Shared by reference with `resultAdapter`, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private var resultList = ArrayList<SearchResultModel>()
    /**
     * The last submitted query, which `InsideListAdapter` also uses to highlight matching text in
     * subject names.
     */
    private var word = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        StatusBarUtil.setGradientColor(this, findViewById<AppBarLayout>(R.id.search_appbar))
        StatusBarUtil.setDarkMode(this)
        findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.search_result).visibility = View.GONE
        // Runs before the adapter is built; if the response came back first, `hotHistoryAdapter?.`
        // would skip the notify, and the adapter reads the filled list once it is attached.
        getSearchData()
        hotHistoryAdapter = HotHistoryOutSideAdapter(hotHistoryList).apply {
            itemClick = {
                word = it
                findViewById<EditText>(R.id.edit_search).setText(it)
                doSearch()
            }

            deleteClick = {
                clearSearchHistory()
            }
        }
        findViewById<RecyclerView>(R.id.hot_history_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = hotHistoryAdapter
        }

        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            return@OnEditorActionListener when (actionId) {
                // Only the keyboard search action is consumed; returning false for other actions
                // leaves their default handling in place.
                EditorInfo.IME_ACTION_SEARCH -> {
                    findViewById<EditText>(R.id.edit_search).let {
                        word = it.editableText.toString()
                    }
                    doSearch()
                    true
                }
                else -> false
            }
        })

        // Both sections are removed before reloading so old terms disappear even if the reload
        // comes back empty or fails, since `getSearchData` clears the list only on a non-empty
        // success.
        findViewById<TextView>(R.id.clear).setOnClickListener {
            findViewById<EditText>(R.id.edit_search).setText(null)
            hotHistoryList.remove(hotData)
            hotHistoryList.remove(historyData)
            hotHistoryAdapter?.notifyDataSetChanged()
            getSearchData()
        }

        findViewById<TextView>(R.id.cancel_action).setOnClickListener {
            finish()
        }

        resultAdapter = SearchResultAdapter(resultList).apply {
            // The three values go back as intent extras, so a caller that started this screen for
            // a result reads them under these keys.
            subjectListener = { categoryId, subjectId, subjectName ->
                val intent = Intent().apply {
                    putExtra("categoryId", categoryId)
                    putExtra("subjectId", subjectId)
                    putExtra("subjectName", subjectName)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        findViewById<RecyclerView>(R.id.result_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = resultAdapter
        }
    }

    /**
     * On success only the history section is dropped from the screen, and `historyData.list` keeps
     * its old terms until the next `getSearchData`. On failure the error code and message are
     * shown in a Snackbar.
     */
    private fun clearSearchHistory() {
        ApiQuestionBank.clearSearchHistory({
            hotHistoryList.remove(historyData)
            hotHistoryAdapter?.notifyDataSetChanged()
            Toast.makeText(this, "删除${it}", Toast.LENGTH_LONG).show()
        }) { code, msg ->
            Snackbar.make(
                findViewById(R.id.hot_history_recycler_view),
                "$code $msg",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Blank or whitespace-only queries are ignored, so no request is sent and the keyboard stays
     * open.
     */
    private fun doSearch() {
        if (word.isNullOrBlank()) {
            return
        }
        hideSoftInput()
        getSearchResult(word)
    }

    /**
     * If both lists are empty the tip view replaces the sections. Otherwise history is added
     * before hot. For example, history ["a"] with an empty hot list gives one history section. The
     * failure callback shows the network tip.
     */
    private fun getSearchData() {
        ApiQuestionBank.searchList({
            if (it.hotList.isEmpty() && it.historyList.isEmpty()) {
                showHotHistoryOrSearchResult(noData = true)
                findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.no_data_tips)
                return@searchList
            }
            hotHistoryList.clear()
            if (it.historyList.isNotEmpty()) {
                historyData.list = it.historyList
                hotHistoryList.add(historyData)
            }
            if (it.hotList.isNotEmpty()) {
                hotData.list = it.hotList
                hotHistoryList.add(hotData)
            }
            hotHistoryAdapter?.notifyDataSetChanged()
            showHotHistoryOrSearchResult()
        }) { i: Int, s: String ->
            showHotHistoryOrSearchResult(noData = true)
            findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.network_tip)
        }
    }

    private fun hideSoftInput() {
        try {
            val view = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            // With no focused view, the elvis throws and the catch swallows it, so nothing is
            // hidden and no error escapes.
            view.hideSoftInputFromWindow(currentFocus?.windowToken ?: throw NullPointerException(), 0)
        } catch (e: Exception) {
            // no-op
        }

    }

    /**
     * `noData` wins over `showResult`: when it is true, both lists are hidden whatever
     * `showResult` is. With the defaults (false, false), the sections are visible and results are
     * hidden.
     */
    private fun showHotHistoryOrSearchResult(noData: Boolean = false, showResult: Boolean = false) {
        if (noData) {
            findViewById<TextView>(R.id.no_data_tips).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility = View.GONE
            findViewById<LinearLayout>(R.id.search_result).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.no_data_tips).visibility = View.GONE
            findViewById<RecyclerView>(R.id.hot_history_recycler_view).visibility =
                if (showResult) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.search_result).visibility =
                if (showResult) View.VISIBLE else View.GONE
        }
    }

    private fun getSearchResult(word: String) {
        // A non-empty reply replaces `resultList` and shows the result panel. An empty reply shows
        // the no-result tip instead, and the old results stay in the list while hidden.
        ApiQuestionBank.getSearchResult(word, {
            if (it.isNotEmpty()) {
                showHotHistoryOrSearchResult(showResult = true)
                resultList.clear()
                resultList.addAll(it)
                resultAdapter?.notifyDataSetChanged()
            } else {
                showHotHistoryOrSearchResult(noData = true)
                findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.no_search_result)
            }
        }) { i: Int, s: String ->
            showHotHistoryOrSearchResult(noData = true)
            findViewById<TextView>(R.id.no_data_tips).text = getString(R.string.network_tip)
        }
    }

    /**
     * Uses the system display density, for example 8dp at density 2.0 gives 16px.
     */
    private fun dp2px(dp: Float): Float {
        return Resources.getSystem().displayMetrics.let {
            dp * it.density
        }
    }

    /**
     * Page start and end are paired in onResume and onPause, so each visible period is reported
     * once.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("题库搜索页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库搜索页")
    }

    inner class HotAndHistoryOutSideViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_hot_history_search_layout, parent, false))

    /**
     * `deleteClick` and `itemClick` are no-ops until the activity assigns them in onCreate.
     */
    inner class HotHistoryOutSideAdapter(private val data: List<HotHistory>) : RecyclerView.Adapter<HotAndHistoryOutSideViewHolder>() {
        var deleteClick: () -> Unit = {}
        var itemClick: (String) -> Unit = { _ ->
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAndHistoryOutSideViewHolder {
            return HotAndHistoryOutSideViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: HotAndHistoryOutSideViewHolder, position: Int) {
            data[position].let {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.text_title).text = it.title
                    // The delete button appears only on the section whose title equals the one
                    // given to `historyData`; that title also selects the history colour.
                    findViewById<ImageButton>(R.id.delete_btn).visibility = if (it.title == "搜索历史") View.VISIBLE else View.GONE
                    findViewById<ImageButton>(R.id.delete_btn).setOnClickListener {
                        deleteClick()
                    }
                    findViewById<TextView>(R.id.text_title).setTextColor(
                            ContextCompat.getColor(this@SearchActivity,
                                    if (it.title == "搜索历史") R.color.color_history else R.color.text_red
                            )
                    )
                    // A new inner adapter is built on each bind, and the tapped index is turned
                    // back into the term string from the same section list.
                    HotAndHistoryAdapter(it.list) { it1 ->
                        itemClick(it.list[it1])
                    }.apply outer@{
                        findViewById<NestedRecyclerView>(R.id.inner_recycler_view).apply {
                            layoutManager = FlowLayoutManager()
                            adapter = this@outer
                            // Row views are recycled, so without this check another spacing
                            // decoration would be stacked on each rebind.
                            if (itemDecorationCount == 0) {
                                addItemDecoration(SpaceItemDecoration(dp2px(8f).toInt()))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the tapped position only; the outer adapter maps it to the term string.
     */
    inner class HotAndHistoryAdapter(private val datas: List<String>, private val itemClickListener: (Int) -> Unit) : RecyclerView.Adapter<HotAndHistoryAdapter.HotAndHistoryViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAndHistoryAdapter.HotAndHistoryViewHolder {
            return HotAndHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot_history, parent, false), itemClickListener)
        }

        override fun getItemCount() = datas.size

        override fun onBindViewHolder(holder: HotAndHistoryViewHolder, position: Int) {
            holder.itemView.findViewById<CheckedTextView>(R.id.result_name).text = datas[position]
        }

        inner class HotAndHistoryViewHolder(itemView: View, itemClick: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.setOnClickListener {
                    // `layoutPosition` is read at click time, so it matches the row as currently
                    // laid out rather than the position at creation.
                    itemClick(layoutPosition)
                }
            }
        }
    }

    /**
     * As a data class, equality compares both title and list; the two sections have different
     * titles, so `remove` cannot confuse them.
     */
    data class HotHistory(var title: String, var list: List<String>)

    /**
     * Each item is one category; its subjects go into a nested three-column grid. A click passes
     * the category id together with the chosen subject's id and name.
     */
    inner class SearchResultAdapter(var dataList: ArrayList<SearchResultModel>) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {
        var subjectListener: (categoryId: String, subjectId: String, subjectName: String) -> Unit = { _, _, _ -> }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_outside_list, parent, false))
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView
                    .apply {
                        findViewById<TextView>(R.id.result_category_name).text = dataList[position].name
                        findViewById<RecyclerView>(R.id.outside_list_view).setHasFixedSize(true)
                        findViewById<RecyclerView>(R.id.outside_list_view).layoutManager = GridLayoutManager(context, 3)
                        // `position` is captured when the row is bound, and `it` is the subject
                        // index inside that category.
                        findViewById<RecyclerView>(R.id.outside_list_view).adapter = InsideListAdapter(dataList[position].list) {
                            subjectListener(dataList[position].id, dataList[position].list[it].id, dataList[position].list[it].name)
                        }
                    }
        }

        inner class InsideListAdapter(private val subjectList: List<SubjectListModel>, private val listener: (Int) -> Unit) : RecyclerView.Adapter<InsideListAdapter.SubjectViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
                return SubjectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_result_subject_list, parent, false), listener)
            }

            override fun getItemCount() = subjectList.size

            override fun onBindViewHolder(viewHolder: SubjectViewHolder, position: Int) {
                // Every case-sensitive occurrence of `word` is wrapped in a font tag, and
                // `Html.fromHtml` then renders it in colour. A name with no match is shown
                // unchanged.
                var subjectName = subjectList[position].name.replace(word, """<font color="#4399FF">$word</font>""")
                viewHolder.itemView.apply {
                    findViewById<TextView>(R.id.subject_name).text = Html.fromHtml(subjectName)

                }
            }

            /**
             * Like the term holder, it reports `layoutPosition` at click time, and the outer
             * adapter maps it to a subject.
             */
            inner class SubjectViewHolder(itemView: View, itemClickListener: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
                init {
                    itemView.setOnClickListener {
                        itemClickListener(layoutPosition)
                    }
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
