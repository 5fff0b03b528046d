/*
 * Shows a paged, pull-to-refresh list of job types and returns the tapped one to the caller. The
 * page index starts at 1. Refresh resets it and clears the list, while load-more increments it.
 * Each load asks for pageSize rows at the current index and appends any rows returned. A failed
 * request steps the index back, so the next load-more asks for the same page again. Tapping a row
 * puts its id under JOB_TYPE in the result intent, sets result code JOB_TYPE_CODE and finishes.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.JobTypeAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.JobTypeModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class JobTypeActivity : BaseActivity() {
	companion object {
		const val JOB_TYPE = "JOB_TYPE"
		const val JOB_TYPE_CODE = 512
	}

	/**
	 * Collects rows from every page loaded so far; the click handler looks rows up here by adapter
	 * position.
	 */
	private var jobTypeS: MutableList<JobTypeModel.JobType> = ArrayList()
	private lateinit var jtAdapter: JobTypeAdapter
	private var jobTypeId: String = ""
	/**
	 * 1-based page number sent with each request; it only changes through the refresh, load-more
	 * and failure paths.
	 */
	private var index: Int = 1
	private var pageSize: Int = 20

	override fun initTitleBar() {
		val titleTextView: TextView? = findViewById(R.id.common_title_tv)
		titleTextView!!.text = getText(R.string.select_job_type)
	}

	override fun initSubView() {

		initJobTypeSwipeLayout()
		initJobTypeListView()
	}

	private fun initJobTypeSwipeLayout() {

		val swipeRefreshLayout = findViewById<SmartRefreshLayout>(R.id.jobTypeRefreshLayout)
		// Because the list is cleared before the request, it stays empty until the first page
		// arrives.
		swipeRefreshLayout.setOnRefreshListener {
			index = 1
			jobTypeS.clear()
			jtAdapter.notifyDataSetChanged()
			loadJobTypes()
		}
		swipeRefreshLayout.setOnLoadMoreListener {
			index++
			loadJobTypes()
		}
	}

	private fun initJobTypeListView() {
		val linearLayoutManager = LinearLayoutManager(context)
		linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
		jtAdapter = JobTypeAdapter(jobTypeS)
		jtAdapter.onItemClickListener = object : JobTypeAdapter.OnItemClickListener {
			override fun onItemClick(view: View?, position: Int) {
				// NO_POSITION is reported for a row no longer bound to the adapter, so such clicks
				// are ignored.
				if (position == RecyclerView.NO_POSITION) return
				val jobType = jobTypeS[position]
				jobTypeId = jobType.id
				val intent = Intent()
				intent.putExtra(JOB_TYPE, jobTypeId)
				// The result code is JOB_TYPE_CODE (512) rather than a standard result, so callers
				// must compare against it.
				setResult(JOB_TYPE_CODE, intent)
				finish()
			}

		}
		val
				recyclerView = findViewById<RecyclerView>(R.id.jobTypeRefreshRecyclerView)
		recyclerView.adapter = jtAdapter
		recyclerView.layoutManager = linearLayoutManager
		jtAdapter.notifyDataSetChanged()
	}

	override fun initData() {
		loadJobTypes()

	}

	private fun loadJobTypes() {
		ApiUser.requestJobType(index, pageSize,
			object : Network.OnResponseModelListener<JobTypeModel> {
				override fun onFailure(status: Int, message: String) {

					val swipeRefreshLayout = findViewById<SmartRefreshLayout>(R.id.jobTypeRefreshLayout)
					// Undoes the load-more increment. For example, a failed page 3 leaves index at
					// 2, and a failed first page stays at 1.
					if (index > 1) index--
					swipeRefreshLayout.finishRefresh()
					swipeRefreshLayout.finishLoadMore()
					Toast.makeText(this@JobTypeActivity, message, Toast.LENGTH_LONG).show()
				}

				override fun onError(message: String) {
					// Same rollback as onFailure, so both error paths leave the index pointing at
					// the last page that loaded.
					if (index > 1) index--
					val swipeRefreshLayout = findViewById<SmartRefreshLayout>(R.id.jobTypeRefreshLayout)
					swipeRefreshLayout.finishRefresh()
					swipeRefreshLayout.finishLoadMore()
					Toast.makeText(this@JobTypeActivity, message, Toast.LENGTH_LONG).show()
				}

				override fun onSuccess(model: JobTypeModel?) {
					if (model != null) {
						val jobTypePage: JobTypeModel.JobTypeModelWrapper = model.data
						val jobTypeArrayList: List<JobTypeModel.JobType> = jobTypePage.rows
						// Stop the indicators even when the page is empty
						val swipeRefreshLayout = findViewById<SmartRefreshLayout>(R.id.jobTypeRefreshLayout)
						swipeRefreshLayout.finishRefresh()
						swipeRefreshLayout.finishLoadMore()
						// Rows are appended after the existing ones. After a refresh the list was
						// already cleared, so page 1 starts fresh.
						if (jobTypeArrayList.size > 0) {
							jobTypeS.addAll(jobTypeArrayList)
							jtAdapter.notifyDataSetChanged()
						}
					}
				}
			})
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_job_type
	}
}
