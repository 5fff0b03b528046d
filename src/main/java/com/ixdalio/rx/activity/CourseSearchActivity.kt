package com.ixdalio.rx.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import com.ixdalio.rx.network.user.MineCourseModel
import com.ixdalio.rx.utils.UserManager

/** Searches courses by a word; the results list like a category's courses. */
open class CourseSearchActivity : CourseListActivity() {
    private var keyword = ""

    override val layoutId get() = R.layout.activity_course_search
    override val from: String get() = "search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.course_search)
        val input = findViewById<EditText>(R.id.course_search_et)
        val search = {
            keyword = input.text.toString().trim()
            if (keyword.isNotEmpty()) loadPage(1)
        }
        findViewById<Button>(R.id.course_search_btn).setOnClickListener { search() }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    override fun loadOnStart() = false

    override fun request(page: Int, callback: RxCallback<MineCourseModel>) {
        if (keyword.isEmpty()) {
            showPage(1, emptyList(), false)
            return
        }
        Network.load(CourseListApi::class.java).list(UserManager.getLoginName(this), "", keyword, page, PAGE_SIZE)
            .enqueue(callback)
    }
}
