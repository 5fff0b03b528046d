/*
 * Keeps the exercise screen's text size and day/night theme in private shared preferences, and
 * passes preference changes on to in-memory callback lists. Callers add callbacks, then call
 * register so the preference listener is attached. Setters write through the preferences, and the
 * resulting change event runs the callbacks for that key. unregister detaches the listener and
 * drops every callback.
 */
package com.ixdalio.questionbank.exercise.setting

import android.content.Context
import android.content.SharedPreferences
import com.ixdalio.questionbank.appApplication

object ExerciseSetting {

    private const val TEXT_SIZE = "TEXT_SIZE"
    private const val THEME_COLOR = "THEME_COLOR"

    /**
     * Looked up on each access. It is null when appApplication() gives null; then setters do
     * nothing and getters return their defaults.
     */
    private val sp: SharedPreferences?
        get() = appApplication()?.applicationContext?.getSharedPreferences("ExerciseSetting", Context.MODE_PRIVATE)

    /**
     * Held in a field so the same instance is passed to both register and unregister.
     */
    private val spListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            TEXT_SIZE -> {
                textSizeChangedListener.forEach { it.invoke() }
            }
            THEME_COLOR -> {
                themeColorChangedListener.forEach { it.invoke() }
            }
        }
    }

    private val textSizeChangedListener = ArrayList<() -> Unit>()
    private val themeColorChangedListener = ArrayList<() -> Unit>()

    fun register() {
        sp?.registerOnSharedPreferenceChangeListener(spListener)
    }

    fun unregister() {
        textSizeChangedListener.clear()
        themeColorChangedListener.clear()
        sp?.unregisterOnSharedPreferenceChangeListener(spListener)
    }

    fun addTextSizeChangedListener(listener: () -> Unit) {
        textSizeChangedListener.add(listener)
    }

    fun addThemeColorChangedListener(listener: () -> Unit) {
        themeColorChangedListener.add(listener)
    }

    fun getTextSize(): Float {
        return sp?.getFloat(TEXT_SIZE, 14.0f) ?: 14.0f
    }

    fun setTextSize(textSize: Float) {
        sp?.edit()?.putFloat(TEXT_SIZE, textSize)?.apply()
    }

    fun getThemeColor(): ThemeColor {
        // Any stored value other than Night, including an unknown name, reads as Day.
        val name = sp?.getString(THEME_COLOR, ThemeColor.Day.name) ?: ThemeColor.Day.name
        return if (name == ThemeColor.Night.name) ThemeColor.Night else ThemeColor.Day
    }

    fun setThemeColor(themeColor: ThemeColor) {
        sp?.edit()?.putString(THEME_COLOR, themeColor.name)?.apply()
    }
}
