/*
 * Shows a bottom sheet whose two radio groups write the chosen theme and text size straight into
 * ExerciseSetting. Nothing is returned to the caller. Each check change is stored through the
 * preferences, and views that added callbacks to ExerciseSetting react to the change event that
 * follows. showSettingDialog is the entry point and creates a fresh instance under a fixed tag.
 */
package com.ixdalio.questionbank.exercise.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.FragmentManager
import com.ixdalio.questionbank.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExerciseViewSettingDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_view_setting_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A checkedId that matches no branch, such as -1 after a check is cleared, writes nothing.
        view.findViewById<RadioGroup>(R.id.dialog_display_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.dialog_display_day -> {
                    ExerciseSetting.setThemeColor(ThemeColor.Day)
                }
                R.id.dialog_display_night -> {
                    ExerciseSetting.setThemeColor(ThemeColor.Night)
                }
            }
        }
        // Sizes map to 14, 16 and 18. 14 equals the default that getTextSize returns when nothing
        // is stored.
        view.findViewById<RadioGroup>(R.id.dialog_size_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.dialog_size_normal -> {
                    ExerciseSetting.setTextSize(14f)
                }
                R.id.dialog_size_middle -> {
                    ExerciseSetting.setTextSize(16f)
                }
                R.id.dialog_size_big -> {
                    ExerciseSetting.setTextSize(18f)
                }
            }
        }
    }

    companion object {

        fun showSettingDialog(manager: FragmentManager) {
            ExerciseViewSettingDialogFragment().show(manager, "ExerciseViewSettingDialogFragment")
        }
    }
}
