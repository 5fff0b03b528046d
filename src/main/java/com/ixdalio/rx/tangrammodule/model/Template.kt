/*
 * Pairs a template name with its binary value, both kept as strings.
 */
package com.ixdalio.rx.tangrammodule.model

data class Template(
    var name: String,
    var binary: String
) {
}
