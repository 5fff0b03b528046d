package com.ixdalio.rx.activity

/** Row kinds of the title picker; value is the RecyclerView view type. */
enum class TitleItemLayoutType(val value: Int) {
    TopImage(0), Title(1), UserItem(2)
}
