/*
 * A no-op handler that accepts a mutable CategoryListModel list and ignores it.
 */
package com.ixdalio.rx.network.questionbank

private object SubjectCategoriesIgnoreSuccess : Function1<MutableList<CategoryListModel>, Unit> {
    override fun invoke(it: MutableList<CategoryListModel>) {

    }
}
