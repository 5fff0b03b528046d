/*
 * Response whose "data" array becomes a mutable leaderboard list, empty when absent, plus
 * inherited message and status.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderBoardResp(@Json(name = "data") val leaderboard: MutableList<LeaderboardModel> = mutableListOf()): BaseResp()
