/*
 * Custom view drawing a white stroked arc clockwise from the top, whose sweep is progress percent
 * of a full circle. start animates progress linearly down to 1 over timeMillis and passes each new
 * value to the listener together with the caller's what tag. setTimeMillis is read only by start.
 * Detaching from the window cancels a running countdown.
 */
package com.ixdalio.rx.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Ring that counts down from the set progress (percent) to 1 over timeMillis, drawing the
 * remaining arc and reporting each progress step; 1 means the countdown is over.
 */
class CircleCountDownBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnCountdownProgressListener {
        fun onProgress(what: Int, progress: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
    private val rect = RectF()
    private var timeMillis = 3000L
    private var progress = 100
    private var what = 0
    private var listener: OnCountdownProgressListener? = null
    private var animator: ValueAnimator? = null

    fun setProgressLineWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setTimeMillis(millis: Long) {
        timeMillis = millis
    }

    fun setTimeMillis(millis: Int) = setTimeMillis(millis.toLong())

    fun setProgress(value: Int) {
        progress = value
        invalidate()
    }

    fun setCountdownProgressListener(what: Int, listener: OnCountdownProgressListener) {
        this.what = what
        this.listener = listener
    }

    fun start() {
        // Cancelling first keeps a second start from leaving the earlier animator running; the new
        // run begins at the current progress.
        animator?.cancel()
        var last = -1
        animator = ValueAnimator.ofInt(progress, 1).apply {
            duration = timeMillis
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Int
                invalidate()
                // Update callbacks come every frame, but integer values repeat, so last filters
                // out duplicates. For example, 100 down to 1 over 3000 ms gives about one report
                // per 30 ms.
                if (progress != last) {
                    last = progress
                    listener?.onProgress(what, progress)
                }
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting the oval by half the stroke width keeps the whole stroke inside the view. For
        // example, progress 25 sweeps 90 degrees.
        val half = paint.strokeWidth / 2
        rect.set(half, half, width - half, height - half)
        canvas.drawArc(rect, -90f, 360f * progress / 100, false, paint)
    }
}
