/*
 * Extends BaseModel with a nullable list of columns and a document category.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class DocumentModel(
     var columns: ArrayList<DocumentColumn>?, var category: DocumentCategory
) : BaseModel()
