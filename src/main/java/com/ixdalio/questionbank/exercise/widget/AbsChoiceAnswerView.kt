/*
 * Lays out one row per choice and colors each row's code label to show selection or grading.
 * setChoiceList builds the rows and lets subclasses attach click handling. The show methods later
 * restyle every row by checking whether its code text occurs in an answer string. The grading and
 * display variants also remove the click listeners, so rows stop responding. Text size changes are
 * applied to each row's content text.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.ChoiceModel

abstract class AbsChoiceAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbsAnswerView(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Rows in display order. setChoiceList rebuilds this list, and every styling method walks it.
     */
    private val itemViewList = ArrayList<View>()

    protected fun getItemViewList(): ArrayList<View> {
        return itemViewList
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, so the stored size is applied in sp.
     */
    override var updateTextSize: () -> Unit = {
        itemViewList.forEach {
            it.findViewById<TextView>(R.id.view_item_content)?.setTextSize(ExerciseSetting.getTextSize())
        }
    }

    /**
     * Matching is by substring. With answer "AC" and userAnswer "AB", row A becomes Right, B
     * Wrong, C RightUncheck and D Normal.
     */
    fun showRightAnswer(answer: String, userAnswer: String) {
        itemViewList.forEach {
            it.setOnClickListener(null)
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            if (answer.contains(code)) {
                updateItemStatus(it, if (userAnswer.contains(code)) ItemChoiceStatus.Right else ItemChoiceStatus.RightUncheck)
            } else {
                updateItemStatus(it, if (userAnswer.contains(code)) ItemChoiceStatus.Wrong else ItemChoiceStatus.Normal)
            }
        }
    }

    /**
     * Unlike showDisplayUserAnswer, this keeps the click listeners, so the user can still change
     * the selection.
     */
    open fun showUserAnswer(userAnswer: String) {
        itemViewList.forEach {
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            updateItemStatus(it, if (userAnswer.contains(code)) ItemChoiceStatus.Selected else ItemChoiceStatus.Normal)
        }
    }

    fun showDisplayUserAnswer(userAnswer: String) {
        itemViewList.forEach {
            it.setOnClickListener(null)
            val code = it.findViewById<TextView>(R.id.view_item_code).text.toString()
            updateItemStatus(it, if (userAnswer.contains(code)) ItemChoiceStatus.Selected else ItemChoiceStatus.Normal)
        }
    }

    /**
     * The list and the child views are cleared first, so repeated calls replace the rows instead
     * of appending to them.
     */
    fun setChoiceList(list: List<ChoiceModel>) {
        itemViewList.clear()
        removeAllViews()
        orientation = VERTICAL
        list.forEach {
            val item = View.inflate(context, R.layout.view_item_choice, null)
            item.findViewById<TextView>(R.id.view_item_code).text = it.code
            updateItemStatus(item, ItemChoiceStatus.Normal)
            item.findViewById<TextView>(R.id.view_item_content).text = it.content
            val imageView = item.findViewById<QuestionImageView>(R.id.view_image)
            val imageList = it.imageList
            // Blank URLs are dropped. The image view shows only when at least one non-blank URL
            // remains, so a null, empty or all-blank list hides it.
            val imageVisibility = if (imageList != null && imageList.isNotEmpty()) {
                val imageFiltered = imageList.filter { imageUrl ->
                    imageUrl.isNotBlank()
                }
                if (imageFiltered.isNotEmpty()) {
                    imageView.setImageList(imageFiltered)
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
            imageView.visibility = imageVisibility
            // Called before the row is added to the list and to this layout.
            setItemClick(item)
            itemViewList.add(item)
            addView(item)
        }
    }

    abstract fun setItemClick(itemView: View)

    protected fun updateItemStatus(itemView: View, status: ItemChoiceStatus) {
        val code = itemView.findViewById<TextView>(R.id.view_item_code)
        code.setBackgroundResource(
            when (status) {
                ItemChoiceStatus.Normal -> R.drawable.bg_exercise_choice_item_sign
                ItemChoiceStatus.Selected -> R.drawable.bg_exercise_choice_item_sign_selected
                ItemChoiceStatus.Right -> R.drawable.bg_exercise_choice_item_sign_right
                ItemChoiceStatus.RightUncheck -> R.drawable.bg_exercise_choice_item_sign_right_uncheck
                ItemChoiceStatus.Wrong -> R.drawable.bg_exercise_choice_item_sign_wrong
            }
        )
        // Filled backgrounds (Selected, Right, Wrong) get white text; Normal and RightUncheck keep
        // black text.
        code.setTextColor(
            when (status) {
                ItemChoiceStatus.Normal -> Color.BLACK
                ItemChoiceStatus.Selected -> Color.WHITE
                ItemChoiceStatus.Right -> Color.WHITE
                ItemChoiceStatus.Wrong -> Color.WHITE
                ItemChoiceStatus.RightUncheck -> Color.BLACK
            }
        )
    }

    protected enum class ItemChoiceStatus {
        Normal, Selected, Right, RightUncheck, Wrong
    }
}
