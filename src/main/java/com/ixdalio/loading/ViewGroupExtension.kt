package com.ixdalio.loading

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils

/**
 * Keeps no state. Showing appends the overlay as the last child and starts the alpha animation on
 * each of its children, and hiding removes the last child.
 */
fun ViewGroup.listPageLoading() {
    val view = LayoutInflater.from(this.context).inflate(R.layout.list_page_layout,null)
    val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    this.addView(view,this.childCount,layoutParams)

    // Assumes the inflated layout's root is a ViewGroup.
    val listPage = view as ViewGroup
    for (i in 0 until listPage.childCount) {
        listPage.getChildAt(i).startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.alpha))
    }
}

fun  ViewGroup.hideLoading() {
    // Removes whatever is last, so a view added after the overlay would be removed instead.
    this.removeViewAt(this.childCount-1)
}
