package com.ixdalio.rx.extensions

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager

/** Shows the status and navigation bars again. */
fun showBar(window: Window) {
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

/** Hides the status and navigation bars (immersive full screen). */
fun hideBar(window: Window) {
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

/** The screen size of the activity's display. */
fun display(activity: Activity): DisplayMetrics {
    val metrics = DisplayMetrics()
    @Suppress("DEPRECATION")
    activity.windowManager.defaultDisplay.getRealMetrics(metrics)
    return metrics
}
