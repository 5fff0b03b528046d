/*
 * Holds one exam record linked to a plan by plan_id, with its pass mark, duration, score and
 * remaining retakes; it carries data only and has no behavior.
 */
package com.ixdalio.planmodulekotlin.entities

/**
 * result, score and reason may be null; equals, hashCode and copy cover all thirteen constructor
 * properties.
 */
data class ExamEntity(var id: String,
                      var name: String,
                      var user_name: String,
                      var plan_id: String,
                      var result: String?,
                      var duration: Int,
                      var pass_scores: Double,
                      var open_till: String,
                      var score: String?,
                      var reason: String?,
                      var status: Int,
                      var retest_remains: Int,
                      var pass_status: Int)
{

}
