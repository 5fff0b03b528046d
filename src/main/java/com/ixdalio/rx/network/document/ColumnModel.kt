/*
 * Response holding a nullable list of document columns.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class ColumnModel : BaseModel() {
    var list: List<DocumentColumn>? = null
}
