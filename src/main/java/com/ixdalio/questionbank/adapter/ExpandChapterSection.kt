/*
 * Shows one chapter as a collapsible group in a sectioned RecyclerView: a header row for the
 * chapter and, only while expanded, one row per sub-section. Tapping the header of a chapter that
 * has sub-sections flips the expanded flag and asks the shared adapter to redraw, which makes the
 * library ask this section for its item count again. A chapter with no sub-sections calls
 * groupListener instead. Tapping a child row passes that row's position within this section to
 * childListener.
 */
package com.ixdalio.questionbank.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.PaperStatus
import com.ixdalio.rx.network.questionbank.SectionModel

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class ExpandChapterSection(private val chapter: SectionModel, private var sectionAdapter: SectionedRecyclerViewAdapter?) : StatelessSection(SectionParameters.builder().itemResourceId(R.layout.item_child).headerResourceId(R.layout.item_group).build()) {
    /**
     * Called when the header of a chapter without sub-sections is tapped; it defaults to doing
     * nothing, so callers may leave it unset.
     */
    var groupListener: () -> Unit = {}
    /**
     * Receives the tapped child's position within this section (0 for the first sub-section), not
     * its position in the whole list.
     */
    var childListener: (Int) -> Unit = {}
    /**
     * Copied from chapter.list once at construction, so child rows show the list as it was then,
     * while the header checks chapter.list itself.
     */
    private val sections: MutableList<SectionModel> = ArrayList()
    /**
     * Starts collapsed and is flipped only by the header click handler.
     */
    private var expanded = false

    init {
        sections.addAll(chapter.list)
    }

    override fun getContentItemsTotal(): Int {
        // Reporting 0 while collapsed is what hides the children: a chapter with 3 sub-sections
        // adds 1 header row when collapsed and 4 rows when expanded.
        return if (expanded) sections.size else 0
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = holder as ViewHolderItem
        val data = sections[position]
        itemHolder.childNameView.text = data.name
        itemHolder.childNumInfoView.text = data.numberInfo
        itemHolder.isEmphasisView.visibility = if (data.isEmphasis) View.VISIBLE else View.GONE
        itemHolder.childStatusView.visibility = if (data.status == PaperStatus.None) View.GONE else View.VISIBLE
        // Unanswered shows a fixed label rather than its description; None also gets text, but the
        // line above has already hidden the view.
        itemHolder.childStatusView.text = if (data.status == PaperStatus.Unanswered) "继续答题" else data.status.description
        itemHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is captured at bind time; each rebind replaces the listener, so it
                // stays in step after notifyDataSetChanged.
                childListener(position)
            }
        })
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        // The !! throws if the library passes a null view; the header holder below does the same.
        return ViewHolderItem(view!!)
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return ViewHolderHead(view!!)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as ViewHolderHead
        headerHolder.groupNameView.text = this.chapter.name
        headerHolder.groupNumInfoView.text = chapter.numberInfo
        headerHolder.isEmphasisView.visibility = if (this.chapter.isEmphasis) View.VISIBLE else View.GONE
        // A chapter without sub-sections acts as a leaf: it shows a plain chevron and its own
        // status. A chapter with children shows an arrow that matches the expanded state and hides
        // the status.
        if (chapter.list.isEmpty()) {
            headerHolder.imageBtn.setImageResource(R.drawable.ic_chevron)
            headerHolder.groupStatusView.visibility = if (chapter.status == PaperStatus.None) View.GONE else View.VISIBLE
            headerHolder.groupStatusView.text = if (chapter.status == PaperStatus.Unanswered) "继续答题" else chapter.status.description
        } else {
            headerHolder.imageBtn.setImageResource(if (expanded) R.drawable.expand_less else R.drawable.expand_more)
            headerHolder.groupStatusView.visibility = View.GONE
        }
        headerHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A chapter with sections toggles open/closed; an empty one is opened directly
                if (chapter.list.isNotEmpty()) {
                    expanded = !expanded
                    // Redraws every section of the shared adapter so the new item count and arrow
                    // icon take effect; if sectionAdapter is null, the flag still flips but
                    // nothing is redrawn here.
                    sectionAdapter?.notifyDataSetChanged()
                } else {
                    groupListener()
                }
            }
        })
    }

    /**
     * Looks up the header row's views once, so binding does not search the layout again.
     */
    inner class ViewHolderHead(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val groupNameView: TextView = itemView.findViewById(R.id.group_name)
        internal val groupNumInfoView: TextView = itemView.findViewById(R.id.group_number_info)
        internal val isEmphasisView: TextView = itemView.findViewById(R.id.is_emphasis)
        internal val imageBtn: ImageView = itemView.findViewById(R.id.expand_image_btn)
        internal val groupStatusView: TextView = itemView.findViewById(R.id.group_status)
    }

    inner class ViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val childNameView: TextView = itemView.findViewById(R.id.child_name)
        internal val isEmphasisView: TextView = itemView.findViewById(R.id.child_is_emphasis)
        internal val childStatusView: TextView = itemView.findViewById(R.id.status)
        internal val childNumInfoView: TextView = itemView.findViewById(R.id.child_number_info)
    }
}
