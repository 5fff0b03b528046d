/*
 * Fills each row of item_exam_list from an ExamEntity. The row shows the name, an optional reason
 * tip, the score, a pass marker, the deadline, the duration, the pass score and the remaining
 * retests. The entity's status then decides whether the start button is shown and whether it is
 * enabled. A click reads the login name, checks the network and installs an ExamKit network config
 * that carries that name. It then opens the exam activity with the entity's id and duration. The
 * config must be set before the activity opens.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import android.widget.Toast
import com.ixdalio.examkit.ExamKit
import com.ixdalio.examkit.net.Network
import com.ixdalio.examkit.net.NetworkConfig
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.entities.ExamEntity
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import kotlinx.android.synthetic.main.item_exam_list.view.*

class ExamAdapter(private val examList: ArrayList<ExamEntity>)
    : BaseAdapter<ExamEntity>(examList, null) {
    override fun getLayoutResId(): Int {
        return R.layout.item_exam_list
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entity = examList[position]
        holder.itemView.exam_name.text = entity.name
        // Rows are recycled, so both branches set the tip's visibility; otherwise a tip from an
        // earlier entity could stay visible.
        if(entity.reason != null) {
            holder.itemView.exam_tip.setVisibility(View.VISIBLE)
            holder.itemView.exam_tip.text = holder.itemView.context.getString(R.string.exam_tip, entity.reason)
        } else {
            holder.itemView.exam_tip.setVisibility(View.GONE)
        }
        holder.itemView.score.text = holder.itemView.context.getString(R.string.score, entity.score)

        // Only 0 and 1 change pass_tip: 0 hides it and 1 shows it.
        when(entity.pass_status){
            0 -> holder.itemView.pass_tip.setVisibility(View.GONE)
            1 -> holder.itemView.pass_tip.setVisibility(View.VISIBLE)
        }
        // The button starts hidden here, and the status switch below sets its final state.
        holder.itemView.to_exam.setVisibility(View.GONE)
        holder.itemView.finish_time.text = holder.itemView.context.getString(R.string.finish_time, entity.open_till)
        holder.itemView.duration.text = holder.itemView.context.getString(R.string.duration_exam, entity.duration)
        holder.itemView.pass_score.text = holder.itemView.context.getString(R.string.pass_score, entity.pass_scores)
        // -1 means the number of retests is not limited
        if (entity.retest_remains == -1 ) {
            holder.itemView.residue_exams.text ="不限次数"
        } else {
            holder.itemView.residue_exams.text = holder.itemView.context.getString(R.string.remains, entity.retest_remains)
        }
        // Status 0 or 1 gives a clickable button. Status 2 shows it greyed out and disabled. Any
        // other value, for example 3, hides it.
        when(entity.status) {
            0,1 -> {
                holder.itemView.to_exam.setVisibility(View.VISIBLE)
                holder.itemView.to_exam.setEnabled(true)
                holder.itemView.to_exam.setBackgroundResource(R.drawable.rectangle_button)
            }
            2 -> {
                holder.itemView.to_exam.setVisibility(View.VISIBLE)
                holder.itemView.to_exam.setEnabled(false)
                holder.itemView.to_exam.setBackgroundResource(R.drawable.dark_gray_rectangle)
            }
            else -> holder.itemView.to_exam.setVisibility(View.GONE)
        }
        // A new listener is set on each bind and replaces the one left by the row's earlier
        // entity; it captures this position's entity.
        holder.itemView.to_exam.setOnClickListener {
            val loginName = PlanModuleKotlin().getLoginName()
            // A blank name, whether empty or only whitespace, shows a toast and does not open the
            // exam.
            if (loginName.isBlank()){
                ToastUtils.showToast(holder.itemView.context, "用户信息为空.")
            } else {
                if (NetUtil.isNetworkAvailable(holder.itemView.context)) {
                    // initExam runs first so that ExamKit's Network holds this login name before
                    // the exam activity starts.
                    initExam(loginName = loginName)
                    ExamKit.openExamActivity(holder.itemView.context, entity.id, entity.duration)
                } else {
                    Toast.makeText(holder.itemView.context, R.string.exam_online_tips, Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    // Sets a process-wide config, so the latest click's login name replaces any earlier one.
    private fun initExam(loginName: String) {
        Network.setNetworkConfig(object : NetworkConfig{
            // Service creation is handed to the rx Network loader with the URL ExamKit passes in.
            override fun <T> load(service: Class<T>, url: String): T = com.ixdalio.rx.network.Network.load(service, url)

            override fun getBaseUrl(): String = "https://exam.example/"

            override fun getLoginName(): String = loginName

        })
    }
}
