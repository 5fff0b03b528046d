/*
 * Shows an AlertDialog built from a DialogBuilder and reports button clicks to an optional
 * listener. newInstance stores the builder in the arguments. onCreate copies its texts and view
 * into fields, and onCreateDialog builds the dialog from whichever of them are set. The caller
 * sets the listener after construction, and it is not saved. onSaveInstanceState records only
 * whether one existed, so onCreate can close a recreated instance.
 */
package com.ixdalio.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * [DialogFragment] subclass.
 * Use the [CommonDialogFragment.newInstance] factory method to
 * create an instance of this dialog.
 */
class CommonDialogFragment : DialogFragment() {
    /**
     * Receives button clicks; when null, a click only closes the dialog.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Copied from the builder in onCreate; an empty string leaves that part out of the dialog.
     */
    private var title = ""
    private var message = ""
    private var positive = ""
    private var negative = ""
    private var neutral = ""

    private var mView: View? = null

    fun setFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments are expected to come from newInstance; a bundle without this key makes the
            // cast fail.
            val builder = it.getSerializable("builder") as DialogBuilder
            title = builder.title
            message = builder.message
            positive = builder.positive
            negative = builder.negative
            neutral = builder.neutral
            mView = builder.mView
        }
        isCancelable = true
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog)
        // Recreated, the caller's listener is gone, so a dialog that had one closes instead of
        // offering buttons that no longer answer.
        if (savedInstanceState?.getBoolean("listener") == true) dismissAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The listener itself is not saved, so only this flag survives for onCreate to read back.
        outState.putBoolean("listener", listener != null)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removes this instance from the manager before showing it. Any exception from either
            // step is printed rather than thrown, so the caller carries on even when no dialog
            // appears.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no context the builder is null, every setter below is skipped and the cast on
        // return fails.
        val builder = context?.let {
            AlertDialog.Builder(it)
        }
        // Each part is added only when set: a builder with just a title and positive text gives a
        // dialog with one button.
        if (!TextUtils.isEmpty(title)) {
            builder?.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder?.setMessage(message)
        }
        if (mView != null) {
            builder?.setView(mView)
        }
        if (!TextUtils.isEmpty(negative)) {
            // Each button dismisses the dialog before notifying the listener.
            builder?.setNegativeButton(negative, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                    listener?.onDialogNegativeClick()
                }
            })
        }
        if (!TextUtils.isEmpty(positive)) {
            builder?.setPositiveButton(positive, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    listener?.onDialogPositiveClick()
                }
            })
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder?.setNeutralButton(neutral, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    listener?.onDialogNeutralClick()
                }
            })
        }
        return builder?.create() as Dialog
    }


    /**
     * Empty open methods let a caller override only the clicks it cares about.
     */
    abstract class OnFragmentInteractionListener {
        open fun onDialogNegativeClick() {}

        open fun onDialogPositiveClick() {}

        open fun onDialogNeutralClick() {}
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        @JvmStatic
        fun newInstance(params: DialogBuilder): CommonDialogFragment {
            // The builder is stored under the "builder" key that onCreate reads.
            val fragment = CommonDialogFragment()
            val args = Bundle()
            args.putSerializable("builder", params)
            fragment.arguments = args
            return fragment
        }
    }
}
