/*
 * Gives a fragment pager its pages: position 0 builds a SelectedCourseFragment and position 1 an
 * ExamFragment. The page count and tab titles both come from the titles list.
 */
package com.ixdalio.planmodulekotlin.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ixdalio.planmodulekotlin.fragment.ExamFragment
import com.ixdalio.planmodulekotlin.fragment.SelectedCourseFragment

class PlanDetailPageAdapter(fm: FragmentManager, private val titles: ArrayList<String>)
    : FragmentStatePagerAdapter(fm){
    override fun getItem(position: Int): Fragment {
        // A position above 1 keeps this empty Fragment, so a titles list with three entries gives
        // a blank third page.
        var fragment = Fragment()
        when(position) {
            0 -> fragment = SelectedCourseFragment.newInstance()
            1 -> fragment = ExamFragment.newInstance()
        }
        return fragment
    }
    override fun getCount(): Int {
        return titles.size
    }
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
