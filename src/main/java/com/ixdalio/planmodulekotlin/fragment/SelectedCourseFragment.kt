/*
 * Shows the courses of the plan held by the hosting PlanDetailActivity, or a placeholder image
 * when there are none. Tapping a course row opens CourseDetailActivity for that course. Tapping
 * the placeholder opens UnselectedCourseActivity for the same plan. Both intents carry the plan's
 * id and name from the activity's planListEntity. onResume and onPause report page start and end
 * to two analytics SDKs under one page name.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.adapter.CourseSelectedAdapter
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.umeng.analytics.MobclickAgent

/**
 * A simple [Fragment] subclass.
 * Use the [SelectedCourseFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SelectedCourseFragment : Fragment() {

    /**
     * Set in onViewCreated from the activity's planInfo, and read again by the row click listener
     * when a row is tapped.
     */
    var courseList: ArrayList<CourseEntity>? = null;
    var planListEntity: PlanListEntity? = null;
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragmen_selected_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // This is an unchecked cast, so any host other than PlanDetailActivity throws
        // ClassCastException here.
        val planInfo = (activity as PlanDetailActivity).planInfo
        courseList = planInfo?.courses

        // A null list and an empty list are treated alike: both hide the RecyclerView and show the
        // placeholder image.
        if (courseList != null && courseList!!.size != 0) {
            requireView().findViewById<ImageView>(R.id.no_course).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.listView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.no_course).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.listView).visibility = View.GONE
        }

        planListEntity = (activity as PlanDetailActivity).planListEntity
        // This flag is not used on this page; it is only forwarded as an extra when the
        // placeholder opens UnselectedCourseActivity.
        val show_price = (activity as PlanDetailActivity).planInfo?.show_price

        // The adapter may receive a null list. The click listener looks up the course by position
        // in courseList when the row is tapped, not when the adapter is built.
        val adapter = CourseSelectedAdapter(courseList, object : OnRecyclerViewItemClickLister {
            override fun onItemClick(position: Int) {
                val intent = Intent(context, CourseDetailActivity::class.java)
                // The extras use literal string keys, so any receiver must read them with exactly
                // these spellings. The values are null when planListEntity is null.
                intent.putExtra("plan_id", planListEntity?.id)
                intent.putExtra("course_id", courseList?.get(position)?.id)
                intent.putExtra("plan_name", planListEntity?.name)
                startActivity(intent)
            }
        })
        // The placeholder gets a click handler only here, and it can be tapped only while it is
        // visible, which happens when the plan has no courses.
        requireView().findViewById<ImageView>(R.id.no_course).setOnClickListener({
            val intent = Intent(context, UnselectedCourseActivity::class.java)
            intent.putExtra("plan_id", planListEntity?.id)
            intent.putExtra("show_price", show_price)
            intent.putExtra("plan_name", planListEntity?.name)
            startActivity(intent)
        })

        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // The page name here must match the one in onPause so each page start call is paired with
        // its end.
        MobclickAgent.onPageStart("已选课程列表")
        RXAnalyties.onResume(activity, "已选课程列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("已选课程列表")
        RXAnalyties.onPause(activity, "已选课程列表")
    }


    companion object {
        fun newInstance(): SelectedCourseFragment {
            return SelectedCourseFragment()
        }
    }
}
