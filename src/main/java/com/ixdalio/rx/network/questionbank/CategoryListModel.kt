/*
 * Moshi-mapped category node whose list holds child categories of this same type.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryListModel(
 @Json(name = "id") val id: String ="",
 @Json(name = "name") val name:String="",
 @Json(name = "list") val list: List<CategoryListModel> = mutableListOf()
) {

    /**
     * Body properties, so equals, hashCode and copy ignore them.
     */
    var hasThirdSub = false

    var isMiddleSub = false

}
