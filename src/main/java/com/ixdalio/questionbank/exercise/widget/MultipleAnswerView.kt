/*
 * Keeps a multiple-choice selection as a string of option codes and reports it after each tap.
 * showUserAnswer seeds the string from an earlier answer with the commas removed. Each item tap
 * toggles one code, restyles its code badge and passes the updated string to onAnswerDone.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.R

/**
 * 多选题答案视图
 */
class MultipleAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsChoiceAnswerView(context, attrs, defStyleAttr) {
    /**
     * Receives the sorted string of selected codes after each selection or deselection.
     */
    override var onAnswerDone: ((String) -> Unit) = {}
    private var userAnswer: String = ""

    /** An answer shown from earlier is where the next tap starts from. */
    override fun showUserAnswer(userAnswer: String) {
        super.showUserAnswer(userAnswer)
        // A stored "A,C" becomes "AC", the same form that taps build.
        this.userAnswer = userAnswer.replace(",", "")
    }

    override fun setItemClick(itemView: View) {
        itemView.setOnClickListener {
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            // A tap on a code that is already present deselects it, so tapping A on "AC" leaves
            // "C". Deselecting every code reports an empty string.
            if (userAnswer.contains(code)) {
                it.findViewById<TextView>(R.id.view_item_code)
                    .setBackgroundResource(R.drawable.bg_exercise_choice_item_sign)
                it.findViewById<TextView>(R.id.view_item_code).setTextColor(Color.BLACK)
                userAnswer = userAnswer.replace(code, "")
                onAnswerDone.invoke(userAnswer)
            } else {
                it.findViewById<TextView>(R.id.view_item_code)
                    .setBackgroundResource(R.drawable.bg_exercise_choice_item_sign_selected)
                it.findViewById<TextView>(R.id.view_item_code).setTextColor(Color.WHITE)
                userAnswer += code
                // Codes are kept in character order, so "AC" plus B gives "ACB", which is sorted
                // to "ABC". A single code needs no sort.
                if (userAnswer.length > 1) {
                    val charArray: CharArray = userAnswer.toCharArray()
                    charArray.sort()
                    userAnswer = String(charArray)
                }
                onAnswerDone.invoke(userAnswer)
            }
        }
    }
}
