/*
 * Shrinks and fades ViewPager pages as they leave the centre. The current page is at position 0,
 * and pages more than one page away stay at fixed minimum alpha and height scale.
 */
package com.ixdalio.questionbank.view

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs
import kotlin.math.max

class ScaleTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        //分三种情况  position < -1 ; -1 <= position <= 1 position > 1 position< -1 或者position > 1时

        if (position < -1 || position > 1) {
            // Pages beyond one page away use the same 0.85 scale that the branch below reaches at
            // ±1, so there is no jump at the boundary.
            page.alpha = MIN_ALPHA
            page.scaleY = MIN_SCALEY
        } else if (position <= 1) {
            // The scale factor drops to 0.85 once the page has moved 0.15 away. At position 0.1 it
            // is 0.9, which gives an alpha of 0.8 + (0.05 / 0.15) × 0.2 ≈ 0.867, so the fade
            // finishes early in the swipe.
            val scaleFactor = max(MIN_SCALEY, 1 - abs(position))

            // 控制viewPager当前item是0 ,其他item position都向0靠拢,设置不同的效果
            if (position < 0) {
                // Both branches compute 1 − 0.15 × |position|, which is 0.85 at ±1 and 0.925 at
                // ±0.5.
                page.scaleY = 1 + 0.15f * position
            } else {
                page.scaleY = 1 - 0.15f * position
            }
            // 设置透明度变化
            page.alpha = (MIN_ALPHA +
                    (scaleFactor - MIN_SCALEY) / (1 - MIN_SCALEY) * (1 - MIN_ALPHA))
        }
    }

    companion object {
        private const val MIN_ALPHA = 0.8f
        private const val MIN_SCALEX = 0.9f
        private const val MIN_SCALEY = 0.85f
    }
}
