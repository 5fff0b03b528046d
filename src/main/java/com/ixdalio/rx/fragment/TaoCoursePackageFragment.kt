/*
 * Lists the courses in a course package under a header that gives their number, and opens a
 * course's detail screen when its row is tapped. onCreate flattens the package into one mixed
 * list, with the count first and the course models after it. The inner Adapter tells the two kinds
 * of entry apart by their runtime type. A tapped course passes its id, its name and this
 * fragment's packageId on to TaoCourseInfoActivity.
 */
package com.ixdalio.rx.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.longsichao.app.rx.base.image.BaseImage

class TaoCoursePackageFragment : KBaseFragment() {


    /**
     * Read from the package_id argument, or empty when that argument is absent, and sent with
     * every tapped course.
     */
    lateinit var packageId: String
    /**
     * Its courses fill the list, and its isBuy flag decides whether each row shows progress.
     */
    private lateinit var course: CourseInfoModel.CourseModel
    /**
     * Holds at most one Int header at index 0, followed by CourseModel entries. It stays empty,
     * leaving the list blank, when the package has no courses.
     */
    private var values: MutableList<Any> = ArrayList()


    private lateinit var adapter: Adapter

    companion object {

        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel, package_id: String): TaoCoursePackageFragment {
            val fragment = TaoCoursePackageFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("PARAM_COURSE", course)
                putString("package_id", package_id)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            course = it.getParcelable<CourseInfoModel.CourseModel>("PARAM_COURSE")!!
            if (course!!.courses != null) {
                // Header row holds the course count, followed by the courses themselves
                if (course!!.courses.size > 0) {
                    // For example, three courses give [3, c1, c2, c3], which is four rows.
                    values.add(course.courses.size)
                    values.addAll(course.courses)
                }
            }
            packageId = arguments?.getString("package_id") ?: ""
        }
        // The adapter is given this same list object.
        adapter = Adapter(values)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tao_course_catalog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }


    inner class Adapter(var values: List<Any>) :
        RecyclerView.Adapter<ViewHolder>() {

        // Layout ids double as view types
        private val VIEW_TYPE_HEADER = R.layout.single_text_view_layout
        private val VIEW_TYPE_ITEM = R.layout.course_package_item


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // viewType is a layout id coming from getItemViewType, so it is inflated as-is.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return values.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView

            // The check tests runtime type in the same way getItemViewType does, so each row is
            // bound to the layout it was created with.
            if(values[position] is CourseInfoModel.CourseModel){
                var model = values[position] as CourseInfoModel.CourseModel

                itemView.findViewById<TextView>(R.id.title).text = model.name
                BaseImage.showImage(model.imageUrl,itemView.findViewById<ImageView>(R.id.cover))

                itemView.findViewById<TextView>(R.id.price).text = "¥" + model.currentPrice
                itemView.findViewById<TextView>(R.id.plays).text = model.plays.toString() + "次学习"

                if(course.isBuy){
                    // The percentage is truncated, not rounded: a progressPercent of 0.456 becomes
                    // 45.6, then 45, and is shown as 学习进度:45%.
                    itemView.findViewById<TextView>(R.id.progress).text = "学习进度:" + (model.progressPercent*100).toInt() + "%"
                }

                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Opens TaoCourseInfoActivity for this course, with its id and name and
                        // the package id as extras.
                        var intent = Intent(itemView.context, TaoCourseInfoActivity::class.java)
                        intent.putExtra("course_id", (model as CourseInfoModel.CourseModel).id)
                        intent.putExtra("title", (model as CourseInfoModel.CourseModel).name)
                        intent.putExtra("package_id", packageId)
                        startActivity(intent)
                    }
                })
            }
            else
            {
                // Any entry that is not a course is the count header, so 3 is shown as 共3门课程.
                itemView.findViewById<TextView>(R.id.tv).text = "共" + values[position].toString() + "门课程"
            }
        }

        /**
         * Returns a layout id instead of a small constant, so onCreateViewHolder can inflate it
         * directly.
         */
        override fun getItemViewType(position: Int): Int {
            if(values[position] is CourseInfoModel.CourseModel) {
                return VIEW_TYPE_ITEM;
            }
            else {
                return VIEW_TYPE_HEADER;
            }
        }

    }

    /**
     * Caches no views, so onBindViewHolder looks up each view by id on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

}
