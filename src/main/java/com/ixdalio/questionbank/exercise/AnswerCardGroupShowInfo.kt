/*
 * Holds the text, text color and drawable that one answer-card cell is drawn with.
 */
package com.ixdalio.questionbank.exercise

import android.graphics.Color

import androidx.annotation.DrawableRes

internal data class AnswerCardGroupShowInfo(
    val content: String,
    val contentColor: Int = Color.BLACK,
    @DrawableRes val bgDrawableId: Int = 0
)
