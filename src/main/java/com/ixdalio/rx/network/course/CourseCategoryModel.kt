package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel

/**
 * {status, message, list:[ListModel]}: course categories (with sub-categories in list) or titles.
 */
class CourseCategoryModel : BaseModel() {
    var list: List<ListModel> = arrayListOf()

    class ListModel(var id: String = "", var name: String = "") {
        var list: MutableList<ListModel> = arrayListOf()
        var imageUrl: String? = null
    }
}
