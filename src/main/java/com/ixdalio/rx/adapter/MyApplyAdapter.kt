/*
 * Shows the user's applications, each row with an image, a title, an audit status badge and two
 * buttons, styled by the entry's auditStatus. Each holder looks up its views once at creation. It
 * routes clicks on both buttons into a single AdapterView.OnItemClickListener, passing the clicked
 * button's view id so the receiver can tell the buttons apart. onBindViewHolder sets the image and
 * title for every entry. It chooses the badge text, badge background and button visibility per
 * status.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.constants.MyApplyStatusConstants
import com.ixdalio.rx.network.apply.MyApplyModel
import com.longsichao.app.rx.base.image.BaseImage

class MyApplyAdapter(
    private var data : ArrayList<MyApplyModel>?,
    private val onItemClickListener : AdapterView.OnItemClickListener
) : RecyclerView.Adapter<MyApplyAdapter.MyApplyViewHolder>() {

    /**
     * A plain nested class, so it receives the listener through its constructor instead of reading
     * it from the adapter.
     */
    class MyApplyViewHolder(
        itemView: View,
        private val onItemClickListener : AdapterView.OnItemClickListener
    ) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        val itemMyApplyImage = itemView.findViewById<ImageView>(R.id.itemMyApplyImage)
        val itemMyApplyAuditStatus = itemView.findViewById<TextView>(R.id.itemMyApplyAuditStatus)
        val itemMyApplyInfoTitle = itemView.findViewById<TextView>(R.id.itemMyApplyInfoTitle)
        val itemMyApplyInfoAuditButton = itemView.findViewById<AppCompatButton>(R.id.itemMyApplyInfoAuditButton)
        val itemMyApplyInfoApplyButton = itemView.findViewById<AppCompatButton>(R.id.itemMyApplyInfoApplyButton)

        init {
            itemMyApplyInfoAuditButton.setOnClickListener(this)
            itemMyApplyInfoApplyButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v != null) {
                // The AdapterView argument is null. The receiver gets the button view, the row's
                // layout position and the button's id widened to Long; a tap on the apply button,
                // for example, carries R.id.itemMyApplyInfoApplyButton as the id.
                onItemClickListener.onItemClick(null,v,layoutPosition,v.id.toLong())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyApplyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_apply,parent,false)
        return MyApplyViewHolder(itemView,onItemClickListener)
    }

    override fun onBindViewHolder(holder: MyApplyViewHolder, position: Int) {
        // A null entry leaves the row unbound, though a null list already makes getItemCount
        // return 0.
        val model : MyApplyModel? = data?.get(position)
        model?.let {
            BaseImage.showImage(it.image,holder.itemMyApplyImage)

            // Holders are reused, so each branch sets the visibility of both buttons and the badge
            // again. A status that matches no branch keeps whatever a previous row left, and so
            // does the badge text and background in branches that only hide it.
            when(it.auditStatus) {
                MyApplyStatusConstants.pass -> {
                    holder.itemMyApplyInfoAuditButton.visibility = View.VISIBLE
                    // INVISIBLE hides the apply button but keeps its space in the layout.
                    holder.itemMyApplyInfoApplyButton.visibility = View.INVISIBLE
                    holder.itemMyApplyInfoAuditButton.text = holder.itemView.context.getText(R.string.audit_result)

                    holder.itemMyApplyAuditStatus.visibility = View.VISIBLE
                    holder.itemMyApplyAuditStatus.text = holder.itemView.context.getText(R.string.pass)
                    holder.itemMyApplyAuditStatus.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.rectangle_green)
                }

                // Both buttons are shown, and the badge shows un_pass on the red background.
                MyApplyStatusConstants.unPass -> {
                    holder.itemMyApplyInfoAuditButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoApplyButton.visibility = View.VISIBLE
                    holder.itemMyApplyAuditStatus.visibility = View.VISIBLE

                    holder.itemMyApplyInfoAuditButton.text = holder.itemView.context.getText(R.string.audit_result)
                    holder.itemMyApplyAuditStatus.text = holder.itemView.context.getText(R.string.un_pass)
                    holder.itemMyApplyAuditStatus.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.rectangle_red)
                }

                // This branch and the undone branch set the same views identically: both buttons
                // shown and the badge hidden.
                MyApplyStatusConstants.unAplyment -> {
                    holder.itemMyApplyInfoAuditButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoApplyButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoAuditButton.text = holder.itemView.context.getText(R.string.audit_result)
                    holder.itemMyApplyAuditStatus.visibility = View.INVISIBLE
                }

                // Only this status relabels the audit button, using un_done_apply instead of
                // audit_result, and it pairs that label with the yellow wait_for_audit badge.
                MyApplyStatusConstants.waiteAudit -> {
                    holder.itemMyApplyInfoAuditButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoApplyButton.visibility = View.INVISIBLE
                    holder.itemMyApplyInfoAuditButton.text = holder.itemView.context.getText(R.string.un_done_apply)

                    holder.itemMyApplyAuditStatus.visibility = View.VISIBLE
                    holder.itemMyApplyAuditStatus.text = holder.itemView.context.getText(R.string.wait_for_audit)
                    holder.itemMyApplyAuditStatus.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.rectangle_yellow)
                }

                MyApplyStatusConstants.undone -> {
                    holder.itemMyApplyInfoAuditButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoApplyButton.visibility = View.VISIBLE
                    holder.itemMyApplyInfoAuditButton.text = holder.itemView.context.getText(R.string.audit_result)
                    holder.itemMyApplyAuditStatus.visibility = View.INVISIBLE
                }
            }

            // The title is set after the when block, so it applies to every status, including one
            // that matches no branch.
            holder.itemMyApplyInfoTitle.text = it.title
        }
    }

    override fun getItemCount(): Int {
        // Both a null list and an empty list give 0 rows.
        return if(data.isNullOrEmpty()) 0 else data!!.size
    }
}
