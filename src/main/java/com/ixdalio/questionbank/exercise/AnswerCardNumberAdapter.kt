/*
 * Supplies question-number cells to a list: each bound cell shows one info's content, background
 * and color. A tap converts that content back to an Int and passes it to the callback, reading
 * infoList at tap time through the holder's current position.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class AnswerCardNumberAdapter(
    private val infoList: List<AnswerCardGroupShowInfo>,
    private val onNumberClick: (number: Int) -> Unit
) : RecyclerView.Adapter<AnswerCardNumberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerCardNumberViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Taps reported as NO_POSITION are ignored; content that is not an integer string makes
        // toInt throw.
        return AnswerCardNumberViewHolder(inflater, parent) {
            // The item's content is the question number shown on the card
            if (it != RecyclerView.NO_POSITION) onNumberClick(infoList[it].content.toInt())
        }
    }

    override fun onBindViewHolder(holder: AnswerCardNumberViewHolder, position: Int) {
        holder.numberView.run {
            val info = infoList[position]
            text = info.content
            // With the default bgDrawableId of 0, this clears any background.
            setBackgroundResource(info.bgDrawableId)
            setTextColor(info.contentColor)
        }
    }

    override fun getItemCount(): Int = infoList.size
}
