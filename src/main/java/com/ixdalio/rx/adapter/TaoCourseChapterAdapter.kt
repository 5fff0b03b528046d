/*
 * Feeds a sectioned list with a course's chapters as headers and each chapter's sections as rows,
 * with no footers. mBooleanMap holds which chapters are collapsed by chapter index. A collapsed
 * chapter reports zero rows, and tapping a header flips its entry and redraws the list.
 * updateCurrentItem stores the ids that row binding compares to colour one section. A private
 * helper shows a confirmation dialog for downloading over mobile data.
 */
package com.ixdalio.rx.adapter

import android.app.AlertDialog
import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.TimeUtils
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

//课程章节适配器
class TaoCourseChapterAdapter(var course: CourseInfoModel.CourseModel, var listener: TaoCourseChapterFragment.OnListFragmentInteractionListener?): SectionedRecyclerViewAdapter<TaoCourseChapterAdapter.ChapterViewHolder, TaoCourseChapterAdapter.SectionViewHolder, TaoCourseChapterAdapter.FooterViewHolder>(){


    /**
     * Keyed by chapter index, where true means collapsed. SparseBooleanArray returns false for
     * absent keys, so every chapter starts expanded.
     */
    var  mBooleanMap = SparseBooleanArray()

    /**
     * Read once when the adapter is built, so reassigning course later does not change it. A null
     * chapter list gives zero chapters.
     */
    private var values  = course.chapters ?: ArrayList()

    /**
     * Set only by updateCurrentItem. Row binding compares each chapter id and section id against
     * this pair to pick the title colour.
     */
    private var currentChapterId: String = ""
    private var currentSectionId: String = ""

    //课程列表
    override fun getSectionCount(): Int {

        return values.size
    }

    //每个课程的条目数量
    override fun getItemCountForSection(section: Int): Int {

        // A collapsed chapter keeps its header but reports no rows.
        if(mBooleanMap.get(section)){
            return 0
        } else {
            return values[section].sections.size
        }
    }

    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    //课程
    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_course_chapter_item, parent, false)
        return ChapterViewHolder(view)
    }

    //章节
    inner class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_course_section_item, parent, false)
        return SectionViewHolder(view)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder? {
        return null
    }

    override fun onBindItemViewHolder(holder: SectionViewHolder, section_index: Int, position: Int) {
        val view = holder.itemView
        val chapter = values[section_index]
        // Rows are cast to SectionModel, so any other element type throws here.
        val section = chapter.sections[position] as CourseInfoModel.SectionModel
        //当前淘课  当前章  当前节  展示颜色
        if (chapter.id == currentChapterId) {
            if (section.id == currentSectionId) {
                view.findViewById<TextView>(R.id.section_title_tv).setTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
            } else {
                view.findViewById<TextView>(R.id.section_title_tv).setTextColor(ContextCompat.getColor(view.context, R.color.color_666666))
            }
        } else {
            view.findViewById<TextView>(R.id.section_title_tv).setTextColor(ContextCompat.getColor(view.context, R.color.color_666666))
        }

        view.findViewById<TextView>(R.id.section_title_tv).text = section.name

        //展示时长与完成状态
        var displayStr = "时长："
        // The duration is multiplied by 1000 before formatting, so 90 is passed on as 90000.
        displayStr += TimeUtils.getShortTimeStr(section.duration.toLong() * 1000)
        displayStr += "    "

        // A null study status is shown as "-".
        displayStr += section.studyStatus ?: "-"

        view.findViewById<TextView>(R.id.section_duration_tv).text = displayStr
        //课程可购买且本节可试学时才显示试学
        if (course.isShowBuy && section.isFreePlay) {
            view.findViewById<TextView>(R.id.section_free_play_tv).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.section_free_play_tv).visibility = View.GONE
        }

        // For example, with chapters of 3 and 2 sections, tapping row 1 of chapter index 1 reports
        // 3 + 1 = 4.
        view.setOnClickListener {
            // The host indexes the flat list of all sections, so earlier chapters' sections are counted in.
            listener?.onListFragmentInteraction(chapter, section, values.take(section_index).sumOf { it.sections.size } + position)
        }
    }

    fun updateCurrentItem(chapterId: String, sectionId: String) {
        currentChapterId = chapterId
        currentSectionId = sectionId
        // Rebinds every row, so the previously highlighted section goes back to grey.
        notifyDataSetChanged()
    }

    override fun onBindSectionHeaderViewHolder(holder: ChapterViewHolder, section: Int) {
        val view = holder.itemView
        //当前课程

        val chapter = values[section]
        view.findViewById<TextView>(R.id.title_tv).text = chapter.name
        // This line shows only above the first chapter. Its text is set only for the two course
        // types below, and any other type leaves the layout's text unchanged.
        view.findViewById<TextView>(R.id.title).visibility = if(section == 0)View.VISIBLE else View.GONE

        // Course type matching ignores case.
        if ("m_c_c".equals(course.type, ignoreCase = true)) {//滚动课程
            //更新至多少节
            view.findViewById<TextView>(R.id.title).text = "更新至" + (course.res_count) + "节"
        } else if ("m_e_c".equals(course.type, ignoreCase = true)) {//全部完成后课程
            //共计多少节
            view.findViewById<TextView>(R.id.title).text = "共" + (course.res_count) + "节(全)"
        }

        //当前的状态
        val isCheck = mBooleanMap!!.get(section)

        // A down arrow marks a collapsed chapter and an up arrow marks an expanded one.
        view.findViewById<ImageView>(R.id.right_iv).setImageResource(if (isCheck) R.drawable.btn_arrowdown_g else R.drawable.btn_arrowup_g)

        // The handler uses isCheck as it was at bind time. This stays correct because
        // notifyDataSetChanged rebinds the header and installs a new handler with fresh state.
        view.setOnClickListener {
            if (isCheck){

                // Expanding removes the entry rather than storing false. Either way, later reads
                // see false.
                mBooleanMap.delete(section)
            } else{
                mBooleanMap.put(section, !isCheck)
            }

            //当前的状态

            view.findViewById<ImageView>(R.id.right_iv).setImageResource(if (isCheck) R.drawable.btn_arrowup_g else R.drawable.btn_arrowdown_g)
            //更新视图
            notifyDataSetChanged()
        }
    }

    /**
     * Built on the first call and reused by later calls, which keep the context of that first
     * call.
     */
    private var dialog: AlertDialog? = null
    /**
     * Confirming saves permission for mobile-data downloads, replays a click on button, and then
     * closes the dialog. Cancelling only closes it.
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {

        val regView = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)

        val commit = regView.findViewById<Button>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_button)
        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //允许使用移动网络下载
                PreferenceUtils(context).saveCanUse3gDownload(true)
                // The preference is saved before the click is replayed on button.
                button.performClick()
                if (dialog != null && dialog!!.isShowing()) {
                    dialog!!.dismiss()
                }
            }
        })
        val dialogCancel = regView.findViewById<Button>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_cancel_im)
        dialogCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
            }
        })

        val commitMsg = regView.findViewById<TextView>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_message)
        commitMsg.text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"

        // A later call does not create a new dialog, but it does give the existing one a new view
        // with new listeners.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context).create()
        }

        if (!dialog!!.isShowing()) {
            dialog!!.show()
        }
        // The view is set after show() because AlertDialog installs its own layout when first
        // shown. That layout would replace a view set earlier.
        dialog!!.setContentView(regView)
        dialog!!.setCanceledOnTouchOutside(false)

    }

}
