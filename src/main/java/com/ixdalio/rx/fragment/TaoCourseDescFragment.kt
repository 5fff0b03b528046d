/*
 * Shows a course's description followed by its comments in a RecyclerView, fetching the comments
 * page by page. onCreate seeds the list with the course and requests page 1. The scroll listener
 * raises pageOffset and requests the next page when a downward scroll stops near the end, and
 * refreshComments starts again from page 1. Every request reads the shared pageOffset, and a
 * failed request steps it back.
 */
package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.adapter.TaoCourseDescFragmentAdapter
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CourseComment
import com.ixdalio.rx.network.course.CourseInfoModel

class TaoCourseDescFragment : KBaseFragment() {

    private lateinit var course: CourseInfoModel.CourseModel
    /**
     * Starts with the course as its only element and is handed to the adapter; comment pages then
     * go to the adapter through setComment.
     */
    private lateinit var datas: MutableList<Any>

    private lateinit var adapter: TaoCourseDescFragmentAdapter
    /**
     * One-based page number of the latest request. Only the scroll listener raises it,
     * refreshComments resets it, and failed loads step it back.
     */
    private var pageOffset = 1

    companion object {
        private const val PARAM_COURSE = "course"

        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel): TaoCourseDescFragment {
            val fragment = TaoCourseDescFragment()
            fragment.arguments = Bundle().apply {
                // onCreate reads the course back under this same key.
                putParcelable(PARAM_COURSE, course)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        getArguments()?.let {
            // The non-null assertion makes the fragment throw here if it was created without a
            // course.
            course = it.getParcelable<CourseInfoModel.CourseModel>(PARAM_COURSE)!!

            datas = mutableListOf(course)
            loadComments(course.id)
        }
        adapter = TaoCourseDescFragmentAdapter(datas)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tao_course_desc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        // The scroll listener gets the same layoutManager instance so it reads positions from this
        // list's own manager.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(
            RecyclerScrollInterface(
                layoutManager
            )
        )
    }

    inner class RecyclerScrollInterface(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        /**
         * Only a downward last scroll can trigger the next page.
         */
        private var isLoad = false
        private var lastVisibleItemPosition = 0


        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val childCount = recyclerView.layoutManager?.childCount?:0
            // With 20 items and item 18 last visible, 20 <= 18 + 2 holds and the next page loads;
            // with item 17 last visible, 20 <= 19 fails.
            val totalItemCount = recyclerView.layoutManager?.itemCount?:0

            // Load the next page once scrolling down stops near the end of the list
            if(isLoad && childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && (totalItemCount <= (lastVisibleItemPosition + 2))){
                pageOffset =  pageOffset + 1
                loadComments(course.id)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // A positive dy means a scroll toward the end of the list; any later upward scroll
            // clears the flag.
            isLoad = dy>0
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }
    }

    fun refreshComments(){
        // Any request still in flight keeps its own captured page, so its failure cannot undo this
        // reset.
        this.pageOffset = 1;
        loadComments(course.id)
    }

    private fun loadComments(course_id: String) {
        // Captured so the failure handlers can tell whether pageOffset has moved since this
        // request was sent.
        val page = pageOffset
        ApiComment.list(
            course_id,
            "course",
            pageOffset,
            object : Network.OnResponseModelListener<CourseComment> {
                override fun onSuccess(model: CourseComment?) {
                    model?.let {
                        // The cast requires the host to be TaoCourseInfoActivity. A detached
                        // fragment has a null context and skips the badge.
                        if (model.count > 0 && context != null) {
                            (context as TaoCourseInfoActivity).badgeView.setBadgeNumber(model.count)
                        }
                    }

                    // This reads the counter at response time, not the captured page.
                    adapter.setComment(if(pageOffset == 1) course else null, model);
                }

                override fun onError(message: String) {
                    // Example: page 3 fails while pageOffset is still 3, so it drops to 2 and the
                    // next trigger asks for 3 again. Page 1 is never rolled back, and a counter
                    // already moved by a refresh or a later scroll is left alone.
                    if (page > 1 && pageOffset == page) pageOffset = page - 1
                }

                override fun onFailure(status: Int, message: String) {
                    // Same rollback as onError.
                    if (page > 1 && pageOffset == page) pageOffset = page - 1
                }
            }
        )
    }
}
