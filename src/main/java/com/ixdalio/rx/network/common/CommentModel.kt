/*
 * Response wrapping a list of comments, which is empty until filled.
 */
package com.ixdalio.rx.network.common

import com.ixdalio.rx.network.BaseModel

class CommentModel : BaseModel() {
    var list: List<Comment> = arrayListOf()
}
