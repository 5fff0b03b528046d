package com.ixdalio.questionbank.exercise

/** 分页信息：从 startIndex 起取 itemSize 道题 */
abstract class PagingInfo {
    var startIndex: Int = 0
    var itemSize: Int = 0

    abstract fun isValid(): Boolean
}
