/*
 * Shows the user's course applications, filtered by audit status and loaded page by page, with
 * per-row buttons to apply, view an audit result or withdraw an application. Picking a status in
 * the spinner stores it and starts a pull-to-refresh, and the refresh listener resets the page and
 * clears the list before calling loadMyApplies. Load-more moves to the next page and appends to
 * the same list. The list and the adapter are created in initData before any refresh can run, so
 * the refresh and load-more listeners always find the adapter set.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.MyApplyAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.constants.MyApplyStatusConstants
import com.ixdalio.rx.network.apply.ApiMyApply
import com.ixdalio.rx.network.apply.MyApplyModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * 我的报名
 *
 */
class MyApplyActivity: BaseActivity() {

    /**
     * The spinner position is used directly as an index here, so the spinner's entries must be
     * listed in this same order: all, waiting audit, not passed, passed.
     */
    private val applyStatusArray: Array<String> = arrayOf(
        MyApplyStatusConstants.all,
        MyApplyStatusConstants.waiteAudit,
        MyApplyStatusConstants.unPass,
        MyApplyStatusConstants.pass
    )
    /**
     * Sent with every page request; a new value only changes the rows shown after the refresh that
     * the spinner triggers clears and reloads the list.
     */
    private var applyStatus: String = MyApplyStatusConstants.all
    /**
     * Assigned in initApplyRecyclerView; touching it earlier throws because it is lateinit.
     */
    internal lateinit var applyRecyclerViewAdapter: MyApplyAdapter
    /**
     * Changed in place (addAll, clear, removeAt) and then followed by notifyDataSetChanged on the
     * adapter, which was built from this instance.
     */
    internal var myApplies: ArrayList<MyApplyModel> = arrayListOf()
    /**
     * Page number starting at 1: refresh resets it to 1, load-more adds 1, and a failed load-more
     * takes 1 back off.
     */
    private var pageIndex = 1
    /**
     * Held so that opening a new audit result dialog first dismisses any one still showing.
     */
    private var auditDialog: AlertDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_my_apply

