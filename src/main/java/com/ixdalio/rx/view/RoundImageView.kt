/*
 * Clips drawing to the largest circle centred in the view, whose radius is half the shorter side;
 * e.g. 200 by 100 px gives radius 50.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** ImageView clipped to a circle. */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        // save and restore keep the circular clip from applying to anything drawn after this
        // view's content.
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
