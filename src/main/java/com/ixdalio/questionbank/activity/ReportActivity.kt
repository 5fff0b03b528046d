/*
 * Shows an evaluation report and a leaderboard for the subject id stored in preferences, plus a
 * banner ad, share action and page analytics. init fetches the report first, and only a successful
 * report triggers the leaderboard request for the current ranking type. The All, Month and Week
 * buttons and pull-to-refresh re-run these requests. Leaderboard results go through showOrHide,
 * which picks visible sections by list size, then doListShow, which fills the user row, up to
 * three leader slots and the shared rankList behind the adapter.
 */
package com.ixdalio.questionbank.activity

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.questionbank.utils.ShareUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.LeaderboardModel
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_report.*
import kotlinx.android.synthetic.main.item_leaderboard_list.view.*

class ReportActivity : BaseActivity() {

	private var leadAdapter: LeaderBoardAdapter? = null

	private var subjectId = ""

	private val rankList = ArrayList<LeaderboardModel>()

	private val ads = ArrayList<AdModel>()

	// The initial value is stored directly without running the setter, so the buttons are not
	// touched before the views exist. Each later assignment checks exactly one of the three
	// buttons.
	private var type: Ranking = Ranking.All
		set(value) {
			field = value
			when (value) {

				Ranking.All -> {
					all.isChecked = true
					month.isChecked = false
					week.isChecked = false
				}
				Ranking.Month -> {
					all.isChecked = false
					month.isChecked = true
					week.isChecked = false
				}
				Ranking.Week -> {
					all.isChecked = false
					month.isChecked = false
					week.isChecked = true
				}
				else -> {

				}
			}
		}

	override fun getLayoutResId() = R.layout.activity_report

