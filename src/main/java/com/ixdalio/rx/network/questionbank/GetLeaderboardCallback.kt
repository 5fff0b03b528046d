/*
 * Unwraps LeaderBoardResp so the success lambda gets its leaderboard list, and passes failures
 * through unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetLeaderboardCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (leaderboard: List<LeaderboardModel>) -> Unit
) : RxCallback<LeaderBoardResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: LeaderBoardResp) {
        // There is no emptiness check, so an empty leaderboard still reaches success.
        success.invoke(resp.leaderboard)
    }
}
