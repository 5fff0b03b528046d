package com.ixdalio.questionbank.activity

/** 排行榜范围；value 为 leaderboard 接口的 type 参数 */
enum class Ranking(val value: String) {
    All("all"),
    Month("month"),
    Week("week")
}
