/*
 * Drives an answer-card list in which each row is one question-type group from questionMap, plus
 * an extra report header row at position 0 when solutionAddition is Report. getItemViewType and
 * getItemCount add that header row, and onBindViewHolder shifts later positions back by one so
 * group rows still index the map from zero. Each group row fills two nested grids: a five-column
 * grid of numbered cells from createQuestionNumberList, and a two-column legend of per-status
 * counts. Tapping a number finds the questions with that number and passes each one to
 * onNumberClick. Cell colours, backgrounds and legend text depend on both exerciseSolution and
 * solutionAddition.
 */
package com.ixdalio.questionbank.exercise

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.view.CircleProgressView
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.PaperReportModel
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 答题卡适配器
 */
class AnswerCardGroupAdapter(
    private val exerciseSolution: ExerciseSolution,
    private val questionMap: Map<QuestionType, List<QuestionModel>>?,
    private val solutionAddition: ExerciseSolutionAddition,
    private val extendedData: Any? = null,
    private val onNumberClick: (QuestionModel) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 根据分组类型返回分组视图
     */
    override fun getItemViewType(position: Int): Int {
        // Only row 0 in Report mode is the header. Every other row, including all WrongAnalyze
        // rows, uses the None ordinal as the group view type.
        return if (solutionAddition == ExerciseSolutionAddition.Report && position == 0) {
            ExerciseSolutionAddition.Report.ordinal
        } else {
            ExerciseSolutionAddition.None.ordinal
        }
    }

    /**
     * 创建group对应的视图对象
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are enum ordinals, so this check must use the same constants that
        // getItemViewType returns.
        return if (viewType == ExerciseSolutionAddition.Report.ordinal) {
            AnswerCardGroupForReportViewHolder(LayoutInflater.from(parent.context), parent)
        } else {
            AnswerCardGroupViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    /**
     * 绑定数据到视图中
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With a null map nothing is bound, yet in Report mode getItemCount still reports one row.
        // That header row is then created but left empty.
        if (questionMap == null) {
            return
        }
        when (solutionAddition) {
            ExerciseSolutionAddition.None -> {
                if (holder is AnswerCardGroupViewHolder) {
                    onExerciseSolutionAdditionNone(holder, position, questionMap)
                }
            }
            ExerciseSolutionAddition.WrongAnalyze -> {
                if (holder is AnswerCardGroupViewHolder) {
                    onExerciseSolutionAdditionWrong(holder, position, questionMap)
                }
            }
            ExerciseSolutionAddition.Report -> {
                if (holder is AnswerCardGroupViewHolder) {
                    // Row 0 is the header, so group rows subtract one. Row 1 binds the map's first
                    // question type.
                    onExerciseSolutionAdditionNone(holder, position - 1, questionMap)
                } else if (holder is AnswerCardGroupForReportViewHolder && extendedData is PaperReportModel) {
                    onExerciseSolutionAdditionReport(holder, extendedData)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The header adds one row. Three question types give four rows.
        return if (solutionAddition == ExerciseSolutionAddition.Report) {
            (questionMap?.size ?: 0) + 1
        } else {
            questionMap?.size ?: 0
        }
    }

    /**
     * 处理普通模式的视图显示
     */
    private fun onExerciseSolutionAdditionNone(
        holder: AnswerCardGroupViewHolder,
        position: Int,
        map: Map<QuestionType, List<QuestionModel>>,
    ) {
        // Groups follow the map's key iteration order, and the key set is copied to a list on
        // every bind. position must lie within the key count.
        val questionType = map.keys.toList()[position]
        val questionList = map[questionType] ?: mutableListOf()
        //题目分组标题
        holder.typeView.text = questionType.description
        //分组抽取每个分组下答题状态
        val questionByAnswerStateMap: MutableMap<AnswerStatue, MutableList<QuestionModel>> =
            mutableMapOf()
        // Questions are bucketed by answerStatus. Only the bucket sizes are used below.
        questionList.forEach {
            val answerState = it.userAnswerWrapper.answerStatus
            val questions =
                questionByAnswerStateMap[answerState] ?: mutableListOf()
            questions.add(it)
            questionByAnswerStateMap[answerState] = questions
        }
        val answered = questionByAnswerStateMap[AnswerStatue.Answered]?.size ?: 0
        val right = questionByAnswerStateMap[AnswerStatue.Right]?.size ?: 0
        val wrong = questionByAnswerStateMap[AnswerStatue.Wrong]?.size ?: 0
        val none = questionByAnswerStateMap[AnswerStatue.None]?.size ?: 0
        val unAnswered = questionByAnswerStateMap[AnswerStatue.Unanswered]?.size ?: 0
        val allCount = questionList.size
        // Right, Wrong and Answered count as done, while None and Unanswered do not. Ten questions
        // with 3 right, 2 wrong and 1 answered show "共10题，已作答6题".
        val doneCount = answered + right + wrong
        // 设置问题状态分组的描述文本
        holder.countView.text = "共${allCount}题，已作答${doneCount}题"

        //数字状态
        val numberList = holder.numberListView
        // Every bind creates a new layout manager and adapter, so a recycled holder never keeps
        // the grid of a previous group.
        numberList.layoutManager = GridLayoutManager(numberList.context, 5)
        numberList.adapter = AnswerCardNumberAdapter(createQuestionNumberList(questionList)) {
            //外部数字点击事件
            questionList.forEach { model ->
                if (model.questionNumber == it) {
                    // Every question whose number matches the tapped number is passed on.
                    // Duplicate numbers in a group trigger one callback each.
                    onNumberClick.invoke(model)
                }
            }
        }
        // Turning off nested scrolling makes the inner grid scroll with the outer list instead of
        // on its own.
        numberList.isNestedScrollingEnabled = false

        //问题状态分组
        val answerStatusMap = mutableMapOf<AnswerStatue, Int>()
        // Statuses with a zero count are left out, so the legend lists only statuses present in
        // the group.
        val addAnswerStatusCount: (AnswerStatue, Int) -> Unit = { answerStatus, count ->
            if (count > 0) {
                answerStatusMap[answerStatus] = count
            }
        }
        // mutableMapOf keeps insertion order, so the legend appears in the order of these calls.
        // In exam modes all done statuses are merged into one Answered entry carrying doneCount.
        when (exerciseSolution) {
            //练习，解析模式
            ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                addAnswerStatusCount(AnswerStatue.Answered, answered)
                addAnswerStatusCount(AnswerStatue.Right, right)
                // None and Unanswered are merged under Unanswered. Two None and one Unanswered
                // give "未作答3题".
                addAnswerStatusCount(AnswerStatue.Unanswered, none + unAnswered)
                addAnswerStatusCount(AnswerStatue.Wrong, wrong)
            }
            //成绩，考试模式
            ExerciseSolution.ExamScore, ExerciseSolution.Exam -> {
                addAnswerStatusCount(AnswerStatue.Answered, doneCount)
                addAnswerStatusCount(AnswerStatue.Unanswered, none + unAnswered)
            }
        }

        val statusList = holder.statusListView
        statusList.layoutManager = GridLayoutManager(statusList.context, 2)
        statusList.adapter = AnswerCardStatusAdapter(
            createQuestionStatusListByAnswerStatus(answerStatusMap)
        )
        statusList.isNestedScrollingEnabled = false
    }

    /**
     * 处理错题解析模式的视图显示
     */
    private fun onExerciseSolutionAdditionWrong(
        holder: AnswerCardGroupViewHolder,
        position: Int,
        map: Map<QuestionType, List<QuestionModel>>,
    ) {
        // Only WrongAnalyze reaches this path, and it never has a header row, so position indexes
        // the keys unshifted.
        val questionType = map.keys.toList()[position]
        val questionList = map[questionType] ?: mutableListOf()
        //题目分组标题
        holder.typeView.text = questionType.description
        //查看状态进行分组
        val isViewedMap = mutableMapOf<Boolean, MutableList<QuestionModel>>()
        // Questions are split by isViewed, so the map holds at most the keys true and false.
        questionList.forEach { question ->
            val isViewed = question.userAnswerWrapper.isViewed
            val isViewedList = isViewedMap[isViewed] ?: mutableListOf()
            isViewedList.add(question)
            isViewedMap[isViewed] = isViewedList
        }
        val viewed = isViewedMap[true]?.size ?: 0
        val unViewed = isViewedMap[false]?.size ?: 0

        // 设置问题状态分组的描述文本
        holder.countView.text = "共${questionList.size}题，已查看${viewed}题"
        //数字状态
        val numberList = holder.numberListView
        numberList.layoutManager = GridLayoutManager(numberList.context, 5)
        numberList.adapter = AnswerCardNumberAdapter(createQuestionNumberList(questionList)) {
            //外部数字点击事件
            questionList.forEach { model ->
                if (model.questionNumber == it) {
                    onNumberClick.invoke(model)
                }
            }
        }
        numberList.isNestedScrollingEnabled = false

        //问题状态分组
        val info = mutableListOf<AnswerCardGroupShowInfo>()
        // The legend has at most two entries, and an empty category is omitted. It uses fixed text
        // rather than counts, and sets no contentColor.
        if (viewed > 0) {
            info.add(
                AnswerCardGroupShowInfo(
                    content = "已查看题目",
                    bgDrawableId = R.drawable.bg_answer_card_status_answered
                )
            )
        }
        if (unViewed > 0) {
            info.add(
                AnswerCardGroupShowInfo(
                    content = "未查看题目",
                    bgDrawableId = R.drawable.bg_answer_card_status_unanswered
                )
            )
        }

        //问题状态分组
        val statusList = holder.statusListView
        statusList.layoutManager = GridLayoutManager(statusList.context, 2)
        statusList.adapter = AnswerCardStatusAdapter(info)
        statusList.isNestedScrollingEnabled = false
    }

    /**
     * 处理考试成绩分组的视图显示
     */
    private fun onExerciseSolutionAdditionReport(
        holder: AnswerCardGroupForReportViewHolder,
        reportModel: PaperReportModel,
    ) {
        // Views are looked up by id on every bind instead of being cached in the holder.
        holder.itemView.findViewById<TextView>(R.id.paper_name).text = reportModel.name
        holder.itemView.findViewById<TextView>(R.id.score).text = reportModel.score.toString()
        // totalScore is truncated to an Int for this label. The progress ring below gets score /
        // totalScore * 100, so 72 out of 120 gives 60.
        holder.itemView.findViewById<TextView>(R.id.total_score).text =
            holder.itemView.context.getString(
                R.string.score_tip,
                reportModel.totalScore.toInt()
            )

        //更新进度图
        holder.itemView.findViewById<CircleProgressView>(R.id.paper_progress_score)
            .progress = reportModel.score.toFloat() / reportModel.totalScore.toFloat() * 100
        //回答时长
        holder.itemView.findViewById<TextView>(R.id.answer_duration).text =
            reportModel.answerDuration
        //考试时长
        holder.itemView.findViewById<TextView>(R.id.duration).text =
            holder.itemView.context.getString(
                R.string.duration_total,
                reportModel.duration
            )
        //正确率
        holder.itemView.findViewById<TextView>(R.id.right_rate).text = reportModel.rightRate
        // beatRate, answerCount and duration are formatted through string resources, while ranking
        // and score are shown with toString.
        holder.itemView.findViewById<TextView>(R.id.beat_rate).text =
            holder.itemView.context.getString(R.string.beat_tip, reportModel.beatRate)
        holder.itemView.findViewById<TextView>(R.id.ranking).text = reportModel.ranking.toString()
        holder.itemView.findViewById<TextView>(R.id.answer_count).text =
            holder.itemView.context.getString(R.string.answer_count, reportModel.answerCount)
    }


    /**
     * 把问题列表转换成答案卡底部显示的问题列表样式数据
     */
    private fun createQuestionNumberList(
        questionList: List<QuestionModel>
    ): List<AnswerCardGroupShowInfo> {
        val numberList = mutableListOf<AnswerCardGroupShowInfo>()
        // Each question becomes one cell, in list order, with its number as the text.
        questionList.forEach { it ->
            val number = it.questionNumber.toString()
            // Report colours cells like None. White marks a cell with an answer, or in
            // WrongAnalyze a viewed question, and black marks the rest.
            val textColor = when (solutionAddition) {
                ExerciseSolutionAddition.None, ExerciseSolutionAddition.Report -> {
                    val answerStatus = it.userAnswerWrapper.answerStatus
                    if (answerStatus == AnswerStatue.Right || answerStatus == AnswerStatue.Wrong || answerStatus == AnswerStatue.Answered) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                }
                ExerciseSolutionAddition.WrongAnalyze -> {
                    val isViewed = it.userAnswerWrapper.isViewed
                    if (isViewed) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                }
            }
            //根据状态计算显示的背景资源ID
            val bgResId = when (exerciseSolution) {
                // Exercise ignores solutionAddition and shows the full
                // right/wrong/answered/unanswered backgrounds.
                ExerciseSolution.Exercise -> {
                    when (it.userAnswerWrapper.answerStatus) {
                        AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                        AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
                ExerciseSolution.Analyze -> {
                    when (solutionAddition) {
                        ExerciseSolutionAddition.None, ExerciseSolutionAddition.Report -> {
                            when (it.userAnswerWrapper.answerStatus) {
                                AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                                AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                                AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                                else -> R.drawable.bg_answer_card_status_unanswered
                            }
                        }
                        // Under Analyze with WrongAnalyze the background follows isViewed and
                        // reuses the answered and unanswered drawables.
                        ExerciseSolutionAddition.WrongAnalyze -> {
                            val isViewed = it.userAnswerWrapper.isViewed
                            if (isViewed) {
                                R.drawable.bg_answer_card_status_answered
                            } else {
                                R.drawable.bg_answer_card_status_unanswered
                            }
                        }
                    }
                }
                // Exam modes hide right and wrong, so every done status shares the answered
                // background.
                ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                    when (it.userAnswerWrapper.answerStatus) {
                        AnswerStatue.Right, AnswerStatue.Wrong, AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
            }
            numberList.add(
                AnswerCardGroupShowInfo(
                    content = number,
                    contentColor = textColor,
                    bgDrawableId = bgResId
                )
            )
        }
        return numberList
    }

    /**
     * 根据答题状态统计，创建对应答案卡状态描述数据列表
     * questionStatusCountMap:分组题目答题状态的统计:对应的数量 ，例如：已作答:20
     */
    private fun createQuestionStatusListByAnswerStatus(
        questionStatusCountMap: Map<AnswerStatue, Int>
    ): List<AnswerCardGroupShowInfo> {
        // Each entry of the count map becomes one legend item, in the map's insertion order.
        val questionStatusList = mutableListOf<AnswerCardGroupShowInfo>()
        //遍历map，然后创建问题状态描述数据，用于在答题卡底部展示
        questionStatusCountMap.entries.forEach { map ->
            val description = when (exerciseSolution) {
                // The text is a status label followed by the count and 题. Right with a count of 4
                // gives "正确4题", and None or Unanswered fall under "未作答".
                ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                    "${
                        when (map.key) {
                            AnswerStatue.Right -> "正确"
                            AnswerStatue.Wrong -> "错误"
                            AnswerStatue.Answered -> "已作答"
                            else -> "未作答"
                        }
                    }${map.value}题"
                }
                // Exam modes give every done status the same "已作答" label. The map built for these
                // modes holds only the Answered and Unanswered keys.
                ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                    "${
                        when (map.key) {
                            AnswerStatue.Right, AnswerStatue.Wrong, AnswerStatue.Answered -> "已作答"
                            else -> "未作答"
                        }
                    }${map.value}题"
                }
            }
            // The background mirrors the label mapping above, so each legend item matches the
            // colour of its number cells.
            val bgResId = when (exerciseSolution) {
                ExerciseSolution.Exercise, ExerciseSolution.Analyze -> {
                    when (map.key) {
                        AnswerStatue.Right -> R.drawable.bg_answer_card_status_right
                        AnswerStatue.Wrong -> R.drawable.bg_answer_card_status_wrong
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
                ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                    when (map.key) {
                        AnswerStatue.Right,
                        AnswerStatue.Wrong,
                        AnswerStatue.Answered -> R.drawable.bg_answer_card_status_answered
                        else -> R.drawable.bg_answer_card_status_unanswered
                    }
                }
            }
            questionStatusList.add(
                AnswerCardGroupShowInfo(
                    content = description,
                    bgDrawableId = bgResId
                )
            )
        }
        return questionStatusList
    }

}
