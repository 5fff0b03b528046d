/*
 * Fills this LinearLayout with one inflated item for each non-blank image string, loads each
 * through BaseImage and opens it full screen when tapped.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixdalio.questionbank.R
import com.longsichao.app.rx.base.image.BaseImage
import com.longsichao.app.rx.base.image.FullScreenImageActivity

class QuestionImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Earlier items are removed first, a null list leaves the layout empty, and blank strings are
     * skipped.
     */
    fun setImageList(list: List<String>?) {
        removeAllViews()
        list?.forEach {
            if (it.isBlank()) return@forEach
            val view = View.inflate(context, R.layout.view_item_question_image, null)
            BaseImage.showImage(it, view.findViewById(R.id.item_image))
            view.findViewById<ImageView>(R.id.item_image).setOnClickListener { _ ->
                FullScreenImageActivity.openFullScreenImage(context, it)
            }
            addView(view)
        }
    }

}
