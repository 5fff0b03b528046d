/*
 * Shows the user's favourited questions for the saved subject as expandable chapter sections, with
 * per-type counts and a row of type filter buttons. init wires the pull-to-refresh gesture and the
 * list, and onResume calls getFavorListData. That method asks ApiQuestionBank.getFavorList for
 * data and, on success, rebuilds the counts, the filter buttons and the sections from the
 * response. selectedQuestionType is the shared state: filter clicks change it and fetch again, and
 * refresh and resume reuse it.
 */
package com.ixdalio.questionbank.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adapter.ExpandChapterSection
import com.ixdalio.questionbank.exercise.CollectExerciseActivity
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionType
import com.umeng.analytics.MobclickAgent

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_favor_list.*

class FavorListActivity : BaseActivity() {

    // Read once in init from PreferenceUtil and passed to every fetch.
    private var subjectId = ""
    var sectionAdapter: SectionedRecyclerViewAdapter? = null
    // Starts at All, so the first fetch asks for every type. The value is kept across refreshes
    // and resumes.
    var selectedQuestionType = QuestionType.All

    override fun getLayoutResId(): Int {
        return R.layout.activity_favor_list
    }

    override fun init() {
        subjectId = PreferenceUtil(this).getSubjectId()
        sectionAdapter = SectionedRecyclerViewAdapter()
        refresh_layout.setOnRefreshListener {
            getFavorListData(subjectId, selectedQuestionType)
        }
        expand_recycler_list_view.layoutManager = LinearLayoutManager(this)
        expand_recycler_list_view.adapter = sectionAdapter
        // Nested scrolling is off so the list scrolls with the enclosing nested_scroll_view rather
        // than on its own.
        expand_recycler_list_view.isNestedScrollingEnabled = false
    }

    internal fun getFavorListData(subjectId: String, subjectType: QuestionType) {
        refresh_layout.isRefreshing = true
        ApiQuestionBank.getFavorList(subjectId, subjectType.value,{ model ->
            showDataOrNot(root_view, no_data_tips, true, "")
            refresh_layout.isRefreshing = false

            // Sums the counts of every type, e.g. 3 single plus 2 judgment gives count_tv "5".
            var count = 0
            if (model.countList.isNotEmpty()) {
                view_line.visibility = View.VISIBLE
                type_layout.visibility = View.VISIBLE
                view_line2.visibility = View.VISIBLE
                val typeList = ArrayList<QuestionType>()
                for (item in model.countList) {
                    count += item.count
                    typeList.add(item.type)
                    when (item.type) {
                        QuestionType.Single -> single_count_tv.text = getString(R.string.single_count, item.count)
                        QuestionType.Multiple -> multiply_count_tv.text = getString(R.string.multiply_count, item.count)
                        QuestionType.Subjective -> subject_count_tv.text = getString(R.string.subject_count, item.count)
                        QuestionType.Judgment -> judge_count_tv.text = getString(R.string.judge_count, item.count)
                        else -> {}
                    }
                }
                count_tv.text = count.toString()
                // All goes first, so text_all always holds the All filter and the server's types
                // follow in response order. Only five buttons exist, so this expects countList to
                // have at most four entries.
                typeList.add(0, QuestionType.All)
                val typeListView = arrayListOf(text_all, text_View1, text_View2, text_View3, text_View4)
                typeList.forEachIndexed { index, type ->
                    val view = typeListView[index]
                    view.text = type.description
                    view.tag = type
                    view.visibility = View.VISIBLE
                    // Listeners are set again on every successful fetch. A click unchecks every
                    // button, checks this one, stores its type and fetches again with that filter.
                    view.setOnClickListener {
                        for (temp in typeListView) {
                            temp.isChecked = false
                        }
                        view.isChecked = true
                        selectedQuestionType = type
                        getFavorListData(subjectId, selectedQuestionType)
                    }
                }
            } else {
                count_tv.text = "0"
                single_count_tv.text = getString(R.string.single_count, 0)
                multiply_count_tv.text = getString(R.string.multiply_count, 0)
                subject_count_tv.text = getString(R.string.subject_count, 0)
                judge_count_tv.text = getString(R.string.judge_count, 0)
                view_line.visibility = View.GONE
                // INVISIBLE keeps the filter row's space while the divider lines collapse.
                type_layout.visibility = View.INVISIBLE
                view_line2.visibility = View.GONE
            }

            // Sections are cleared before rebuilding, so repeated fetches do not stack duplicate
            // chapters.
            sectionAdapter?.removeAllSections()
            sectionAdapter?.notifyDataSetChanged()

            if (model.list.isNotEmpty()) {
                showDataOrNot(nested_scroll_view, no_data_tips, true, "")
                for (i in 0 until model.list.size) {
                    val item = model.list[i]
                    // This local shadows the field so the non-null adapter can be passed on. If
                    // the field is null, the item is skipped.
                    val sectionAdapter = sectionAdapter ?: continue
                    val expandSection = ExpandChapterSection(item, sectionAdapter)
                    // Tapping a chapter opens its exercises by chapter id. subjectType is the
                    // filter this fetch was made with.
                    expandSection.groupListener = {
                        CollectExerciseActivity.startCollectExercise(
                                this@FavorListActivity,
                                subjectId, item.id, subjectType
                        )
                    }

                    // The callback gets the child's index into the chapter's list and opens
                    // exercises for that child's id.
                    expandSection.childListener = {
                        val childItem = item.list[it]
                        CollectExerciseActivity.startCollectExercise(
                                this@FavorListActivity,
                                subjectId,
                                childItem.id,
                                subjectType
                        )
                    }
                    sectionAdapter.addSection(expandSection)
                }
                sectionAdapter?.notifyDataSetChanged()
            } else {
                sectionAdapter?.removeAllSections()
                sectionAdapter?.notifyDataSetChanged()
                // An empty list clears any old sections and shows the no-data tip in place of the
                // scroll view.
                showDataOrNot(nested_scroll_view, no_data_tips, false, getString(R.string.no_data_tips))
            }
        }, { _, _ ->
            refresh_layout.isRefreshing = false
            // On failure the spinner stops and the network tip replaces the whole root view.
            showDataOrNot(root_view, no_data_tips, false, getString(R.string.network_tip))
        })
    }

    override fun onResume() {
        super.onResume()
        getFavorListData(subjectId, selectedQuestionType)
        // The page name must match the one passed to onPageEnd in onPause so the analytics session
        // pairs up.
        MobclickAgent.onPageStart("题库试题收藏列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库试题收藏列表")
    }
}
