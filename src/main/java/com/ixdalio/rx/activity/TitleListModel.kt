/*
 * Category list entry paired with a mutable layout type and a checked flag that defaults to false.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.network.course.CourseCategoryModel

internal data class TitleListModel(var layoutType: TitleItemLayoutType, val itemModel : CourseCategoryModel.ListModel, var checked : Boolean = false)
