/*
 * Binds a fixed list of status entries with no click handling; each row shows an info's content as
 * its label and its drawable id as its icon.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class AnswerCardStatusAdapter(
    private val infoList: List<AnswerCardGroupShowInfo>
) : RecyclerView.Adapter<AnswerCardStatusViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCardStatusViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AnswerCardStatusViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: AnswerCardStatusViewHolder, position: Int) {
        val info = infoList[position]
        holder.statusView.text = info.content
        // Here bgDrawableId is the image source, not a background, and 0 leaves the icon empty.
        holder.imageView.setImageResource(info.bgDrawableId)
    }

    override fun getItemCount(): Int = infoList.size
}
