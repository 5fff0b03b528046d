package com.ixdalio.rx.network.comment

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.common.Comment

/**
 * Answer of comment/list: {status, message, count, list:[Comment]}; count is the total.
 */
class CourseComment : BaseModel() {
    var count: Int = 0
    var list: List<Comment> = arrayListOf()
}
