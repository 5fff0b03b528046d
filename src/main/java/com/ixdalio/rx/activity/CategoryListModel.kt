/*
 * Pairs a course category list item with a changeable layout type.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.network.course.CourseCategoryModel

internal data class CategoryListModel(
	var layoutType: CategoryItemLayoutType,
	val itemModel: CourseCategoryModel.ListModel
)
