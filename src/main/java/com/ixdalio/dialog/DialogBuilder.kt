/*
 * Collects a dialog's texts and optional view through chained setters that each return the same
 * builder. It reaches CommonDialogFragment as a Serializable inside that fragment's arguments.
 */
package com.ixdalio.dialog

import android.view.View
import java.io.Serializable

class DialogBuilder : Serializable {
    /**
     * Transient, so the view is left out whenever the builder is serialized and comes back null.
     */
    @Transient
    internal var mView: View? = null
    /**
     * An empty string means the dialog omits that part.
     */
    internal var title: String = ""
    internal var message: String = ""
    internal var positive: String = ""
    internal var negative: String = ""
    internal var neutral: String = ""
    fun setTitle(title: String): DialogBuilder {
        this.title = title
        return this
    }

    fun setMessage(message: String): DialogBuilder {
        this.message = message
        return this
    }

    fun setPositiveText(positive: String): DialogBuilder {
        this.positive = positive
        return this
    }

    fun setNegativeText(negative: String): DialogBuilder {
        this.negative = negative
        return this
    }

    fun setNeutralText(neutral: String): DialogBuilder {
        this.neutral = neutral
        return this
    }

    fun setView(view: View):DialogBuilder{
        mView = view
        return this
    }

}
