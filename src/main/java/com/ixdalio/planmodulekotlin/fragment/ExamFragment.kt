/*
 * Lists the exams of the plan held by the hosting PlanDetailActivity in a vertical RecyclerView
 * with dividers. On each view creation the activity's planInfo exams are copied into examlist,
 * which is then handed to a new ExamAdapter. onResume and onPause report the start and end of a
 * named page to two analytics SDKs.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.adapter.ExamAdapter
import com.ixdalio.planmodulekotlin.entities.ExamEntity
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent

/**
 * A simple [Fragment] subclass.
 * Use the [ExamFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ExamFragment : Fragment() {

    /**
     * The same list object lives as long as the fragment, which can outlast its view, so
     * onViewCreated clears it before refilling; otherwise returning to this page would duplicate
     * every exam.
     */
    private var examlist = ArrayList<ExamEntity>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exam, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // This is an unchecked cast, so hosting this fragment in any other activity throws
        // ClassCastException here.
        val planInfo = (activity as PlanDetailActivity).planInfo
        examlist.clear()
        // A null planInfo or null exams leaves the list empty, and the adapter then shows no rows.
        planInfo?.exams?.let { examlist.addAll(it) }
        val adapter = ExamAdapter(examlist)
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    override fun onResume() {
        // The page name here must match the one in onPause so each start call is paired with its
        // end.
        super.onResume()
        MobclickAgent.onPageStart("考试列表")
        RXAnalyties.onResume(activity, "考试列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("考试列表")
        RXAnalyties.onPause(activity, "考试列表")
    }


    companion object {
        fun newInstance(): ExamFragment {
            return ExamFragment()
        }
    }
}
