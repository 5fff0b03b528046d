/*
 * Base for question bank pages. Subclasses supply a layout and an init step, and onCreate inflates
 * the layout, runs init, then installs the toolbar as the action bar with its own title hidden and
 * a custom back icon.
 */
package com.ixdalio.questionbank.activity

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.questionbank.R

/**
 * 题库页面基类：布局需含 toolbar 与 toolbar_title，标题显示在 toolbar_title 中，返回键关闭页面。
 */
abstract class BaseActivity : AppCompatActivity() {
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // init runs first, so a title it sets is already in title when it is copied to
        // toolbar_title below.
        init()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.question_bank_ic_back)
        }
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }
}
