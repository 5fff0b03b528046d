/*
 * Response holding a nullable list of document categories.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class DocumentCategoryModel : BaseModel() {
    var list: List<DocumentCategory>? = null
}
