/*
 * Response holding the document to read, which is null when absent.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class DocumentReadModel : BaseModel() {
    var document: DocumentReadEntity? = null
}
