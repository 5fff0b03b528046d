/*
 * Shows three CheckedTextView filter options that act as a single choice and reports the chosen
 * one to the host. onAttach requires the host context to implement OnFragmentInteractionListener
 * and stores it, and onDetach clears it. While the listener is set, each option click checks that
 * option, unchecks the other two and passes the matching companion string. A click on the root
 * view passes an empty string instead.
 */
package com.ixdalio.planmodulekotlin.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.fragment.app.Fragment

import com.ixdalio.planmodulekotlin.R

/**
 * A simple [Fragment] subclass.
 * Use the [CourseCategoryFilterFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CourseCategoryFilterFragment : Fragment() {

    /**
     * Every click handler checks this field first, so no check state changes and no callback fires
     * while the fragment is detached.
     */
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_category_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The clicked option is always set to checked rather than toggled, so clicking an already
        // chosen option keeps it chosen and reports it again.
        view.findViewById<CheckedTextView>(R.id.filter_category_all).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = true
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = false
                mListener?.onFragmentInteraction(allString)
            }
        }

        view.findViewById<CheckedTextView>(R.id.filter_required).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = true
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = false
                mListener?.onFragmentInteraction(requiredString)
            }
        }

        view.findViewById<CheckedTextView>(R.id.filter_not_required).setOnClickListener {
            if (mListener != null) {
                view.findViewById<CheckedTextView>(R.id.filter_category_all).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_required).isChecked = false
                view.findViewById<CheckedTextView>(R.id.filter_not_required).isChecked = true
                mListener?.onFragmentInteraction(notRequiredString)
            }
        }

        // This fires only for clicks on the root view that no child option handles, and it sends
        // an empty string rather than one of the three category values.
        view.setOnClickListener {
            if (mListener != null) {
                mListener?.onFragmentInteraction("")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails at attach time with a RuntimeException rather than
        // silently ignoring clicks later.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(category_selected: String)
    }

    companion object {

        /**
         * These are shared, mutable vars, so the listener receives whatever they hold at click
         * time; hosts comparing the received value should compare against these fields.
         */
        var allString = "类别"
        var requiredString = "必修"
        var notRequiredString = "选修"

        fun newInstance(): CourseCategoryFilterFragment {
            return CourseCategoryFilterFragment()
        }
    }
}
