/*
 * Shows a two-column grid of subjects passed in through the arguments and reports the chosen name
 * and id to a listener. newInstance stores the list and the current id in a Bundle, onCreate reads
 * them back, and onViewCreated builds a SubjectListAdapter from them. Tapping a subject notifies
 * the listener and calls postSubject with that subject's id, while tapping the root view reports
 * two empty strings.
 */
package com.ixdalio.questionbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.postSubject
import com.ixdalio.rx.network.questionbank.SubjectListModel

import java.io.Serializable

/**
 * A simple [Fragment] subclass.
 * Use the [SubjectListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SubjectListFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private var subjects: ArrayList<SubjectListModel> = ArrayList()
    /**
     * Assigned in onViewCreated; it must not be read before then.
     */
    private lateinit var adapter: SubjectListAdapter
    private var subjectId: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads back the list stored under "param1" by newInstance and casts it back to a
            // list.
            subjects.addAll(it.getSerializable("param1") as List<SubjectListModel>)
            // A missing value falls back to the same empty default that newInstance uses.
            subjectId = it.getString("param2") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subject_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = GridLayoutManager(view.context, 2, GridLayoutManager.VERTICAL, false)
        requireView().	findViewById<RecyclerView>(R.id.subject_lv).layoutManager = manager
        // A click on the root view reports an empty name and id to the listener.
        view.setOnClickListener {
            if(listener != null){
                listener?.onFragmentInteraction("","")
            }
        }
        adapter = SubjectListAdapter(subjects, subjectId ) {
           if(listener != null){
               listener?.onFragmentInteraction(subjects[it].name,subjects[it].id)
           }
            // postSubject runs for every subject tap, whether or not a listener is set.
            postSubject(subjects[it].id)
        }
        requireView().	findViewById<RecyclerView>(R.id.subject_lv).adapter = adapter
    }

    /**
     * The listener lives only in this field and is not stored in the arguments.
     */
    fun setListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(name: String, id: String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param subjectList Subjects to list.
         * @param subjectId Id of the currently selected subject.
         * @return A new instance of fragment SubjectListFragment.
         */
		@JvmStatic
        fun newInstance(subjectList: List<SubjectListModel>, subjectId: String = "") =
                SubjectListFragment().apply {
                    arguments = Bundle().apply {
                        // The cast throws at runtime if the given List implementation is not
                        // Serializable.
                        putSerializable("param1", subjectList as Serializable)
                        putString("param2", subjectId)
                    }
                }
    }
}
