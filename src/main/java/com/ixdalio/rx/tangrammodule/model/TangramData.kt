package com.ixdalio.rx.tangrammodule.model

/**
 * tangram 返回的 json 数据
 */
data class TangramData(
    var status: Int,
    var message: String,
    var cards: String,
    var templates: ArrayList<Template>?
) {
}
