package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

/** plan_info 与 unselected_courses 的响应 */
class PlanInfoModel : BaseModel() {
    var plan: PlanInfoEntity? = null
}
