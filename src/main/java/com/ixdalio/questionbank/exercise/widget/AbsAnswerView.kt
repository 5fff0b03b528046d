/*
 * Base for answer widgets. It hooks each instance into text size changes from ExerciseSetting and
 * leaves answer reporting and resizing to subclasses.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting

abstract class AbsAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
) {

    abstract var onAnswerDone: (String) -> Unit

    abstract var updateTextSize: () -> Unit

    /**
     * The callback reads updateTextSize when it fires, not at construction, so a subclass value
     * set after this init is the one used. It stays registered until ExerciseSetting.unregister
     * clears the list.
     */
    init {
        ExerciseSetting.addTextSizeChangedListener {
            updateTextSize.invoke()
        }
    }
}
