package com.ixdalio.questionbank.exercise.setting

/** 答题界面主题：日间、夜间 */
enum class ThemeColor {
    Day, Night
}
