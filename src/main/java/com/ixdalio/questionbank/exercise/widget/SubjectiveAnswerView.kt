/*
 * Shows a subjective-answer area, inflated into this view, with a label, a text input and an
 * action button, in one of three states. Pressing save makes the input read-only and passes its
 * text to onAnswerDone. Pressing modify makes it editable again. Callers fill the input and choose
 * the starting state through the three set methods.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting

class SubjectiveAnswerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbsAnswerView(context, attrs, defStyleAttr) {

    /**
     * The input is looked up on each call, so a new ExerciseSetting.getTextSize() applies to the answer
     * already shown.
     */
    override var updateTextSize: () -> Unit = {
        val editText = view.findViewById<EditText>(R.id.view_input)
        editText?.let {
            it.textSize = ExerciseSetting.getTextSize()
        }
    }

    /**
     * Edit lets the user type and save; Modify shows the saved answer read-only with a modify
     * button; View is read-only and hides the button.
     */
    private enum class EditStatus {
        Edit , Modify , View
    }
    override var onAnswerDone: (String) -> Unit = {}
    private val view = LayoutInflater.from(context).inflate(R.layout.view_subjective , this)
    private var editStatus = EditStatus.Edit
    /**
     * The text is read after the switch to Modify, and disabling the input does not change it. The
     * answer is passed on unchecked, so an empty input yields an empty string.
     */
    private val onSaveClick = View.OnClickListener{
        setEditStatus(EditStatus.Modify)
        val inputEdit = view.findViewById<EditText>(R.id.view_input)
        val userAnswer = inputEdit.text.toString()
        onAnswerDone(userAnswer)
    }

    private val onModifyClick = View.OnClickListener{
        setEditStatus(EditStatus.Edit)
    }
    /**
     * Each branch sets the label, whether the input is enabled, and the action button. The
     * button's click listener is replaced on each switch, so the same button saves in Edit and
     * modifies in Modify.
     */
    private fun setEditStatus(status: EditStatus) {
        editStatus = status
        when(editStatus){
            // This branch neither changes the button's text nor removes its listener; it only
            // hides the button, so this state offers no way back to editing.
            EditStatus.View -> {
               with(view.findViewById<TextView>(R.id.view_label)){
                   text = "我的答案"
               }
                with(view.findViewById<EditText>(R.id.view_input)){
                    isEnabled = false
                }
                with(view.findViewById<TextView>(R.id.view_action)){
                    visibility = View.GONE
                }
            }
            EditStatus.Edit -> {
                with(view.findViewById<TextView>(R.id.view_label)){
                    text = "开始作答"
                }
                with(view.findViewById<EditText>(R.id.view_input)){
                    isEnabled = true
                }
                with(view.findViewById<TextView>(R.id.view_action)){
                    text = "保存"
                    visibility = View.VISIBLE
                    setOnClickListener(onSaveClick)
                }
            }
            EditStatus.Modify -> {
                with(view.findViewById<TextView>(R.id.view_label)){
                    text = "我的答案"
                }
                with(view.findViewById<EditText>(R.id.view_input)){
                    isEnabled = false
                }
                with(view.findViewById<TextView>(R.id.view_action)){
                    text = "修改"
                    visibility = View.VISIBLE
                    setOnClickListener(onModifyClick)
                }
            }
        }

    }

    /**
     * Each of these setters replaces the input text and then applies its state; none of them calls
     * onAnswerDone.
     */
    fun setEditAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.Edit)
    }

    fun setModifyAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.Modify)
    }

    fun setViewAnswer(userAnswer: String) {
        view.findViewById<EditText>(R.id.view_input).setText(userAnswer)
        setEditStatus(EditStatus.View)
    }
}
