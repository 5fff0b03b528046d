/*
 * A no-op success handler that discards the received leaderboard list.
 */
package com.ixdalio.rx.network.questionbank

object GetLeaderboardDefaultSuccess :
    (List<LeaderboardModel>) -> Unit {
    override fun invoke(p1: List<LeaderboardModel>) {
    }
}
