/*
 * Counts down whole seconds by re-posting itself on this view every 1000 ms. Each tick shows
 * hours:minutes:seconds and reports the remaining count through onTimeTickCallback. When the count
 * drops below zero, onTimeEndCallback fires and posting stops.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class TimerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), Runnable {

    private var time: Int = 0
    var countdownGo = false
    var onTimeEndCallback: () -> Unit = {}
    var onTimeTickCallback: (Int) -> Unit = {}

    /**
     * Because run() is called directly, the first tick happens at once; a duration of 90 shows
     * 00:01:29 immediately.
     */
    fun setTimerDuration(duration: Int) {
        time = duration
        visibility = View.VISIBLE
        countdownGo = true
        run()
    }

    override fun run() {
        time--
        if (time < 0) {
            countdownGo = false
            onTimeEndCallback()
            return
        }

        // Splits seconds into hours, minutes and seconds; for example, 3725 becomes 01:02:05.
        val hh = time / 3600
        val mm = time % 3600 / 60
        val ss = time % 3600 % 60
        val hhStr = String.format("%02d", hh)
        val mmStr = String.format("%02d", mm)
        val ssStr = String.format("%02d", ss)
        text = "倒计时  $hhStr:$mmStr:$ssStr"
        onTimeTickCallback(time)
        // Setting countdownGo to false from outside stops the timer after the current tick.
        if (countdownGo) {
            postDelayed(this, 1000)
        }
    }
}
