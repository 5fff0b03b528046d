/*
 * Handles Tangram cell clicks. Each click first reports the cell's business model to the
 * ClickListener. Then, keyed on the lower-cased action, it forwards switch-tab clicks and refresh
 * clicks to the CardLoadSupport Rx extensions, as the cell itself or as its parent card. Other
 * actions are only reported to the listener.
 */
package com.ixdalio.rx.tangrammodule.support

import android.view.View
import android.widget.Toast

import com.ixdalio.rx.tangrammodule.ClickListener
import com.ixdalio.rx.tangrammodule.helper.EventHelper
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.support.SimpleClickSupport
import com.tmall.wireless.tangram.support.async.CardLoadSupport

class ClickSupport(
    l: ClickListener,
    cls: CardLoadSupport
) : SimpleClickSupport() {
    var listener: ClickListener? = l
    private var cardLoadSupport: CardLoadSupport? = cls

    init {
        // Optimized mode routes clicks to defaultClick instead of looking up handler methods per
        // type.
        setOptimizedMode(true)
    }

    override fun defaultClick(
        targetView: View,
        cell: BaseCell<*>,
        eventType: Int
    ) {
        super.defaultClick(targetView, cell, eventType)
        try {
            val businessModel = EventHelper.getBusinessModel(cell)
            listener?.onClick(businessModel)
            // A null action throws here. Like any failure from getBusinessModel or the listener,
            // it ends in the catch below, which shows a short toast.
            when (businessModel.action!!.toLowerCase()) {
                "external_url" -> {
                }
                "internal_url" -> {
                }
                "userCourseTag" -> {
                }
                "magazine" -> {
                }
                "course_info" -> {
                }
                "topic_info" -> {
                }
                "train" -> {
                }
                "course_categories" -> {
                }
                "more_categories" -> {
                }
                "more_module_data" -> {
                }
                "switch_tab" -> {
                    cardLoadSupport?.reactiveDoSwitch(cell)
                }
                "refresh" -> {
                    // The refresh stream carries Cards, so the cell's parent card is emitted
                    // rather than the cell.
                    cardLoadSupport?.reactiveDoRefresh(cell.parent)
                }
                else -> {
                }
            }

        } catch (e: Exception) {
            Toast.makeText(targetView.context, "点击异常(no action)", Toast.LENGTH_SHORT).show()
        }
    }

}
