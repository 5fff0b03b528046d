/*
 * Keeps two lists that the adapters read directly. categories is filled once from
 * ApiDocument.getCategory. showChildren rebuilds children each time a category is chosen: once
 * when the list loads and again on each tap. Every rebuild is followed by notifyDataSetChanged on
 * the child adapter, because that adapter reads the same list. Picks reach the host only when the
 * host implements OnFragmentInteractionListener.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.DocumentAdapter
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentCategory
import com.ixdalio.rx.network.document.DocumentCategoryChild
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

/**
 * Document category picker: main categories on the left, the chosen one's sub-categories (under
 * its title) on the right; picking a sub-category tells the host its name and id.
 */
class DocumentListFragment : Fragment() {
    /**
     * The adapters hold these lists, so they are cleared and refilled in place and never replaced.
     */
    private val categories = ArrayList<DocumentCategory>()
    /**
     * After showChildren, item 0 is the chosen category as a title and its sub-categories follow.
     */
    private val children = ArrayList<DocumentCategoryChild>()
    private var listener: OnFragmentInteractionListener? = null

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(name: String, id: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With as?, listener stays null when the host does not implement the interface, and picks
        // are then dropped.
        listener = context as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing it on detach keeps a late click from reaching an activity that is gone.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_document_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val childAdapter = DocumentAdapter(children, object : OnRecyclerViewItemClickListener {
            override fun onClick(position: Int) {
                // The title row is built from the main category's id and name, so tapping it
                // reports the main category.
                val child = children[position]
                listener?.onFragmentInteraction(child.name, child.id)
            }
        })
        val mainAdapter = DocumentCategoryListAdapter(categories, object : OnRecyclerViewItemClickListener {
            override fun onClick(position: Int) {
                showChildren(categories[position])
                childAdapter.notifyDataSetChanged()
            }
        })
        view.findViewById<RecyclerView>(R.id.document_category_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mainAdapter
        }
        view.findViewById<RecyclerView>(R.id.document_category_child_list).apply {
            layoutManager = GridLayoutManager(context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Title rows span all 3 columns and other rows span 1. For a category with 4
                    // children this gives the title, then 3 children on one row, then the fourth
                    // alone.
                    override fun getSpanSize(position: Int) = if (children[position].isTitle) 3 else 1
                }
            }
            adapter = childAdapter
        }
        val categoryId = arguments?.getString(ARG_CATEGORY_ID) ?: ""
        // The category id argument is sent with the request and is also used below to choose which
        // category opens first.
        ApiDocument.getCategory(UserManager.getLoginName(requireContext()), categoryId, 1,
            object : Network.OnResponseListListener<DocumentCategory> {
                override fun onSuccess(list: List<DocumentCategory>?) {
                    // The reply can arrive after the fragment has been removed, and then the
                    // update is skipped.
                    if (!isAdded) return
                    categories.clear()
                    list?.let { categories.addAll(it) }
                    mainAdapter.notifyDataSetChanged()
                    if (categories.isNotEmpty()) {
                        // This opens the category whose id matches the argument, or else the first
                        // one. If the argument matches the third category, that category's
                        // children show.
                        showChildren(categories.firstOrNull { it.id == categoryId } ?: categories[0])
                        childAdapter.notifyDataSetChanged()
                    }
                }

                // The status is dropped here, and only the message is shown.
                override fun onFailure(status: Int, message: String) = onError(message)

                override fun onError(message: String) {
                    if (isAdded) ToastUtils.showToast(requireContext(), message)
                }
            })
    }

    private fun showChildren(category: DocumentCategory) {
        children.clear()
        children.add(DocumentCategoryChild(category.id, category.image_url, category.name, true))
        children.addAll(category.children)
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_CATEGORY_NAME = "category_name"

        @JvmStatic
        fun newInstance(categoryId: String, categoryName: String): DocumentListFragment = DocumentListFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CATEGORY_ID, categoryId)
                putString(ARG_CATEGORY_NAME, categoryName)
            }
        }
    }
}
