/*
 * Binds SubjectListModel names into checkable grid cells and tracks which cell is checked. A cell
 * is checked when its id equals subjectId or its position equals selectedPosition. A click reports
 * the position, moves selectedPosition, clears subjectId and rebinds every row, so only the
 * clicked cell stays checked.
 */
package com.ixdalio.questionbank.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.SubjectListModel

class SubjectListAdapter(private val datas: ArrayList<SubjectListModel>,subjectId: String = "", private val listener: (Int) -> Unit) :
        RecyclerView.Adapter<SubjectListAdapter.MViewHolder>(){
    internal var subjectId = subjectId
    /**
     * Stays -1 until the first click, so at first only the subjectId match can check a cell.
     */
    internal var selectedPosition = -1
    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.itemView.findViewById<CheckedTextView>(R.id.category_name).text =  datas[position].name
        // With subjectId "b", the item whose id is "b" starts checked; after a tap at position 0,
        // subjectId is cleared and only position 0 is checked.
        holder.itemView.findViewById<CheckedTextView>(R.id.category_name).isChecked = subjectId == datas[position].id || selectedPosition == position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subject_list_category, parent, false)
        return MViewHolder(view,listener,this)
    }


    override fun getItemCount(): Int {
        return datas.size
    }

    inner class MViewHolder(itemView: View, listener: ((Int) -> Unit), adapter: SubjectListAdapter) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The listener runs before the selection is updated.
                listener(this.layoutPosition)
                adapter.selectedPosition = this.layoutPosition
                // Clearing the initial id keeps the preselected cell from staying checked next to
                // the new one.
                subjectId = ""
                adapter.notifyDataSetChanged()
            }
        }
    }
}
