/*
 * Wraps the question-bank HTTP endpoints: the nested Retrofit interface declares each GET query
 * and form-encoded POST, and the object's functions build a request through it and enqueue it
 * asynchronously. Every wrapper except onExerciseResume and onExercisePause reports back through
 * two caller lambdas, success or failure, using one rule. A network or parsing error gives code
 * -1. A response succeeds only when a body arrived with code 0 and, where the call returns data,
 * the expected field is non-null. The functions return nothing the caller could cancel. Several
 * wrappers share the paperInfo and answerQuestion endpoints and differ only in which fields they
 * fill.
 */
package com.ixdalio.rx.network.questionbank

import android.util.Log
import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiQuestionBank {
    /**
     * Default pageSize for every paperInfo request, including examPaperInfo, which relies on the
     * interface default. The exam history and paper list calls use 10 instead.
     */
    const val PAGE_SIZE = 100

    interface Api {
        @GET("subjectList")
        fun subjectList(@Query("categoryId") categoryId: String = ""): Call<SubjectListResp>
        @GET("subjectInfo")
        fun subjectInfo(@Query("subjectId") subjectId: String = "", @Query("type")  subjectType: String = ""): Call<SubjectInfoResp>
        @GET("searchHistory")
        fun searchList(): Call<SearchListResp>
        @GET("favorList")
        fun favorList(@Query("subjectId") subjectId: String = "", @Query("type") subjectType: String = ""): Call<FavorListResp>
        @GET("categories")
        fun subjectCategories(): Call<SubjectCategoryResp>
        @GET("userSubject")
        fun userSubject(): Call<UserSubjectResp>
        @GET("wrongList")
        fun wrongList(@Query("subjectId") subjectId: String = ""): Call<WrongListResp>
        @GET("paperReport")
        fun paperReport(@Query("subjectId") subjectId: String = "", @Query("recordId") paperId: String = ""): Call<PaperReportResp>
        /**
         * The Kotlin parameter pageOffset is sent as curPage and defaults to 1. getExamHistory
         * passes the caller's value together with a fixed pageSize of 10.
         */
        @GET("examHistory")
        fun examHistory(
                @Query("subjectId") subjectId: String = "",
                @Query("type") type: String = "",
                @Query("curPage") pageOffset: Int = 1,
                @Query("pageSize") pageSize: Int = 10): Call<HistoryResp>
        @GET("leaderboard")
        fun leaderboard(@Query("subjectId") subjectId: String = "", @Query("type") type: String = ""): Call<LeaderBoardResp>
        @GET("evaluationReport")
        fun evaluationReport(@Query("subjectId") subjectId: String = ""): Call<ReportResp>
        /**
         * getPaperList passes only the page, so pageSize stays at this default of 10.
         */
        @GET("list")
        fun examList(
                @Query("curPage") pageOffset: Int = 1,
                @Query("pageSize") pageSize: Int = 10): Call<PaperListResp>
        @GET("search")
        fun searchResult(@Query("word") word: String = ""): Call<SearchResultResp>
        /**
         * Returns the same response type as subjectList; getFeedBackType reads the subjectList
         * field from it.
         */
        @GET("feedbackType")
        fun feedbackTypeList(@Query("subjectId") subjectId: String = ""): Call<SubjectListResp>
        @GET("analysis")
        fun analysis(@Query("subjectId") subjectId: String = "",
                     @Query("recordId") recordId: String = "",
                     @Query("type") type: String = ""): Call<AnalyzeResp>
        /**
         * One endpoint serves chapter, collect, wrong-question and exam paper loads. Each wrapper
         * sets only its own subset of subjectId, sectionId, examId, source, showUserAnswer and
         * questionType and leaves the rest at these defaults. pageOffset is a String so that a
         * wrapper can send an empty value instead of a number. showUserAnswer goes out as true or
         * false.
         */
        @GET("paperInfo")
        fun paperInfo(
                @Query("subjectId") subjectId: String = "",
                @Query("examId") examId: String = "",
                @Query("sectionId") sectionId: String = "",
                @Query("source") questionSource: String = QuestionSource.None.value,
                @Query("showUserAnswer") showUserAnswer: Boolean = false,
                @Query("questionType") questionType: String = QuestionType.All.value,
                @Query("pageOffset") pageOffset: String = "", // 申请题目分页时候使用.
                @Query("pageSize") pageSize: Int = PAGE_SIZE): Call<PaperInfoResp>
        @GET("getShareUrl")
        fun getShareUrl(@Query("subjectId") subjectId: String = "",
                        @Query("recordId") recordId: String = ""): Call<ShareUrlResp>
        @GET("checkExamination")
        fun checkExamination(@Query("id") examId: String = ""): Call<BaseResp>

        @FormUrlEncoded
        @POST("onResume")
        fun onExerciseResume(@Field("subjectId") subjectId: String = ""): Call<BaseResp>
        @FormUrlEncoded
        @POST("onPause")
        fun onExercisePause(@Field("subjectId") subjectId: String = ""): Call<BaseResp>
        /**
         * Shared by chapterAnswerQuestion, wrongAnswerQuestion and examAnswerQuestion. Each
         * wrapper fills only its own fields, so the others go out as empty strings, or 0 for
         * unansweredIndex. answer carries JSON text of the user's answers, or an empty string when
         * the list was empty.
         */
        @FormUrlEncoded
        @POST("answer")
        fun answerQuestion(
                @Field("subjectId") subjectId: String = "",
                @Field("recordId") recordId: String = "", // 考试lastRecord
                @Field("sectionId") sectionId: String = "",
                @Field("unansweredIndex") unansweredIndex: Int = 0,
                @Field("source") source: String = "",
                @Field("questionType") questionType: String = "",
                @Field("answer") answer: String = ""): Call<BaseResp>
        /**
         * subjectiveScore and answer are JSON strings built by the submitPaper wrapper. All four
         * fields are Strings, so the order of the positional arguments there must match this
         * declaration.
         */
        @FormUrlEncoded
        @POST("submitPaper")
        fun submitPaper(
                @Field("subjectId") subjectId: String = "",
                @Field("recordId") recordId: String = "",
                @Field("subjectiveScore") subjectiveScore: String = "",
                @Field("answer") answers: String = "") : Call<BaseResp>
        @FormUrlEncoded
        @POST("saveUserSubject")
        fun saveUserSubject(@Field("subjectId") subjectId: String = ""): Call<BaseResp>
        /**
         * Takes no fields, so it carries no form annotation.
         */
        @POST("clearSearchHistory")
        fun clearSearchHistory() : Call<BaseResp>
        /**
         * ids goes out as a single form field holding the whole array after Retrofit's string
         * conversion, not as one field per id. It defaults to an empty array.
         */
        @FormUrlEncoded
        @POST("deleteExamHistory")
        fun deleteExamHistory(@Field("subjectId") subjectId: String = "", @Field("ids") ids: JSONArray = JSONArray()) : Call<BaseResp>

        /**
         * Removing a favourite sends only the subject and question ids, while collectQuestionAdd
         * also sends sectionId and questionType.
         */
        @FormUrlEncoded
        @POST("unfavor")
        fun collectQuestionRemove(@Field("subjectId") subjectId: String = "",
                                  @Field("questionId") questionId: String = ""): Call<BaseResp>
        @FormUrlEncoded
        @POST("favor")
        fun collectQuestionAdd(@Field("subjectId") subjectId: String = "",
                               @Field("sectionId") sectionId: String = "",
                               @Field("questionType") questionType: String = "",
                               @Field("questionId") questionId: String = ""): Call<BaseResp>
        @FormUrlEncoded
        @POST("feedback")
        fun feedback(@Field("subjectId") subjectId: String = "",
                     @Field("questionId") questionId: String = "",
                     @Field("type") type: String = "",
                     @Field("content") content: String = ""): Call<BaseResp>
    }

    /**
     * Each wrapper calls this anew for every request to get an Api for the question-bank base
     * path. Relative paths such as paperInfo are appended after the trailing slash.
     */
    private fun questionBankApi(): Api = Network.createApi(Api::class.java, "https://questionbank.example/userExam/")

    // 章节练习主接口.
    fun chapterPaperInfo(
            subjectId: String,
            sectionId: String,
            type: QuestionType,
            pageOffset: Int = -1,
            pageSize: Int = PAGE_SIZE,
            success: (PaperInfoModel) -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // A negative pageOffset, including the default -1, is sent as an empty value. Zero or more
        // goes out as decimal text, so -1 becomes "" and 200 becomes "200". subjectId is passed by
        // position and the rest by name. source stays None and showUserAnswer stays false.
        questionBankApi().paperInfo(
                subjectId,
                sectionId = sectionId,
                questionType = type.value,
                pageOffset = if (pageOffset < 0) "" else "$pageOffset",
                pageSize = pageSize).enqueue(object : Callback<PaperInfoResp> {
            // Connection errors, timeouts and body-conversion errors arrive here rather than in
            // onResponse. They are reported as code -1 with the throwable's message, or an empty
            // string when it has none.
            override fun onFailure(call: Call<PaperInfoResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            // Retrofit calls this for any HTTP status and leaves body() null for non-2xx
            // responses, so success needs three checks: a body, code 0 and a non-null paperInfo.
            // Otherwise the values fall back in order. An HTTP 404 with no body gives failure(404,
            // reason phrase). A 200 body with code 0 but no paperInfo gives failure(0, msg), or
            // the HTTP message if msg is null.
            override fun onResponse(call: Call<PaperInfoResp>, response: Response<PaperInfoResp>) {
                val body = response.body()
                val data = body?.paperInfo
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 章节练习暂停接口.
    fun chapterAnswerQuestion(
            subjectId: String,
            sectionId: String,
            unansweredIndex: Int,
            questionType: QuestionType,
            answer: List<UserAnswerQuestionModel>,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // An empty list is sent as an empty string rather than serialized JSON. A non-empty list
        // is serialized by Network.modelListToJson and the JSON is logged at debug level before
        // sending.
        val answerJson = if(answer.isNotEmpty()) Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
            Log.d("wrongAnswerQuestion", "answer=$it")
        } else ""
        // Fills sectionId, unansweredIndex and questionType; recordId and source go out empty.
        // These are the fields in which it differs from the other two answer wrappers.
        questionBankApi().answerQuestion(
                subjectId = subjectId,
                sectionId = sectionId,
                unansweredIndex = unansweredIndex,
                questionType = questionType.value,
                answer = answerJson
        ).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            // BaseResp carries no data field, so success needs only a body with code 0. The
            // failure fallbacks are the same as in the data-returning wrappers.
            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 收藏库主接口.
    fun collectPaperInfo(
            subjectId: String,
            sectionId: String,
            type: QuestionType,
            pageOffset: Int = 0,
            pageSize: Int = PAGE_SIZE,
            success: (PaperInfoModel) -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Tags the request with the Collect source and always sends a numeric pageOffset, 0 by
        // default, so it never sends the empty value that chapterPaperInfo can send.
        // showUserAnswer is set to false explicitly, which matches the interface default.
        questionBankApi().paperInfo(subjectId,
                                    sectionId = sectionId,
                                    questionSource = QuestionSource.Collect.value,
                                    showUserAnswer = false,
                                    questionType = type.value,
                                    pageOffset = "$pageOffset",
                                    pageSize = pageSize).enqueue(object : Callback<PaperInfoResp> {
            override fun onFailure(call: Call<PaperInfoResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<PaperInfoResp>, response: Response<PaperInfoResp>) {
                val body = response.body()
                val data = body?.paperInfo
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 错题库主接口.
    fun wrongPaperInfo(
            subjectId: String,
            source: QuestionSource,
            showUserAnswer: Boolean,
            pageOffset: Int = 0,
            pageSize: Int = PAGE_SIZE,
            success: (PaperInfoModel) -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // No sectionId is sent and questionType stays All. The caller chooses the source and
        // whether earlier user answers are included. pageOffset is always sent as a number.
        questionBankApi().paperInfo(
                subjectId = subjectId,
                questionSource = source.value,
                showUserAnswer = showUserAnswer,
                pageOffset = "$pageOffset",
                pageSize = pageSize).enqueue(object : Callback<PaperInfoResp> {
            override fun onFailure(call: Call<PaperInfoResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<PaperInfoResp>, response: Response<PaperInfoResp>) {
                val body = response.body()
                val data = body?.paperInfo
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 错题库暂停接口.
    fun wrongAnswerQuestion(
            subjectId: String,
            source: QuestionSource,
            answer: List<UserAnswerQuestionModel>,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Uses the same empty-list rule as chapterAnswerQuestion, and the debug log tag is the
        // same in all three answer wrappers.
        val answerJson = if(answer.isNotEmpty()) Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
            Log.d("wrongAnswerQuestion", "answer=$it")
        } else ""
        // Beyond subjectId, only source and answer are set. unansweredIndex goes out as 0, and
        // sectionId, recordId and questionType go out as empty strings.
        questionBankApi().answerQuestion(
                subjectId = subjectId,
                source = source.value,
                answer = answerJson
        ).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 试卷库主接口.
    fun examPaperInfo(
            subjectId: String,
            examId: String,
            success: (PaperInfoModel) -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Only subjectId and examId are set. Source None, questionType All, showUserAnswer false,
        // an empty pageOffset and a pageSize of PAGE_SIZE all come from the interface defaults.
        questionBankApi().paperInfo(
                subjectId = subjectId,
                examId = examId
        ).enqueue(object : Callback<PaperInfoResp> {
            override fun onFailure(call: Call<PaperInfoResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<PaperInfoResp>, response: Response<PaperInfoResp>) {
                val body = response.body()
                val data = body?.paperInfo
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 试卷库暂停接口.
    fun examAnswerQuestion(
            subjectId: String,
            recordId: String,
            answer: List<UserAnswerQuestionModel>,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        val answerJson = if(answer.isNotEmpty()) Network.modelListToJson(answer, UserAnswerQuestionModel::class.java).also {
            Log.d("wrongAnswerQuestion", "answer=$it")
        } else ""

        // Identifies the attempt by recordId; sectionId, source and questionType go out empty and
        // unansweredIndex as 0.
        questionBankApi().answerQuestion(
                subjectId = subjectId,
                recordId = recordId,
                answer = answerJson
        ).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 试卷提交接口.
    fun submitPaper(
            subjectId: String,
            recordId: String,
            subjectiveScore: List<SubjectiveScoreModel>,
            answer: List<UserAnswerQuestionModel>,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Unlike the answer wrappers, both lists are serialized even when empty. An empty list is
        // sent as whatever modelListToJson returns for it, not as an empty string.
        val subjectiveScoreJson = Network.modelListToJson(subjectiveScore, SubjectiveScoreModel::class.java)
        val answerJson = Network.modelListToJson(answer, UserAnswerQuestionModel::class.java)
        // Positional arguments map to subjectId, recordId, subjectiveScore and answer in that
        // order. Because every field is a String, changing the order would swap values without a
        // type error.
        questionBankApi().submitPaper(
                subjectId,
                recordId,
                subjectiveScoreJson,
                answerJson).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 收藏题接口.
    fun collectQuestionAdd(
            subjectId: String,
            sectionId: String,
            questionType: QuestionType,
            questionId: String,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // All four fields are passed by name, and questionType is sent as the enum's value string.
        questionBankApi().collectQuestionAdd(
                subjectId = subjectId,
                sectionId = sectionId,
                questionType = questionType.value,
                questionId = questionId).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 取消收藏题接口.
    fun collectQuestionRemove(
            subjectId: String,
            questionId: String,
            success: () -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Only the two ids are sent. Outcomes are reported with the same code and msg fallbacks as
        // collectQuestionAdd.
        questionBankApi().collectQuestionRemove(
                subjectId = subjectId,
                questionId = questionId).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                if (body != null && body.code == 0) success()
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 进度暂停开始接口.
    fun onExerciseResume(subjectId: String) {
        // Fire-and-forget: both callbacks are empty, so neither a network error nor a non-zero
        // code reaches the caller, and the caller cannot tell when the call finished.
        questionBankApi().onExerciseResume(subjectId).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {}

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {}
        })
    }
    fun onExercisePause(subjectId: String) {
        // Same fire-and-forget handling as onExerciseResume, on the onPause endpoint.
        questionBankApi().onExercisePause(subjectId).enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {}

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {}
        })
    }

    // 解析接口.
    fun examAnalysis(
            subjectId: String,
            recordId: String,
            type: ExamAnalysisType,
            success: (List<QuestionModel>) -> Unit = {},
            failure: (Int, String) -> Unit = { _, _ -> }) {
        // Arguments follow the interface order subjectId, recordId, type. On success the caller
        // gets the body's questionList directly.
        questionBankApi().analysis(subjectId, recordId, type.value).enqueue(object : Callback<AnalyzeResp> {
            override fun onFailure(call: Call<AnalyzeResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<AnalyzeResp>, response: Response<AnalyzeResp>) {
                val body = response.body()
                val data = body?.questionList
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })
    }

    // 题库列表接口.
    fun subjectCategories(success: (List<CategoryListModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().subjectCategories().enqueue(object : Callback<SubjectCategoryResp> {
            // These single-expression wrappers return the result of enqueue, which is Unit. As
            // with the block-bodied ones, the caller gets nothing to cancel or await.
            override fun onFailure(call: Call<SubjectCategoryResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<SubjectCategoryResp>, response: Response<SubjectCategoryResp>) {
                val body = response.body()
                val data = body?.subjectCategory
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    /**
     * categoryId is passed through unchanged, so an empty string still sends the key with an empty
     * value.
     */
    fun subjectList(categoryId: String, success: (List<SubjectListModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().subjectList(categoryId).enqueue(object : Callback<SubjectListResp> {
            override fun onFailure(call: Call<SubjectListResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<SubjectListResp>, response: Response<SubjectListResp>) {
                val body = response.body()
                val data = body?.subjectList
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    // 题库信息接口.
    fun getSubjectInfo(subjectId: String, subjectType: String, success: (SubjectInfoModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().subjectInfo(subjectId, subjectType).enqueue(object : Callback<SubjectInfoResp> {
            // subjectType is sent as a raw String here, unlike the paper wrappers, which take an
            // enum and send its value.
            override fun onFailure(call: Call<SubjectInfoResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<SubjectInfoResp>, response: Response<SubjectInfoResp>) {
                val body = response.body()
                val data = body?.subjectInfo
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    // 用户题库列表接口.
    fun userSubject(success: (UserSubjectModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().userSubject().enqueue(object : Callback<UserSubjectResp> {
            // Succeeds only if userSubjectModel is present in a code-0 body. A missing model goes
            // to failure with the body's code, which may be 0.
            override fun onFailure(call: Call<UserSubjectResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<UserSubjectResp>, response: Response<UserSubjectResp>) {
                val body = response.body()
                val data = body?.userSubjectModel
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    // 搜索列表接口.
    fun searchList(success: (SearchListModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().searchList().enqueue(object : Callback<SearchListResp> {
            // searchData is required. A code-0 body without it is reported as failure(0, msg).
            override fun onFailure(call: Call<SearchListResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<SearchListResp>, response: Response<SearchListResp>) {
                val body = response.body()
                val data = body?.searchData
                if (body != null && body.code == 0 && data != null) success(data)
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    fun clearSearchHistory(success: (String) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
        questionBankApi().clearSearchHistory().enqueue(object : Callback<BaseResp> {
            override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                failure(-1, t.message ?: "")
            }

            override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                val body = response.body()
                // Data-less operations pass the server's msg to success, or an empty string when
                // msg is null. clearSearchHistory, saveUserSubject, feedback and deleteExamHistory
                // all follow this pattern.
                if (body != null && body.code == 0) success(body.msg ?: "")
                else failure(body?.code ?: response.code(), body?.msg ?: response.message())
            }
        })

    fun saveUserSubject(subjectId: String, success: (String) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().saveUserSubject(subjectId).enqueue(object : Callback<BaseResp> {
                override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                    val body = response.body()
                    if (body != null && body.code == 0) success(body.msg ?: "")
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getSearchResult(word: String, success: (List<SearchResultModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().searchResult(word).enqueue(object : Callback<SearchResultResp> {
                override fun onFailure(call: Call<SearchResultResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<SearchResultResp>, response: Response<SearchResultResp>) {
                    val body = response.body()
                    val data = body?.resultList
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getFeedBackType(subjectId: String, success: (List<SubjectListModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().feedbackTypeList(subjectId).enqueue(object : Callback<SubjectListResp> {
                override fun onFailure(call: Call<SubjectListResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<SubjectListResp>, response: Response<SubjectListResp>) {
                    val body = response.body()
                    val data = body?.subjectList
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun feedback(subjectId: String, questionId: String, type: String, content: String, success: (String) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().feedback(subjectId, questionId, type, content).enqueue(object : Callback<BaseResp> {
                override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                    val body = response.body()
                    if (body != null && body.code == 0) success(body.msg ?: "")
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getPaperList(pageOffset: Int, success: (List<PaperListModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().examList(pageOffset).enqueue(object : Callback<PaperListResp> {
                override fun onFailure(call: Call<PaperListResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<PaperListResp>, response: Response<PaperListResp>) {
                    val body = response.body()
                    val data = body?.paperList?.rows
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getReport(subjectId: String, success: (ReportModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().evaluationReport(subjectId).enqueue(object : Callback<ReportResp> {
                override fun onFailure(call: Call<ReportResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<ReportResp>, response: Response<ReportResp>) {
                    val body = response.body()
                    val data = body?.report
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getLeaderboard(subjectId: String, type: String, success: (List<LeaderboardModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().leaderboard(subjectId, type).enqueue(object : Callback<LeaderBoardResp> {
                override fun onFailure(call: Call<LeaderBoardResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<LeaderBoardResp>, response: Response<LeaderBoardResp>) {
                    val body = response.body()
                    val data = body?.leaderboard
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getExamHistory(subjectId: String, type: String, pageOffset: Int, success: (List<HistoryModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().examHistory(subjectId, type, pageOffset, 10).enqueue(object : Callback<HistoryResp> {
                override fun onFailure(call: Call<HistoryResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<HistoryResp>, response: Response<HistoryResp>) {
                    val body = response.body()
                    val data = body?.historyList
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun deleteExamHistory(subjectId: String, ids: JSONArray = JSONArray(), success: (String) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().deleteExamHistory(subjectId, ids).enqueue(object : Callback<BaseResp> {
                override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                    val body = response.body()
                    if (body != null && body.code == 0) success(body.msg ?: "")
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getWrongList(subjectId: String, success: (WrongListModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().wrongList(subjectId).enqueue(object : Callback<WrongListResp> {
                override fun onFailure(call: Call<WrongListResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<WrongListResp>, response: Response<WrongListResp>) {
                    val body = response.body()
                    val data = body?.wrongList
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getFavorList(subjectId: String, subjectType: String, success: (FavorListModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().favorList(subjectId, subjectType).enqueue(object : Callback<FavorListResp> {
                override fun onFailure(call: Call<FavorListResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<FavorListResp>, response: Response<FavorListResp>) {
                    val body = response.body()
                    val data = body?.favorList
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getPaperReport(subjectId: String, paperId: String, success: (PaperReportModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().paperReport(subjectId, paperId).enqueue(object : Callback<PaperReportResp> {
                override fun onFailure(call: Call<PaperReportResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<PaperReportResp>, response: Response<PaperReportResp>) {
                    val body = response.body()
                    val data = body?.paperReport
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun getShareUrl(subjectId: String, recordId: String, success: (ShareUrlModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().getShareUrl(subjectId, recordId).enqueue(object : Callback<ShareUrlResp> {
                override fun onFailure(call: Call<ShareUrlResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<ShareUrlResp>, response: Response<ShareUrlResp>) {
                    val body = response.body()
                    val data = body?.shareUrl
                    if (body != null && body.code == 0 && data != null) success(data)
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })

    fun checkExamination(examId: String, success: () -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) =
            questionBankApi().checkExamination(examId).enqueue(object : Callback<BaseResp> {
                override fun onFailure(call: Call<BaseResp>, t: Throwable) {
                    failure(-1, t.message ?: "")
                }

                override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                    val body = response.body()
                    if (body != null && body.code == 0) success()
                    else failure(body?.code ?: response.code(), body?.msg ?: response.message())
                }
            })
}
