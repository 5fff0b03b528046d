/*
 * Adds a full-size list_page_layout overlay on top of a ViewGroup and later removes it. The parent
 * and overlay are kept in top-level variables that both calls share.
 */
package com.ixdalio.loading

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Only the latest call is remembered, so a second listPageLoading before hideLoading leaves the
 * first overlay in place.
 */
var parentView: ViewGroup? = null
var currentView: View? = null

class Loading{
    companion object {

        @JvmStatic
        fun listPageLoading(_parentView:ViewGroup){

            parentView = _parentView
            currentView = LayoutInflater.from(_parentView.context).inflate(R.layout.list_page_layout,null)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            // Index childCount appends the overlay after every existing child.
            _parentView.addView(currentView,_parentView.childCount,layoutParams)

        }

        /**
         * Does nothing before any listPageLoading call.
         */
        fun hideLoading() {
            if (parentView != null) {
                parentView?.removeView(currentView)
            }
        }
    }
}
