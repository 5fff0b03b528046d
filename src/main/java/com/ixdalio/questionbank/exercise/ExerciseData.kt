/*
 * Keeps the questions of one paper loaded page by page, each keyed by a 1-based questionNumber,
 * while currentQuestionIndex is the matching 0-based position. parsePaperInfoModel must run first:
 * it resets the list and both PagingInfo windows. After that, parseNextPaperInfoModel and
 * parsePreviousPaperInfoModel add neighbouring pages of up to 100 and number them from the window
 * edges. addNewModelList keeps the list free of duplicate numbers and sorted, so first() and
 * last() are the lowest and highest loaded numbers. The remaining methods read the loaded
 * questions to collect modified answers, unanswered positions and subjective scores.
 */
package com.ixdalio.questionbank.exercise

import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType
import com.ixdalio.rx.network.questionbank.SubjectiveScoreModel
import com.ixdalio.rx.network.questionbank.UserAnswerQuestionModel

class ExerciseData {

    var currentQuestionIndex = 0
    /**
     * Matched by number rather than list position, since the list may start mid-paper; an unloaded
     * index yields a blank QuestionModel.
     */
    val currentQuestion: QuestionModel
        get() = questionModelList.firstOrNull { currentQuestionIndex == it.questionNumber - 1 } ?: QuestionModel()
    var examDuration = 0
    var examRemainingTime = 0
    var totalNumber = 0
    private val questionModelList = ArrayList<QuestionModel>()
    var userId = ""
    var subjectId = ""
    var sectionId = ""
    var recordId = ""

    /** 答题类型 */
    var solution = ExerciseSolution.Exercise

    /**
     * Window for the next request: startIndex is the 0-based offset, and itemSize 0 marks that the
     * end is reached.
     */
    val nextPage: PagingInfo = object : PagingInfo() {
        override fun isValid() = itemSize > 0
    }
    /**
     * startIndex -1 marks that no earlier questions remain.
     */
    val previousPage: PagingInfo = object : PagingInfo() {
        override fun isValid() = startIndex >= 0 && itemSize > 0
    }

    fun parsePaperInfoModel(paperInfoModel: PaperInfoModel) {
        // The first page replaces whatever was loaded before (a paper loaded again).
        questionModelList.clear()
        recordId = paperInfoModel.examInfo.recordId
        totalNumber = paperInfoModel.totalSize
        examDuration = paperInfoModel.examInfo.examDuration
        examRemainingTime = paperInfoModel.examInfo.examRemainingTime
        currentQuestionIndex = paperInfoModel.pageOffset
        val questionList = paperInfoModel.questionList
        val questionListSize = questionList.size
        // E.g. 250 questions, offset 100, 100 returned: the next window becomes start 200 size
        // 100, numbering starts at 100 so questions are 101-200, and the previous window becomes
        // start 0 size 100.
        updateNextPageInfo(totalNumber, questionListSize, paperInfoModel.pageOffset + questionListSize)
        // Derived from nextPage, so when the page reaches the end (startIndex equals totalSize)
        // numbering still ends at totalNumber.
        val questionNumberStart = nextPage.startIndex - questionListSize
        updatePreviousPageInfo(totalNumber, questionListSize, questionNumberStart)
        questionList.forEachIndexed { index, question ->
            question.questionNumber = questionNumberStart + index + 1
        }
        addNewModelList(questionList)
    }

    fun parseNextPaperInfoModel(paperInfoModel: PaperInfoModel) {
        val questionList = paperInfoModel.questionList
        val questionListSize = questionList.size
        updateNextPageInfo(totalNumber,
            questionListSize, questionModelList.last().questionNumber + questionListSize)
        val questionNumberStart = nextPage.startIndex - questionListSize
        questionList.forEachIndexed { index, question ->
            question.questionNumber = questionNumberStart + index + 1
        }
        addNewModelList(questionList)
    }

    fun parsePreviousPaperInfoModel(paperInfoModel: PaperInfoModel) {
        val questionList = paperInfoModel.questionList
        val questionListSize = questionList.size
        // 0-based offset of the first loaded question; the new page ends just before it, e.g.
        // first 101 with 100 returned gives numbers 1-100 and closes previousPage. nextPage is
        // left untouched.
        val currentPageFirstQuestionNumber = questionModelList.first().questionNumber - 1

        val questionNumberStart = currentPageFirstQuestionNumber - questionListSize
        updatePreviousPageInfo(totalNumber, questionListSize, questionNumberStart)
        questionList.forEachIndexed { index, question ->
            question.questionNumber = questionNumberStart + index + 1
        }
        addNewModelList(questionList)
    }

    val needLoadingNextPage: Boolean
        get() = nextPage.isValid() && currentQuestionIndex + 3 > questionModelList.last().questionNumber

