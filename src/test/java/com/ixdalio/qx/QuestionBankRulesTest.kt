/*
 * Checks question-bank rules, mostly against views and models built directly in the test: answer
 * checking per question type, which answers are saved and how they are grouped, the countdown
 * timer, and page loading in a long chapter. The answer tests build models with q, tap choices in
 * QuestionContentView and read the verdict from QuestionAnswerView. They then feed the same models
 * to ExerciseData and AnswerCardGroupAdapter. The paging test adds 150 questions to the server's
 * stored data and restores the earlier snapshot in finally, so later tests see the original data.
 */
package com.ixdalio.qx

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.questionbank.exercise.AnswerCardGroupAdapter
import com.ixdalio.questionbank.exercise.ChapterExerciseActivity
import com.ixdalio.questionbank.exercise.ExerciseData
import com.ixdalio.questionbank.exercise.ExerciseSolution
import com.ixdalio.questionbank.exercise.ExerciseSolutionAddition
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerView
import com.ixdalio.questionbank.exercise.widget.QuestionContentView
import com.ixdalio.questionbank.exercise.widget.TimerTextView
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.ChoiceModel
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionBankRulesTest {
    /**
     * Built on first use and shared by the view helpers; the paging test never touches it.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Every question gets the same four choices, A to D, and questionNumber is set after
     * construction.
     */
    private fun q(n: Int, type: QuestionType, answer: String) = QuestionModel(questionId = "x$n", type = type, answer = answer,
        choices = "ABCD".map { ChoiceModel(code = it.toString(), content = "选项$it") }.toMutableList()).apply { questionNumber = n }

    /** Shows [model] in Exercise mode and taps the codes in [taps]. */
    private fun answer(model: QuestionModel, taps: String) {
        // For each tap the choice list is looked up again: the rows are the children of the first
        // child of view_answer_frame, and the row whose code text matches is clicked. A code with
        // no row makes first throw.
        val view = QuestionContentView(activity).apply { showQuestion(model, ExerciseSolution.Exercise) }
        taps.forEach { code ->
            val items = view.findViewById<View>(R.id.view_answer_frame) as android.view.ViewGroup
            val choices = items.getChildAt(0) as android.view.ViewGroup
            (0 until choices.childCount).map { choices.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.view_item_code).text == code.toString() }.performClick()
        }
    }

    /**
     * Collects the text of every TextView under view, depth first and in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the verdict label that QuestionAnswerView shows for the answer already recorded on
     * model.
     */
    private fun judged(model: QuestionModel): String =
        QuestionAnswerView(activity).apply { showAnswer(model) }.findViewById<TextView>(R.id.view_answer_label).text.toString()

    @Test
    fun answersAreCheckedPerTypeShownOnTheCardAndSaved() {
        val single = q(1, QuestionType.Single, "B").also { answer(it, "A") }
        // Taps C, B and A select all three. The stored answer is sorted whatever the tap order,
        // and the extra B makes it wrong.
        val multi = q(2, QuestionType.Multiple, "A,C").also { answer(it, "CBA") }
        // Taps toggle a choice, so the selection ends as A and C, which is compared with the key
        // A,C.
        val multiRight = q(3, QuestionType.Multiple, "A,C").also { answer(it, "CABB") }   // B deselected again
        val untouched = q(4, QuestionType.Judgment, "A")
        assertEquals("回答错误", judged(single))
        assertEquals(AnswerStatue.Wrong, single.userAnswerWrapper.answerStatus)
        assertEquals("A,B,C", multi.userAnswerWrapper.showAnswer)                        // taps are sorted, comma-joined
        assertEquals("回答错误", judged(multi))
        assertEquals("A,C", multiRight.userAnswerWrapper.showAnswer)
        assertEquals("你的回答正确", judged(multiRight))
        assertTrue(texts(QuestionAnswerView(activity).apply { showAnswer(untouched) }).contains("本题未作答"))
        assertEquals(AnswerStatue.Unanswered, untouched.userAnswerWrapper.answerStatus)

        val data = ExerciseData().apply {
            // The total of 4 matches the list, so every index holds a loaded question.
            parsePaperInfoModel(PaperInfoModel(_totalSize = 4, _list = listOf(single, multi, multiRight, untouched)))
        }
        val saved = data.getUserAnswerQuestion()
        assertEquals(listOf("x1", "x2", "x3"), saved.map { it.questionId })               // only answered ones
        // Index 3 is the untouched judgment question, the first one with no answer.
        assertEquals(3, data.getUnansweredQuestionIndex())

        val card = AnswerCardGroupAdapter(ExerciseSolution.Exercise, data.questionGroupByType(), ExerciseSolutionAddition.None) {}
        // Four questions give three groups: Single, Multiple (holding two questions) and Judgment.
        assertEquals("one group per type", 3, card.itemCount)
    }

    @Test
    fun timerCountsDownEachSecondAndEnds() {
        val timer = TimerTextView(activity).also { activity.setContentView(it) }
        var ticks = listOf<Int>()
        var ended = false
        timer.onTimeTickCallback = { ticks = ticks + it }
        timer.onTimeEndCallback = { ended = true }
        // 3661 s is shown as 01:01:00 (hours, minutes, seconds). Two idle seconds give 01:00:58
        // but three tick values, so one tick also arrives before the first second has passed.
        timer.setTimerDuration(3661)
        assertEquals("倒计时  01:01:00", timer.text.toString())
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("倒计时  01:00:58", timer.text.toString())
        assertEquals(listOf(3660, 3659, 3658), ticks)
        // Restarting at 1 second: one idle second reaches zero, calls the end callback and clears
        // countdownGo.
        timer.setTimerDuration(1)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(ended)
        assertFalse(timer.countdownGo)
    }

    @Test
    fun longChapterLoadsTheNextPageNearItsEnd() {
        // The snapshot is taken before any edit, so finally can restore the data even when an
        // assertion fails.
        val store = useServer().store()
        val snapshot = store.snapshot()
        try {
            val db = JsonParser.parseString(snapshot).asJsonObject
            val questions = db.getAsJsonArray("questions")
            // 150 single-choice questions are added to sub2/sec4, which already holds one; hence
            // the 151 expected below.
            for (n in 1..150) questions.add(JsonObject().apply {
                addProperty("id", "long$n"); addProperty("subjectId", "sub2"); addProperty("sectionId", "sec4"); addProperty("type", "single")
                addProperty("score", 1); addProperty("content", "第${n}题"); addProperty("answer", "A"); addProperty("analyze", "")
                add("choices", JsonArray().apply { add(JsonObject().apply { addProperty("code", "A"); addProperty("content", "是") }) })
            })
            store.restore(db.toString())
            val intent = Intent(RuntimeEnvironment.getApplication(), ChapterExerciseActivity::class.java)
                .putExtra("subjectId", "sub2").putExtra("sectionId", "sec4").putExtra("type", QuestionType.All)
            // settle(1500) gives the first page time to load before anything is read.
            val ex = launch(ChapterExerciseActivity::class.java, intent).also { settle(1500) }
            assertEquals("1/151", ex.findViewById<TextView>(R.id.view_question_number).text.toString())
            // paperData is declared on the superclass, so reflection has to look it up there.
            val data = ChapterExerciseActivity::class.java.superclass.getDeclaredField("paperData").apply { isAccessible = true }.get(ex) as ExerciseData
            // Index 120 has no id yet, because only the first page has been loaded.
            assertEquals("", data.getQuestion(120).questionId)                              // not loaded yet
            // Moving to index 98 must trigger loading of the next page, which brings index 120 in
            // while the current index stays 98.
            ex.findViewById<ViewPager2>(R.id.exercise_pager).currentItem = 98; settle(1500)
            assertEquals("long120", data.getQuestion(120).questionId)
            assertEquals(98, data.currentQuestionIndex)
        } finally {
            store.restore(snapshot)
        }
    }
}
