/*
 * Single-choice answer view: a click resets every item from getItemViewList to Normal, marks the
 * clicked item Selected, and passes its code text to onAnswerDone. That callback does nothing
 * until it is assigned.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.ixdalio.questionbank.R

/**
 * 单选问题选择组件
 */
class SingleAnswerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
):AbsChoiceAnswerView(context, attrs, defStyleAttr) {
     override var onAnswerDone: (String) -> Unit = {}
     override fun setItemClick(itemView: View) {
          itemView.setOnClickListener {
               getItemViewList().forEach { item ->
                    updateItemStatus(item, ItemChoiceStatus.Normal)
               }
               updateItemStatus(it, ItemChoiceStatus.Selected)
               // The answer reported is the text of the clicked item's view_item_code child.
               onAnswerDone(it.findViewById<TextView>(R.id.view_item_code).text.toString())
          }
     }
}
