/*
 * Image view that, once a positive corner radius is set, clips the canvas to a rounded rectangle
 * the size of the view before the image draws. At radius 0 or below it draws like a plain image
 * view.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView that clips its picture to rounded corners (radius in px). */
class CornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    private var cornerRadius = 0f
    private val path = Path()
    private val rect = RectF()

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (cornerRadius > 0f) {
            // The path is rebuilt on each draw from the current width and height, so a resized
            // view keeps its corners.
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            path.reset()
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
