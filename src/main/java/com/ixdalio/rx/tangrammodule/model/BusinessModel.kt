/*
 * Groups an event's title, action and its Business data together.
 */
package com.ixdalio.rx.tangrammodule.model

data class BusinessModel(
    var title: String,
    var business: Business,
    var action: String
) {
}
