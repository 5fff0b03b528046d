package com.ixdalio.rx.activity

/** Row kinds of the category picker; value is the RecyclerView view type. */
enum class CategoryItemLayoutType(val value: Int) {
    Title(0), TopImage(1), UserItem(2), CourseItem(3)
}
