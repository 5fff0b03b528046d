/*
 * Builds a two-tab screen: a toolbar whose up arrow closes the activity, a ViewPager and a
 * TabLayout tied to it. The pager's adapter creates the course-favourites fragment for page 0 and
 * the topic-comments fragment for page 1, and the tab labels come from its getPageTitle.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.MyFavorCourseFragment
import com.ixdalio.rx.fragment.MyTopicCommentsFragment

/** "My favourites": the favourite courses and the user's topic comments, one tab each. */
class MyFavorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favor)
        val toolbar = findViewById<Toolbar>(R.id.my_favor_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        setTitle(R.string.my_favor_title)
        val titles = arrayOf(getString(R.string.my_favor_tab_course), getString(R.string.my_favor_tab_comment))
        val pager = findViewById<ViewPager>(R.id.my_favor_pager)
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount() = titles.size
            // Any position other than 0 yields the comments page, and getCount is 2, so only 0 and
            // 1 occur. The adapter calls this only when the fragment manager holds no page for
            // that position yet.
            override fun getItem(position: Int): Fragment =
                if (position == 0) MyFavorCourseFragment.newInstance(this@MyFavorActivity) else MyTopicCommentsFragment.newInstance()
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // setupWithViewPager builds the tabs from the adapter's count and titles and keeps tab
        // selection and swiping in step.
        findViewById<TabLayout>(R.id.my_favor_tabs).setupWithViewPager(pager)
    }
}
