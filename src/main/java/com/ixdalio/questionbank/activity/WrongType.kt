/*
 * Two list tags declared New then All, so New has ordinal 0.
 */
package com.ixdalio.questionbank.activity

/** 错题列表标签：本周新错题、全部错题 */
enum class WrongType {
    New, All
}
