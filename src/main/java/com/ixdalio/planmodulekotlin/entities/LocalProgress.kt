/*
 * Wraps a progress record in a string-keyed map that backs each typed property, so it can be built
 * from raw column values or from typed arguments.
 */
package com.ixdalio.planmodulekotlin.entities

data class LocalProgress(val map: MutableMap<String, Any>) {
    constructor(): this(mutableMapOf())
    constructor(id: Long, status: String, location: Float, uploaded: Boolean, course_id: String, chapter_id: String, plan_id: String, login_name: String): this() {
        this._id = id
        this.status = status
        this.location = location
        this.uploaded = uploaded
        this.plan_id = plan_id
        this.course_id = course_id
        this.chapter_id = chapter_id
        this.login_name = login_name
    }
    /**
     * Properties read the map entry of the same name; reading an unset one throws.
     */
    var _id: Long by map
    var status: String by map
    var location: Float by map
    var uploaded: Boolean by map
    var plan_id: String by map
    var course_id: String by map
    var chapter_id: String by map
    var login_name: String by map
}
