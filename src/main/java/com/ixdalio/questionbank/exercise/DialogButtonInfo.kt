package com.ixdalio.questionbank.exercise

/**
 * 答题界面弹窗按钮
 */
data class DialogButtonInfo(
        val backgroundResId: Int,
        val title: String,
        val onClick: () -> Unit
)
