/*
 * Base screen that inflates the subclass layout, stores the login name, runs the subclass `init()`
 * and then sets up a shared toolbar with a back arrow, a custom title and an opinion button.
 * Resume and pause are reported to the analytics agent. Subclass layouts must contain `toolbar`,
 * `toolbar_title` and `opinion` views, because lookups are used without null checks.
 */
package com.ixdalio.planmodulekotlin.base

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.leaf.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity() {
    @LayoutRes
    protected abstract fun getLayoutResId(): Int
    var loginName = ""
    var currentPage = ""
    var currentPageInfo = ""

    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        loginName = PlanModuleKotlin().getLoginName()
        // `init()` runs after the layout and `loginName` are set, so subclasses can use both, but
        // the action bar is not configured yet.
        init()
        initToolBar()
    }

    private fun initToolBar() {
        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            // The built-in title is hidden, so `onTitleChanged` writes titles into `toolbar_title`
            // instead.
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(com.ixdalio.rx.payment.R.drawable.payment_ic_chevron_left)
        }
        findViewById<TextView>(R.id.opinion).setOnClickListener {
            PlanModuleKotlin.opinionClickListener?.onClick(findViewById<TextView>(R.id.opinion))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow finishes this screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    override fun onResume() {
        super.onResume()
        // Must stay paired with `onPause` so the analytics agent sees matching session start and
        // end.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
