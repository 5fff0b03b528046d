/*
 * Holds a business entry's data and ads id as plain strings.
 */
package com.ixdalio.rx.tangrammodule.model

data class Business(
    var data: String,
    var adsId: String
) {

}
