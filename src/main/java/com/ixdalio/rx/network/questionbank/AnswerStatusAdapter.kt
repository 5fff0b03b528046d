/*
 * A Moshi adapter pair that converts AnswerStatue to and from its string value, with None as the
 * catch-all both ways.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AnswerStatusAdapter {

    @FromJson
    fun fromJson(value:String): AnswerStatue {
        // Any string matching none of the four listed values decodes to None rather than failing.
        return when(value){
            AnswerStatue.Right.value -> AnswerStatue.Right
            AnswerStatue.Wrong.value -> AnswerStatue.Wrong
            AnswerStatue.Unanswered.value -> AnswerStatue.Unanswered
            AnswerStatue.Answered.value -> AnswerStatue.Answered
            else -> AnswerStatue.None
        }
    }

    @ToJson
    fun toJson(value:AnswerStatue):String{
        // None and any unlisted constant encode as None's value.
        return when(value){
            AnswerStatue.Right -> AnswerStatue.Right.value
            AnswerStatue.Wrong -> AnswerStatue.Wrong.value
            AnswerStatue.Unanswered -> AnswerStatue.Unanswered.value
            AnswerStatue.Answered -> AnswerStatue.Answered.value
            else -> AnswerStatue.None.value
        }
    }
}
