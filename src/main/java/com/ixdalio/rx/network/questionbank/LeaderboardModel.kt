/*
 * One ranking row: JSON rankingUserVo maps to a nullable user defaulting to UserModel(); score and
 * ranking default to empty strings.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardModel(
        @Json(name = "rankingUserVo") val user: UserModel? = UserModel(),
        @Json(name = "score") val score: String = "",
        @Json(name = "ranking") val ranking: String = ""
)
