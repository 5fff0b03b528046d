/*
 * Inflates one status row and keeps its icon and label views for the status adapter to fill on
 * each bind; the holder itself sets no content and adds no listeners.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

internal class AnswerCardStatusViewHolder (inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.item_answer_card_question_status,
            parent,
            false
        )
    ) {
    internal val imageView: ImageView = itemView.findViewById(R.id.item_question_image)
    internal val statusView: TextView = itemView.findViewById(R.id.item_question_status)
}
