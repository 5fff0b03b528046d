/*
 * Holds the plan entries parsed from the plan_list response; list is null when unset.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

/** plan_list 的响应 */
class PlanListModel : BaseModel() {
    var list: List<PlanListEntity>? = null
}
