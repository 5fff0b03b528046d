/*
 * Displays a course's chapters and sections in a vertical RecyclerView with dividers. The
 * CourseModel travels as a Parcelable in the arguments under PARAM_COURSE; newInstance writes it
 * and onCreate reads it. onCreate then builds the adapter from it, together with the listener
 * taken from the host in onAttach. The host activity can later pass a chapter id and section id to
 * the adapter through updateCurrentItem.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.TaoCourseChapterAdapter
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.course.CourseInfoModel.ChapterModel
import com.ixdalio.rx.network.course.CourseInfoModel.CourseModel
import com.ixdalio.rx.network.course.CourseInfoModel.SectionModel
import kotlinx.android.synthetic.main.fragment_tao_course_chapter.*

/**
 * A fragment representing a list of Items.
 *
 *
 * Activities containing this fragment MUST implement the
 * [OnListFragmentInteractionListener] interface.
 */
class TaoCourseChapterFragment : KBaseFragment() {


    private lateinit var course: CourseModel

    private var mListener: OnListFragmentInteractionListener? = null

    private lateinit var adapter: TaoCourseChapterAdapter

    // This needs arguments holding PARAM_COURSE. Without them, course stays uninitialised and
    // building the adapter throws.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            course = it.getParcelable<Parcelable>("PARAM_COURSE") as CourseModel
        }
        // mListener is already set here because onAttach runs before onCreate, and the adapter
        // receives that value.
        adapter = TaoCourseChapterAdapter(course, mListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tao_course_chapter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A LinearLayoutManager is set before the adapter, since RecyclerView lays out nothing
        // without one.
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recycler_view.adapter = adapter
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement OnListFragmentInteractionListener fails
        // immediately with a RuntimeException.
        if (context is OnListFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(chapter: ChapterModel, section: SectionModel, position: Int)
    }

    fun updateCurrentItem(chapterId: String, sectionId: String) {
        // This requires onCreate to have run, since adapter is lateinit; calling it earlier
        // throws.
        adapter.updateCurrentItem(chapterId, sectionId)
    }
    companion object {


        @JvmStatic
        fun newInstance(course: CourseModel): TaoCourseChapterFragment {
            return TaoCourseChapterFragment().apply {
                this.arguments = Bundle().apply {
                    // This is the same key that onCreate reads back.
                    putParcelable("PARAM_COURSE", course)

                }

            }
        }
    }
}