	// The spinner is turned on before the first request so that either callback in
	// getEvaluationReport can switch it off.
	override fun init() {

		subjectId = PreferenceUtil(this).getSubjectId()

		// The adapter keeps a reference to rankList, so that list must be changed in place and
		// never replaced.
		leadAdapter = LeaderBoardAdapter(rankList)
		leader_list_view.layoutManager = LinearLayoutManager(this)
		leader_list_view.adapter = leadAdapter
		// Turning off nested scrolling lets the enclosing scroll view scroll this list along with
		// the rest of the report.
		leader_list_view.isNestedScrollingEnabled = false
		report_refresh_layout.isRefreshing = true
		report_refresh_layout.setOnRefreshListener {
			getEvaluationReport(subjectId)
		}
		getEvaluationReport(subjectId)
		all.setOnClickListener {
			type = Ranking.All
			getLeaderBoard(subjectId, type)
		}
		month.setOnClickListener {
			type = Ranking.Month
			getLeaderBoard(subjectId, type)
		}
		week.setOnClickListener {
			type = Ranking.Week
			getLeaderBoard(subjectId, type)
		}
		BannerUtils.getAdsData(
			BannerUtils.AdLocation.QbEvaluation,
			PreferenceUtil(this).getCategoryId(),
			subjectId,
			ads,
			report_ad
		)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.share_menu, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Returning true consumes the share item so the superclass does not handle it as well.
		if (item.itemId == R.id.share_bar) {
			ShareUtil.checkPermissionForShare(this, subjectId)
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	private fun getEvaluationReport(subjectId: String) {

		// The spinner is stopped on both success and failure. The leaderboard is requested only
		// after a report arrives, so a failed report also leaves the ranking unchanged.
		ApiQuestionBank.getReport(subjectId, {

			if (report_refresh_layout.isRefreshing) {

				report_refresh_layout.isRefreshing = false
			}
			showDataOrNot(nested_scroll_view, no_data_tips, true, "")
			score.text = it.score.toString()
			progress_score.progress = it.score.toFloat()
			beat_rate.text = getString(R.string.beat_rate_tip, it.beatRate)
			answer_count.text = it.answeredCount.toString()
			right_rate.text = it.rightRate
			time.text = it.time
			days.text = it.days.toString()
			suggest.text = it.suggest
			getLeaderBoard(subjectId, type)
		}, { _, _ ->

			if (report_refresh_layout.isRefreshing) {

				report_refresh_layout.isRefreshing = false
			}
			showDataOrNot(nested_scroll_view, no_data_tips, false, getString(R.string.network_tip))
		})

	}

	// The last entry is the current user, so n entries hold n-1 leaders. With fewer than 2 only
	// the no-data tip shows; 2, 3 and 4 entries reveal one, two and three leader slots; more than
	// 4 also reveals the list, its tip and the divider.
	private fun showOrHide(list: List<LeaderboardModel>) {
		rank_no_data.visibility = if (list.size < 2) View.VISIBLE else View.GONE
		lead_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
		ranking_list_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
		user_layout.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
		lead1.visibility = if (list.size >= 2) View.VISIBLE else View.GONE
		lead2.visibility = if (list.size >= 3) View.VISIBLE else View.GONE
		lead3.visibility = if (list.size >= 4) View.VISIBLE else View.GONE
		leader_list_view.visibility = if (list.size > 4) View.VISIBLE else View.GONE
		tip.visibility = if (list.size > 4) View.VISIBLE else View.GONE
		line.visibility = if (list.size <= 4) View.GONE else View.VISIBLE
	}

	// Expects a non-empty list. With 6 entries, indices 0 to 2 fill the leader slots, subList(3,
	// 5) puts indices 3 and 4 in the list, and index 5 is the user.
	private fun doListShow(list: List<LeaderboardModel>) {

		// The last entry is the current user, the first three are the leaders
		val user = list[list.size - 1]
		user_score.text = user.score
		user_ranking.text = user.ranking
		user_nick_name.text = user.user?.nickName
		BaseImage.showImage(user.user?.avatarUrl, user_avatar)
		val lead1 = if (list.size >= 2) list[0] else null
		val lead2 = if (list.size >= 3) list[1] else null
		val lead3 = if (list.size >= 4) list[2] else null
		lead1?.let {

			BaseImage.showImage(it.user?.avatarUrl, lead_avatar1)
			name1.text = it.user?.nickName
			user_score1.text = it.score
		}
		lead2?.let {

			BaseImage.showImage(it.user?.avatarUrl, lead_avatar2)
			name2.text = it.user?.nickName
			user_score2.text = it.score
		}
		lead3?.let {

			BaseImage.showImage(it.user?.avatarUrl, lead_avatar3)
			name3.text = it.user?.nickName
			user_score3.text = it.score
		}

		// When there are 4 or fewer entries, rankList keeps its old rows, but showOrHide has
		// already hidden the list view.
		if (list.size > 4) {
			rankList.clear()
			rankList.addAll(list.subList(3, list.size - 1))
			leadAdapter?.notifyDataSetChanged()
		}
	}

	private fun getLeaderBoard(subjectId: String, type: Ranking) {

		ApiQuestionBank.getLeaderboard(subjectId, type.value, {

			showOrHide(it)
			if (it.isNotEmpty()) {
				doListShow(it)
			}
		}, { _, _ ->
			showOrHide(ArrayList<LeaderboardModel>())

		})
	}

	override fun onDestroy() {
		super.onDestroy()
		// Releases the ad view that BannerUtils.getAdsData filled in init.
		report_ad.destroy()
	}

	override fun onResume() {
		super.onResume()
		// The same page name is passed here and in onPause so the start and end events pair up.
		MobclickAgent.onPageStart("题库评估报告页")
	}

	override fun onPause() {
		super.onPause()
		MobclickAgent.onPageEnd("题库评估报告页")
	}

	class LeaderBoardAdapter(private val list: List<LeaderboardModel>) :
		RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder>() {

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.item_leaderboard_list, parent, false)
		)

		override fun getItemCount() = list.size

		override fun onBindViewHolder(holder: ViewHolder, position: Int) {

			val model = list[position]
			holder.itemView.run {
				// The ranking is formatted through a string resource rather than shown raw.
				ranking.text = context.getString(R.string.num_tip, model.ranking)
				nick_name.text = model.user?.nickName
				score.text = model.score
			}
		}

		inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// Forwards the result to ShareUtil so a share that checkPermissionForShare started can
		// continue once the permission is answered.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		ShareUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}
}