    private fun updateNextPageInfo(totalSize: Int, currentSize: Int, nextPageIndex: Int) {
        // Both end cases give the same closed window; otherwise a fixed page of 100 is requested.
        when { // 已经是最后一页了
            totalSize == currentSize -> {
                nextPage.startIndex = totalSize
                nextPage.itemSize = 0
            }
            // 下一页起始序号等于题目总个数
            totalSize == nextPageIndex -> {
                nextPage.startIndex = totalSize
                nextPage.itemSize = 0
            }
            else -> {
                nextPage.startIndex = nextPageIndex
                nextPage.itemSize = 100
            }
        }
    }

    val needLoadingPreviousPage: Boolean
        get() = previousPage.isValid() && currentQuestionIndex - 3 < questionModelList.first().questionNumber

    private fun updatePreviousPageInfo(totalSize: Int, currentSize: Int, previousPageStart: Int) {
        previousPage.startIndex = when { // 已经是第一页了
            // -1 when the whole paper is loaded or numbering already begins at 1; otherwise the
            // start steps back 100, clamped at 0, and itemSize is the gap, e.g. start 40 gives 0
            // with size 40.
            totalSize == currentSize || previousPageStart == 0 -> -1
            // 返回跳转第一页的序号
            previousPageStart - 100 < 0 -> {
                0
            }
            else -> {
                previousPageStart - 100
            }
        }
        previousPage.itemSize = if (previousPage.startIndex < 0 || previousPageStart == 0) 0 else previousPageStart - previousPage.startIndex
    }

    private fun addNewModelList(modelList : List<QuestionModel>) {
        modelList.forEach { newModel ->
            questionModelList.firstOrNull { it.questionNumber == newModel.questionNumber }.apply {
                if (this == null) {
                    questionModelList.add(newModel)
                }
            }
        }
        // Sorting keeps first() and last() meaningful after a previous page is added.
        if (questionModelList.size > 1) {
            questionModelList.sortBy { it.questionNumber }
        }
    }

    /**
     * index is 0-based; an unloaded index yields a blank QuestionModel.
     */
    fun getQuestion(index : Int) = questionModelList.firstOrNull { it.questionNumber -1 == index } ?: QuestionModel()

    fun questionGroupByType(): Map<QuestionType, List<QuestionModel>> = questionModelList.groupBy { it.type }

    /**
     * Leaves the index unchanged when that number is not loaded.
     */
    fun setCurrentQuestionByNumber(questionNumber: Int) {
        questionModelList.forEach { questionModel ->
            if (questionModel.questionNumber == questionNumber) {
                // The index is the question number - 1, as the pager position is.
                currentQuestionIndex = questionNumber - 1
            }
        }
    }

    fun getUserAnswerQuestion(): List<UserAnswerQuestionModel> {
        return mutableListOf<UserAnswerQuestionModel>().apply {
            questionModelList.forEach {
                // Only modified answers are collected, with a 0-based position and the status
                // reduced to Right, Wrong or None.
                if (it.userAnswerWrapper.isAnswerModify) {
                    UserAnswerQuestionModel(
                        it.questionNumber-1,
                        it.questionId,
                        it.userAnswerWrapper.showAnswer,
                        it.isReadAnalyze,
                        when(it.userAnswerWrapper.answerStatus) {
                            AnswerStatue.Right -> AnswerStatue.Right
                            AnswerStatue.Wrong -> AnswerStatue.Wrong
                            else -> AnswerStatue.None
                        },
                        it.type,
                        it.sectionId ?: ""
                    ).run {
                        add(this)
                    }
                }
            }
        }
    }

    fun getUnansweredQuestionIndex(): Int {
        return (questionModelList.firstOrNull {
            it.userAnswerWrapper.answerStatus == AnswerStatue.None
                    || it.userAnswerWrapper.answerStatus == AnswerStatue.Unanswered
        }?.questionNumber ?: 0).run {
            // Returns the 0-based index of the first loaded unanswered question, e.g. number 7
            // gives 6; if none is found (0) or the number exceeds totalNumber, totalNumber is
            // returned.
            if (1 > this || totalNumber < this) {
                totalNumber
            } else {
                this - 1
            }
        }
    }

    /**
     * Compared with totalNumber, not the loaded list, so it holds only at the paper's real end.
     */
    fun isLastQuestion() = currentQuestionIndex == totalNumber - 1

    fun hasNeedScoreQuestion(): Boolean {
        return needScoreQuestion() != null
    }

    fun needScoreQuestion(): QuestionModel? {
        // First subjective question that was answered but has no saved score.
        return questionModelList.firstOrNull {
            it.type == QuestionType.Subjective
                    && it.userAnswerWrapper.isAnswerModify
                    && !it.questionScore.isUserScoreSaved
        }
    }

    fun getUserScoreQuestion(): List<SubjectiveScoreModel> {
        return mutableListOf<SubjectiveScoreModel>().apply {
            questionModelList.forEach {
                if (it.type == QuestionType.Subjective) {
                    // Every loaded subjective question is listed; one without a saved score
                    // reports 0.0.
                    add(SubjectiveScoreModel(it.questionId, if (it.questionScore.isUserScoreSaved) it.questionScore.userScore else 0.0))
                }
            }
        }
    }
}
