/*
 * Inflates one question-number cell and sets its click listener once, at creation, reporting the
 * holder's position at tap time.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

internal class AnswerCardNumberViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    onItemClick: (position: Int) -> Unit
) : RecyclerView.ViewHolder(
    inflater.inflate(
        R.layout.item_answer_card_question_number,
        parent,
        false
    )
) {

    internal val numberView: TextView = itemView.findViewById(R.id.item_question_number)

    init {
        numberView.setOnClickListener {
            // This can be NO_POSITION when the holder is unbound, so the callback must check it
            // before indexing.
            onItemClick(adapterPosition)
        }
    }
}
