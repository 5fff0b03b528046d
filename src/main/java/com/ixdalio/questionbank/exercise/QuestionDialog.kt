/*
 * Builds and shows the modal prompts of the exercise and exam screens. Each public prompt method
 * pairs a background drawable with one or two DialogButtonInfo values (background, label, click
 * callback), wraps them in a DialogInfo and hands it to showDialog. showDialog inflates one shared
 * layout, fills it and wires the buttons. A separate "loading" dialog is kept in the object's
 * single field, so callers must switch it off through the same method that showed it.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.ixdalio.questionbank.R

object QuestionDialog {
    /**
     * The one loading dialog this object tracks. It holds the last one created until another
     * replaces it.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Passing show = false only dismisses the tracked dialog, so callers close the spinner with
     * loadingDialog(context, false).
     */
    fun loadingDialog(context: Context, show: Boolean = true) {
        // Closes any visible previous instance first, so repeated calls never stack two loading
        // dialogs. A dialog that was built but is no longer showing is simply replaced.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }

        if (show) {
            // It cannot be cancelled, so it stays until the next call to this method.
            loadingDialog = AlertDialog.Builder(context)
                .setMessage("加载中")
                .setCancelable(false)
                .create()
            loadingDialog?.show()
        }
    }

    /**
     * 章节练习答题结束
     */
    fun chapterLastDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        // The slot names fix only the button's background and position, not its meaning. Here the
        // negative slot restarts answering and the positive slot exits.
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "重新答题", negativeClick)
        val positive =
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "退出", positiveClick)

        val info = DialogInfo(R.drawable.bg_dialog_chapter_last, positive, negative)

        showDialog(content, info)
    }

    fun wrongLastDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "取消", negativeClick)
        val positive = DialogButtonInfo(R.drawable.bg_button_dialog_positive, "退出", positiveClick)

        // Uses the same background image as chapterLastDialog. Only the negative label differs.
        val info = DialogInfo(R.drawable.bg_dialog_chapter_last, positive, negative)

        showDialog(content, info)
    }

    /**
     * 中间退出练习
     */
    fun exerciseExitDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        // The confirm-exit action is wired to negativeClick, and positiveClick continues the
        // exercise. Callers must pass their callbacks in that order.
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "确认退出", negativeClick)
        val positive =
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续练习", positiveClick)

        val info = DialogInfo(R.drawable.bg_dialog_exercise_exit, positive, negative)

        showDialog(content, info)
    }

    /**
     * 中间退出考试
     */
    fun examExitDialog(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "确认退出", negativeClick)
        val positive =
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续考试", positiveClick)

        val info = DialogInfo(R.drawable.bg_dialog_exam_exit, positive, negative)

        showDialog(content, info)
    }

    /**
     * 提交考试
     */
    fun examSubmitPaperDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "继续考试", negativeClick)
        val positive =
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "确认交卷", positiveClick)

        // The submit action is positiveClick and continuing the exam is negativeClick, which is
        // the reverse of the exit prompts above.
        val info = DialogInfo(R.drawable.bg_dialog_exam_exit_in_time, positive, negative)

        showDialog(content, info)
    }

    /**
     * 申请评分时退出考试
     */
    fun examExitScoreDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val negative =
            DialogButtonInfo(R.drawable.bg_button_dialog_negative, "退出评分", negativeClick)
        val positive =
            DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续评分", positiveClick)

        val info = DialogInfo(R.drawable.bg_dialog_exam_exit_score, positive, negative)

        showDialog(content, info)
    }

    /**
     * 答题结束弹窗
     * @param content Context 上下文
     */
    fun examLastDialog(
        content: Context,
        positiveClick: () -> Unit,
        negativeClick: () -> Unit
    ) {
        val negative = DialogButtonInfo(
            R.drawable.bg_button_dialog_negative,
            "继续考试",
            negativeClick
        )
        val positive = DialogButtonInfo(
            R.drawable.bg_button_dialog_positive,
            "确认交卷",
            positiveClick
        )

        // Same buttons and callback order as examSubmitPaperDialog, but with a different
        // background image.
        val info = DialogInfo(R.drawable.bg_dialog_exam_last, positive, negative)

        showDialog(content, info)
    }

    /**
     * 综合考试结束
     * @param content Context
     * @param onClick Function0<[@kotlin.ParameterName] Unit>
     */
    fun examScoreDialog(content: Context, onClick: () -> Unit) {
        val positive = DialogButtonInfo(R.drawable.bg_button_dialog_positive, "立即评分", onClick)

        // No negative button is passed, so DialogInfo's own default for it applies, and showDialog
        // leaves the negative button unconfigured.
        val info = DialogInfo(R.drawable.bg_dialog_exam_score, positive)

        showDialog(content, info)
    }

    /**
     * 综合考试结束
     * @param content Context
     * @param onClick Function0<[@kotlin.ParameterName] Unit>
     */
    fun examScoreContinueDialog(content: Context, onClick: () -> Unit) {
        val positive = DialogButtonInfo(R.drawable.bg_button_dialog_positive, "继续评分", onClick)

        val info = DialogInfo(R.drawable.bg_dialog_exam_score_continue, positive)

        showDialog(content, info)
    }

    /**
     * 综合考试时间到
     * @param content Context
     * @param onClick Function0<[@kotlin.ParameterName] Unit>
     */
    fun examTimeUpDialog(content: Context, onClick: () -> Unit) {
        val positive = DialogButtonInfo(R.drawable.bg_button_dialog_positive, "确认交卷", onClick)

        val info = DialogInfo(R.drawable.bg_dialog_exam_time_up, positive)

        showDialog(content, info)
    }

    fun deleteExamHistory(content: Context, positiveClick: () -> Unit, negativeClick: () -> Unit) {
        val positiveButtonInfo = DialogButtonInfo(
            R.drawable.delete_history_dialog_positive_bg,
            "确定",
            positiveClick
        )
        val negativeButtonInfo = DialogButtonInfo(
            R.drawable.delete_history_dialog_negative_bg,
            "取消",
            negativeClick
        )
        // DialogInfo takes the positive button before the negative one. Here the variables are
        // built in that order too, with their own button backgrounds.
        val dialogInfo = DialogInfo(R.drawable.history_delete, positiveButtonInfo, negativeButtonInfo)
        showDialog(content, dialogInfo)
    }

    private fun showDialog(content: Context, info: DialogInfo) {
        // Inflated with no parent, so the view is attached only through setView below.
        val view = View.inflate(content, R.layout.dialog_question_normal, null)
        // Not cancelable, so back press and outside touches do nothing. Only the buttons close
        // these prompts.
        val dialog = AlertDialog.Builder(content)
            .setView(view)
            .setCancelable(false)
            .create()

        view.findViewById<ImageView>(R.id.dialog_image).setImageResource(info.backgroundResId)

        val positiveButton = view.findViewById<Button>(R.id.dialog_positive_button)
        // The positive button is always shown and filled, since every DialogInfo here carries one.
        positiveButton.visibility = View.VISIBLE
        positiveButton.setBackgroundResource(info.positiveButton.backgroundResId)
        positiveButton.text = info.positiveButton.title
        // Dismisses before running the callback, so a callback that opens another dialog or
        // finishes the screen sees this one already closed.
        positiveButton.setOnClickListener {
            dialog.dismiss()
            info.positiveButton.onClick()
        }

        // Inside apply, backgroundResId, title and onClick refer to the negative DialogButtonInfo,
        // not the positive one. When it is null, this whole block is skipped.
        info.negativeButton?.apply {
            val negativeButton = view.findViewById<Button>(R.id.dialog_negative_button)
            negativeButton.visibility = View.VISIBLE
            negativeButton.setBackgroundResource(backgroundResId)
            negativeButton.text = title
            negativeButton.setOnClickListener {
                dialog.dismiss()
                onClick()
            }
        }

        // Shown only after both buttons are configured, so the dialog never appears half-filled.
        dialog.show()
    }
}
