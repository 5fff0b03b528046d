/*
 * Inflates a question-group row and caches its four child views once, so binding code can fill
 * both labels and attach adapters to both nested lists.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

internal class AnswerCardGroupViewHolder(
    inflater: LayoutInflater, parent: ViewGroup
) : RecyclerView.ViewHolder(
    inflater.inflate(
        R.layout.item_answer_card_question_group,
        parent,
        false
    )
) {

    /**
     * These are non-null types, so a layout missing any of these ids fails when the holder is
     * built.
     */
    internal val typeView: TextView = itemView.findViewById(R.id.item_question_type)
    internal val countView: TextView = itemView.findViewById(R.id.item_question_count)
    internal val numberListView: RecyclerView = itemView.findViewById(R.id.item_question_number_list)
    internal val statusListView: RecyclerView = itemView.findViewById(R.id.item_question_status_list)
}
