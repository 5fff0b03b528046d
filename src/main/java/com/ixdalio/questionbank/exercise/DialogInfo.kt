package com.ixdalio.questionbank.exercise

/**
 * 答题界面弹窗
 */
data class DialogInfo(
        val backgroundResId: Int,
        val positiveButton: DialogButtonInfo,
        val negativeButton: DialogButtonInfo? = null
)
