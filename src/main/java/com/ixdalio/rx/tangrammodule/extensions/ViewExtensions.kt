package com.ixdalio.rx.tangrammodule.extensions

import android.view.View

/** dp to px with the view's display density, rounded. */
fun dip2px(view: View, dp: Int): Int = (dp * view.resources.displayMetrics.density + 0.5f).toInt()
