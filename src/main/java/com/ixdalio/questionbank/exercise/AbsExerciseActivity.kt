/*
 * Runs a paper of questions as a swipeable screen: a ViewPager2 shows one fragment per question, a
 * toolbar menu handles favouriting, the answer card, feedback and view settings, and a progress
 * strip shows the current position, plus a countdown in exam mode. Subclasses supply paper
 * loading, loading of further pages, answer submission, the title and back handling. All views
 * read and write the shared paperData, whose currentQuestionIndex follows page selection and
 * answer-card jumps. The view helpers look up views in the layout that onCreate sets, and
 * setupTimer only acts once setupProgress has created an exam progress bar.
 */
package com.ixdalio.questionbank.exercise

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.FeedbackActivity
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.questionbank.exercise.setting.ExerciseViewSettingDialogFragment
import com.ixdalio.questionbank.exercise.setting.ThemeColor
import com.ixdalio.questionbank.exercise.widget.ExerciseExamProgressBar
import com.ixdalio.questionbank.exercise.widget.ExerciseProgressBar
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import java.lang.reflect.Method

/**
 * Implements the listeners of both question fragment types, so whichever type the adapter creates
 * can call back into it, and the answer card listener for jumps and submission.
 */
abstract class AbsExerciseActivity : AppCompatActivity(),
	QuestionFragment.OnQuestionFragmentListener,
	QuestionWebFragment.OnQuestionFragmentListener,
	AnswerCardDialogFragment.AnswerCardDialogListener {


	abstract fun loadPaperInfo()

	abstract fun loadingNextPage()
	abstract fun loadingPreviousPage()

	abstract val submitQuestionAnswer: (() -> Unit)
	abstract val exerciseTitle: (() -> String)
	abstract val onBackClick: View.OnClickListener

	/**
	 * Invoked when the user pushes past the last question while resting on it; subclasses may
	 * replace this no-op.
	 */
	var onLastQuestionAnswered: () -> Unit = { }
	/**
	 * Holds the question list, current index, paper mode and exam timing that the adapter,
	 * progress bar and menu all read.
	 */
	protected val paperData: ExerciseData = ExerciseData()
	/**
	 * Read once in onCreate and consulted by createFragment to pick the web or native question
	 * fragment for each page.
	 */
	private var useWeb = true

	/**
	 * Null until setupProgress runs, so refreshProgress, setupTimer and hideTimer do nothing
	 * before then.
	 */
	private var progressView: View? = null

	override fun onAnswerCardSubmitPaperClicked(view: View) {
		super.onAnswerCardSubmitPaperClicked(view)
	}

	val onMenuClick = View.OnClickListener {
		ExerciseViewSettingDialogFragment.showSettingDialog(supportFragmentManager)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Paired with ExerciseSetting.unregister in onDestroy.
		ExerciseSetting.register()
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_abs_exercise)
		// Must be read before the adapter below is created, because createFragment checks it.
		useWeb =
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean("useWeb", true)

		setupToolbar()
		// Day/Night from the view settings colours the question area, now and on each change.
		val applyTheme = { findViewById<View>(R.id.exercise_pager).setBackgroundColor(if (ExerciseSetting.getThemeColor() == ThemeColor.Night) 0xFF8E8E8E.toInt() else 0xFFFFFFFF.toInt()) }
		applyTheme()
		ExerciseSetting.addThemeColorChangedListener(applyTheme)

		findViewById<ViewPager2>(R.id.exercise_pager).apply {
			adapter = ExercisePagerAdapter()
			registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
				override fun onPageSelected(position: Int) {
					// Any selection, whether by swipe or by setCurrentItem, becomes the current
					// question; the progress bar and favourite title then follow it.
					paperData.currentQuestionIndex = position
					refreshProgress()
					updateCollectStatus()
					checkViewQuestionCount()

					// Checked on every selection; fetching is left to the subclass and happens
					// only when the adjoining page is valid and paperData asks for it.
					if (paperData.nextPage.isValid() && paperData.needLoadingNextPage) {
						loadingNextPage()
					}
					if (paperData.previousPage.isValid() && paperData.needLoadingPreviousPage) {
						loadingPreviousPage()
					}
				}

				private var viewCount = 0
				private fun checkViewQuestionCount() {
					// Counts selections and submits answers on every tenth one. Selections 1 to 9
					// do nothing; the 10th makes viewCount 10 > 9, submits, and resets the count
					// to 0.
					viewCount++
					if (viewCount > 9) {
						submitQuestionAnswer()
						viewCount = 0
					}
				}

				private var pageScrolledOffsetCount = 0
				private var pageScrolledOffsetPosition = -1
				// Counts consecutive callbacks reporting the pager at rest on the current page.
				// Any other report resets the count. Because toInt() is 0 for every offset below
				// 1, the pixel check is what requires zero movement.
				override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
					if (paperData.currentQuestionIndex == position && positionOffset.toInt() == 0 && positionOffsetPixels == 0) {
						pageScrolledOffsetCount++
						pageScrolledOffsetPosition = position
					} else {
						pageScrolledOffsetCount = 0
						pageScrolledOffsetPosition = -1
					}
				}

				override fun onPageScrollStateChanged(state: Int) {
					// A drag that settles after more than two at-rest callbacks on the same page
					// means the user pushed against an edge without moving. On the last question
					// this triggers onLastQuestionAnswered.
					if (state == ViewPager2.SCROLL_STATE_IDLE && pageScrolledOffsetCount > 2) {
						if (paperData.currentQuestionIndex == pageScrolledOffsetPosition && paperData.isLastQuestion()) {
							onLastQuestionAnswered.invoke()
						}
					}
				}
			})
		}

		// refreshAllData rebuilds the adapter and moves to the stored index before the subclass
		// loads the paper. setupProgress runs last, so earlier refreshProgress calls find no
		// progressView.
		refreshAllData()
		loadPaperInfo()
		setupProgress()
	}

	override fun onResume() {
		super.onResume()
		// While the error frame is shown, resume and pause are not reported to ApiQuestionBank.
		if (!isInErrorFrame) {
			ApiQuestionBank.onExerciseResume(paperData.subjectId)
		}
	}

	override fun onPause() {
		super.onPause()
		// Answers are submitted on every pause, even in the error state.
		submitQuestionAnswer()

		if (!isInErrorFrame) {
			ApiQuestionBank.onExercisePause(paperData.subjectId)
		}
	}

	override fun onDestroy() {
		(progressView as? ExerciseExamProgressBar)?.getTimer()?.countdownGo = false
		ExerciseSetting.unregister()
		super.onDestroy()
	}

	private fun setupToolbar() {
		findViewById<Toolbar>(R.id.toolbar)?.let { mToolbar ->
			mToolbar.setNavigationOnClickListener(onBackClick)
			mToolbar.setNavigationIcon(R.drawable.question_bank_ic_back)
			mToolbar.inflateMenu(R.menu.menu_exercise_setting)
			mToolbar.setOnMenuItemClickListener { it: MenuItem? ->
				when (it?.itemId) {
					null -> {
						false
					}
					R.id.menu_collect -> { // check collection status and request add or remove
						// Builds a fresh callback that logs the code and message and shows them in
						// a short toast.
						fun onError(): (Int, String) -> Unit {
							return { code, message ->
								val msg = "$code $message"
								Log.w("AbsExerciseActivity", msg)
								Toast.makeText(mToolbar.context, msg, Toast.LENGTH_SHORT).show()
							}
						}

						// The question's isFavor flag decides between removing and adding. On
						// success the flag on the current question is flipped and the menu title
						// refreshed.
						paperData.currentQuestion.let { question ->
							if (question.isFavor) {
								ApiQuestionBank.collectQuestionRemove(
									paperData.subjectId,
									question.questionId,
									{
										paperData.currentQuestion.isFavor = false
										updateCollectStatus()
										Toast.makeText(mToolbar.context, "已取消收藏试题", Toast.LENGTH_SHORT).show()
									},
									onError()
								)
							} else {
								// Uses the paper's sectionId unless it is blank, then the
								// question's own sectionId, and an empty string if that is null.
								val sectionId = if (paperData.sectionId.isBlank()) {
									paperData.currentQuestion.sectionId ?: ""
								} else {
									paperData.sectionId
								}
								ApiQuestionBank.collectQuestionAdd(
									paperData.subjectId,
									sectionId,
									paperData.currentQuestion.type,
									question.questionId,
									{
										paperData.currentQuestion.isFavor = true
										updateCollectStatus()
										Toast.makeText(mToolbar.context, "收藏试题成功", Toast.LENGTH_SHORT).show()
									}, onError()
								)
							}
						}
						true
					}
					R.id.menu_answer_card -> {
						onAnswerCardClick()
						true
					}
					R.id.menu_feedback -> {
						startActivity(Intent(mToolbar.context, FeedbackActivity::class.java).apply {
							putExtra("subjectId", paperData.subjectId)
							putExtra("questionId", paperData.currentQuestion.questionId)
						})
						true
					}
					R.id.menu_setting -> {
						// The setting dialog ignores the view it is passed.
						onMenuClick.onClick(it.actionView)
						true
					}
					else -> false
				}
			}

			//TODO: this might cause exception, with no warning
			//强制显示menu的icon
			mToolbar.menu?.let {
				try {
					// The method is looked up on the menu's runtime class. If it is missing or the
					// call fails, the exception is swallowed and the menu keeps its default look.
					val method: Method = it.javaClass.getDeclaredMethod(
						"setOptionalIconsVisible",
						java.lang.Boolean.TYPE
					)
					method.isAccessible = true
					//利用反射调用show icons
					method.invoke(it, true)
				} catch (e: Exception) {
				}
			}

			// update collect menu
			updateCollectStatus()
		}
	}

	/**
	 * The collect item's title names the action a tap will take, based on the current question's
	 * isFavor.
	 */
	protected fun updateCollectStatus() {
		findViewById<Toolbar>(R.id.toolbar)?.let { mToolbar ->
			mToolbar.menu?.findItem(R.id.menu_collect)?.let {
				it.title = (paperData.currentQuestion.isFavor).let { isFavor ->
					if (isFavor) {
						"取消收藏"
					} else "添加收藏"
				}
			}
		}
	}

	/**
	 * refreshAllData only relabels this button while it is visible, so call this first to get the
	 * mode-specific label.
	 */
	fun showSubmitPaperButton(listener: View.OnClickListener) {
		findViewById<TextView>(R.id.exercise_submit_paper).apply {
			visibility = View.VISIBLE

			setOnClickListener(listener)
		}
	}

	/**
	 * A new adapter discards the existing page fragments, so every page is rebuilt from paperData.
	 * The pager then jumps to the stored index without animation.
	 */
	fun refreshAllData() {
		title = ""
		findViewById<TextView>(R.id.toolbar_title).text = exerciseTitle()

		findViewById<ViewPager2>(R.id.exercise_pager).apply {
			adapter = ExercisePagerAdapter()
			setCurrentItem(paperData.currentQuestionIndex, false)
		}
		refreshProgress()
		updateCollectStatus()

		findViewById<TextView>(R.id.exercise_submit_paper).let {
			if (it.visibility == View.VISIBLE) {
				// Only Exam and ExamScore relabel the button; other modes keep the layout's text.
				when (paperData.solution) {
					ExerciseSolution.Exam -> {
						it.text = "交卷"
					}
					ExerciseSolution.ExamScore -> {
						it.text = "查看成绩"
					}
					else -> {
					}
				}
			}
		}
	}

	private fun setupProgress() {
		findViewById<FrameLayout>(R.id.exercise_progress_layout).run {
			removeAllViews()
			// Exam mode gets the countdown bar and every other mode the plain bar. Old views are
			// removed first so that repeated calls don't stack bars.
			progressView = when (paperData.solution) {
				ExerciseSolution.Exam -> ExerciseExamProgressBar(context)
				else -> {
					ExerciseProgressBar(context)
				}
			}
			addView(progressView)
		}
	}

	/**
	 * On timer end callback
	 *
	 */
	protected open fun onTimerEnd() {

	}

	/**
	 * Setup timer, if the view is ExerciseExamProgressBar
	 *
	 */
	fun setupTimer() {
		(progressView as? ExerciseExamProgressBar)?.let {
			// Each tick stores the remaining time and shows elapsed over total. With examDuration
			// 3600 and tick 3000, the bar shows 600 of 3600.
			it.getTimer().run {
				onTimeEndCallback = ::onTimerEnd
				onTimeTickCallback = { tick ->
					paperData.examRemainingTime = tick
					it.setCountDownProgress(
						paperData.examDuration - tick,
						paperData.examDuration
					)
				}

				// Starts from the stored remaining time, not the full duration, so a resumed exam
				// continues where it stopped.
				setTimerDuration(paperData.examRemainingTime)
			}
		}
	}

	fun hideTimer() {
		(progressView as? ExerciseExamProgressBar)?.hideTimer()
	}

	/**
	 * Both bar types show a 1-based number: index 0 of 40 questions is shown as 1 of 40.
	 */
	private fun refreshProgress() {
		progressView?.let { view ->
			when (view) {
				is ExerciseProgressBar -> {
					view.run {
						setQuestionNumber(
							paperData.currentQuestionIndex + 1,
							paperData.totalNumber
						)
						setQuestionType(paperData.currentQuestion.type)
					}
				}
				is ExerciseExamProgressBar -> {
					view.run {
						setQuestionNumber(
							paperData.currentQuestionIndex + 1,
							paperData.totalNumber
						)
						setQuestionType(paperData.currentQuestion.type)
					}
				}
			}
		}
	}

	protected open fun onAnswerCardClick() {
		AnswerCardDialogFragment.showAnswerCardDialog(
			supportFragmentManager,
			paperData.solution
		)
	}

	override fun getQuestionList(): Map<QuestionType, List<QuestionModel>> {
		return paperData.questionGroupByType()
	}

	/**
	 * Moves paperData to the chosen question, then does a full refresh, which rebuilds the
	 * adapter.
	 */
	override fun onAnswerCardClicked(questionNumber: Int) {
		paperData.setCurrentQuestionByNumber(questionNumber)
		refreshAllData()
	}

	/**
	 * Marks the result OK for the caller whenever any answer is given. Answers are submitted at
	 * once only when the current question is the last one.
	 */
	override fun onUserAnswered() {
		setResult(RESULT_OK)

		// on last question answered
		if (paperData.isLastQuestion()) {
			submitQuestionAnswer()
		}
	}

	override fun paperSolution(): ExerciseSolution {
		return paperData.solution
	}

	/**
	 * Has one page per question. Each fragment receives only userId, subjectId and its position.
	 */
	inner class ExercisePagerAdapter : FragmentStateAdapter(this@AbsExerciseActivity) {
		override fun createFragment(position: Int): Fragment {
			return if (useWeb) {
				QuestionWebFragment.newInstance(paperData.userId, paperData.subjectId, position)
			} else {
				QuestionFragment.newInstance(paperData.userId, paperData.subjectId, position)
			}
		}

		override fun getItemCount(): Int {
			return paperData.totalNumber
		}
	}

	protected var isInErrorFrame: Boolean = false
	/**
	 * Replaces the question area with a message and hides the pager, progress strip and submit
	 * button. It also clears the menu. Nothing in this class sets isInErrorFrame back to false.
	 */
	protected fun showErrorFrame(msg: String) {
		isInErrorFrame = true
		findViewById<FrameLayout>(R.id.exercise_frame).run {
			visibility = View.VISIBLE
			removeAllViews()
			View.inflate(context, R.layout.layout_empty, this).also { v ->
				v.findViewById<TextView>(R.id.layout_content).run {
					text = msg
				}
			}
		}
		findViewById<ViewPager2>(R.id.exercise_pager).run {
			visibility = View.GONE
		}
		findViewById<FrameLayout>(R.id.exercise_progress_layout).run {
			visibility = View.GONE
		}
		findViewById<TextView>(R.id.exercise_submit_paper).run {
			visibility = View.GONE
		}
		// clear toolbar menu
		findViewById<Toolbar>(R.id.toolbar)?.also {
			it.menu?.clear()
		}
	}
}
