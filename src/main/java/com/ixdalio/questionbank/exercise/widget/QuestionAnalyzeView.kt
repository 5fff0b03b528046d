/*
 * Shows a question's analysis text and images. It registers a listener with ExerciseSetting when
 * it is built, so the analysis text size follows the setting. showAnalyze fills both parts from
 * the given QuestionModel.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel

class QuestionAnalyzeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_question_analyze, this)

    init {
        // The lambda reads updateTextSize only when the listener fires, so the property declared
        // below is looked up at that time, not at registration.
        ExerciseSetting.addTextSizeChangedListener { updateTextSize() }
    }

    private val updateTextSize: () -> Unit = {
        view.findViewById<TextView>(R.id.view_analyze)?.run {
            setTextSize(ExerciseSetting.getTextSize())
        }
    }

    fun showAnalyze(questionModel: QuestionModel) {
        view.findViewById<TextView>(R.id.view_analyze).text = questionModel.analyze.getContentText()
        view.findViewById<QuestionImageView>(R.id.view_image)
            .setImageList(questionModel.analyze.imageList)
    }
}
