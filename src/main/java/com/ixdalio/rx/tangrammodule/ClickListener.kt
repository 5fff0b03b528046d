package com.ixdalio.rx.tangrammodule

import com.ixdalio.rx.tangrammodule.model.BusinessModel

/** Receives every Tangram cell / virtual-view click with its parsed business model. */
interface ClickListener {
    fun onClick(businessModel: BusinessModel)
}
