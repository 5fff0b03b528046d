/*
 * Wraps an inflated report top layout in a RecyclerView view holder; it keeps no child view
 * references, so callers reach children through itemView.
 */
package com.ixdalio.questionbank.exercise

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R

internal class AnswerCardGroupForReportViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.item_paper_report_top_layout,
            parent,
            false
        )
    )