    override fun initTitleBar() {

    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.my_apply)
        val applyStatusSpinner = findViewById<AppCompatSpinner>(R.id.myApplyStatusSpinner)
        applyStatusSpinner.onItemSelectedListener = object :AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // For example, position 2 selects MyApplyStatusConstants.unPass, and autoRefresh
                // then runs the refresh listener, which reloads from page 1 with that filter.
                applyStatus = applyStatusArray[position]
                findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).autoRefresh()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        initApplyRecyclerView()
        initRefreshLayout()
    }

    override fun initSubView() {

    }

    private fun initApplyRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // One listener serves every row; the clicked view's id picks the action and position
        // indexes into myApplies.
        applyRecyclerViewAdapter = MyApplyAdapter(myApplies, object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (view != null) {
                    when (view.id) {
                        R.id.itemMyApplyInfoApplyButton -> {
                            applyCourse(myApplies[position].applyId, position)
                        }
                        R.id.itemMyApplyInfoAuditButton -> {
                            val appCompatButton = view as AppCompatButton
                            // The same button does two jobs: when its text equals the audit_result
                            // string it shows the result, otherwise it starts a withdrawal.
                            if (appCompatButton.text == getText(R.string.audit_result)) {
                                // Only pass and unPass open a dialog; any other status does
                                // nothing.
                                when(myApplies[position].auditStatus) {
                                    MyApplyStatusConstants.pass-> {
                                        showAuditResultDialog(
                                            getString(R.string.audit_pass),
                                            myApplies[position].date,
                                            myApplies[position].desc
                                        )
                                    }
                                    MyApplyStatusConstants.unPass-> {
                                        showAuditResultDialog(
                                            getString(R.string.audit_not_pass),
                                            myApplies[position].date,
                                            myApplies[position].desc
                                        )
                                    }
                                }

                            } else {
                                undoneCourseApplication(myApplies[position].applyId, position)
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
        })
        val myApplyRecyclerView = findViewById<RecyclerView>(R.id.myApplyRecyclerView)
        myApplyRecyclerView.adapter = applyRecyclerViewAdapter
        myApplyRecyclerView.layoutManager = linearLayoutManager
    }

    private fun showCompletePersonalInfoDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.tips)
            .setMessage(R.string.your_personal_info_is_not_complete)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog?.dismiss()
            }
            .show()
    }

    private fun showWaitPatientlyDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.tips)
            .setMessage(R.string.thanks_for_apply_course)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog?.dismiss()
            }
            .show()
    }

    /**
     * On success the row is marked as waiting audit locally without reloading the page. On
     * failure, code 2 also shows the incomplete personal info dialog, and the server message is
     * shown as a toast in every failure case.
     */
    private fun applyCourse(courseId: String, position: Int) {
        ApiMyApply.requestApplyCourse(courseId, {
            myApplies[position].auditStatus = MyApplyStatusConstants.waiteAudit
            applyRecyclerViewAdapter.notifyDataSetChanged()
            showWaitPatientlyDialog()
        }, {code, msg ->
            // code 2: personal info is not complete
            if (code == 2) {
                showCompletePersonalInfoDialog()
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Confirm sits on the negative button and cancel on the positive one. The request is only sent
     * after the user confirms.
     */
    private fun showUndoneDialog(courseId: String, position: Int) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.tips)
            .setMessage(R.string.are_you_sure_undone_application)
            .setNegativeButton(R.string.confirm) { dialog, _ ->
                dialog?.dismiss()
                ApiMyApply.requestUnDoneCourseApplication(courseId, {
                    myApplies[position].auditStatus = MyApplyStatusConstants.undone
                    // The position captured when the row was clicked is removed from the list once
                    // the server accepts the withdrawal.
                    myApplies.removeAt(position)
                    applyRecyclerViewAdapter.notifyDataSetChanged()
                    // Removing the last row switches to the empty image, just as an empty first
                    // page does in loadMyApplies.
                    if (myApplies.isEmpty()) {
                        val myApplyEmptyDataImageView = findViewById<ImageView>(R.id.myApplyEmptyDataImageView)
                        myApplyEmptyDataImageView.visibility = View.VISIBLE
                        val myApplyRecyclerView = findViewById<RecyclerView>(R.id.myApplyRecyclerView)
                        myApplyRecyclerView.visibility = View.INVISIBLE
                    }
                }, {_, msg ->
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                })
            }
            .setPositiveButton(R.string.cancel) { dialog, _ ->
                dialog?.dismiss()
            }
            .show()
    }

    private fun undoneCourseApplication(courseId: String, position: Int) {
        showUndoneDialog(courseId, position)
    }

    /**
     * Fills a custom layout with the result text, the date and the description, then shows it with
     * a single OK button.
     */
    private fun showAuditResultDialog(result: String, dateStr: String, description: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.audit_result_dialog, null)
        val auditResultView = view.findViewById<TextView>(R.id.auditResult)
        val auditDateView = view.findViewById<TextView>(R.id.auditDate)
        val auditDescriptionView = view.findViewById<TextView>(R.id.auditDescription)
        auditResultView.text = result
        auditDateView.text = dateStr
        auditDescriptionView.text = description
        // Closing the previous dialog means at most one audit result dialog is open at a time.
        auditDialog?.dismiss()
        auditDialog = AlertDialog.Builder(this)
            .setView(view)
            .setNegativeButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Asks for pageIndex with 20 rows per page under the current applyStatus. A non-empty page
     * ends both the refresh and load-more animations and is appended. An empty page marks that
     * there is no more data.
     */
    private fun loadMyApplies() {
        ApiMyApply.requestMyApplies(applyStatus, pageIndex, 20, { dataList ->
            if (dataList.isNotEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).finishLoadMore()
                val myApplyEmptyDataImageView = findViewById<ImageView>(R.id.myApplyEmptyDataImageView)
                myApplyEmptyDataImageView.visibility = View.INVISIBLE
                val myApplyRecyclerView = findViewById<RecyclerView>(R.id.myApplyRecyclerView)
                myApplyRecyclerView.visibility = View.VISIBLE
                myApplies.addAll(dataList)
                applyRecyclerViewAdapter.notifyDataSetChanged()
            } else {
                findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).finishRefreshWithNoMoreData()
                findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).finishLoadMoreWithNoMoreData()
                // An empty page only shows the empty image when nothing was loaded before, so an
                // empty later page keeps the rows already listed.
                if (myApplies.isEmpty()) {
                    val myApplyEmptyDataImageView = findViewById<ImageView>(R.id.myApplyEmptyDataImageView)
                    myApplyEmptyDataImageView.visibility = View.VISIBLE
                    val myApplyRecyclerView = findViewById<RecyclerView>(R.id.myApplyRecyclerView)
                    myApplyRecyclerView.visibility = View.INVISIBLE
                }
            }
        }, { _, msg ->
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            // Undoes the increment made by load-more so the next attempt asks for the same page
            // again. For example, a failed request for page 3 sets pageIndex back to 2, and the
            // next load-more asks for 3 again.
            val myApplyRefreshLayout = findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout)
            if (myApplyRefreshLayout.state == RefreshState.Loading) {
                pageIndex -= 1
            }
            // Passing false ends whichever animation is running and marks it as failed.
            myApplyRefreshLayout.finishRefresh(false)
            myApplyRefreshLayout.finishLoadMore(false)
            if (myApplies.isEmpty()) {
                val myApplyEmptyDataImageView = findViewById<ImageView>(R.id.myApplyEmptyDataImageView)
                myApplyEmptyDataImageView.visibility = View.VISIBLE
                val myApplyRecyclerView = findViewById<RecyclerView>(R.id.myApplyRecyclerView)
                myApplyRecyclerView.visibility = View.INVISIBLE
            }
        })
    }

    private fun initRefreshLayout() {
        // The list is cleared and the adapter told before the request, so old rows never appear
        // mixed with the new filter's results.
        findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).setOnRefreshListener {
            pageIndex = 1
            if (myApplies.isNotEmpty()) myApplies.clear()
            applyRecyclerViewAdapter.notifyDataSetChanged()
            loadMyApplies()
        }
        findViewById<SmartRefreshLayout>(R.id.myApplyRefreshLayout).setOnLoadMoreListener {
            // Appends the next page; if it fails, the failure branch of loadMyApplies rolls this
            // increment back.
            pageIndex += 1
            loadMyApplies()
        }
    }

}
