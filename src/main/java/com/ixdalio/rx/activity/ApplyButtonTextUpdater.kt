/*
 * Callback that takes a network response and sets the activity's buy button label to the apply
 * string, without reading the response.
 */
package com.ixdalio.rx.activity

import android.widget.Button

import com.ixdalio.qx.R
import com.ixdalio.rx.network.BaseResp

internal class ApplyButtonTextUpdater(private val activity: TaoCourseInfoActivity) : (BaseResp) -> Unit {
    override fun invoke(p1: BaseResp) {
        val buttonBuy = activity.findViewById<Button>(R.id.buy_button)
        buttonBuy.text = activity.getText(R.string.apply)
    }
}
