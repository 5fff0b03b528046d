/*
 * Turns a ViewPager's swiping on and off. While setNoScroll(true) holds, both touch handlers
 * return false, so swipes neither change the page nor get intercepted from child views. Every
 * setCurrentItem(item) call jumps without animation.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager 不可左右滑动
 */
class NoScrollViewPager : ViewPager{

    private var noScroll:Boolean = false

    constructor(context: Context,attrs:AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (noScroll) {
            return false
        }
        else {
            return super.onTouchEvent(event)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {

        if (noScroll) {
            return false
        }
        else {
            return super.onInterceptTouchEvent(event)
        }
    }

    /**
     * The one-argument form always passes smoothScroll false, even when swiping is on.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item,false)
    }
}
