/*
 * Groups the apply-status code strings as fixed values in one object.
 */
package com.ixdalio.rx.constants

object MyApplyStatusConstants {
    val all = ""
    val undone = "085001"
    val waiteAudit = "085002"
    val unPass = "085003"
    val pass = "085004"
    val unAplyment = "085005"

}
