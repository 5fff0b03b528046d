/*
 * Home screen of the question bank: it keeps a current subject, fetches that subject's chapters
 * through ApiQuestionBank.getSubjectInfo and shows them as expandable sections under up to five
 * question-type tabs, plus a banner of ads. The current subject id, name and category are stored
 * in PreferenceUtil and mirrored in hostSubjectId. Each path that changes the subject (first-run
 * picker, subject list panel, search, category screen, the user's server-side subject) writes both
 * and then reloads chapters and ads. subjectList feeds SubjectListFragment, which is rebuilt by
 * nulling it and calling forSubjectListFragment, and child screens report back through
 * onActivityResult with request codes 1, 2 or 3.
 */
package com.ixdalio.questionbank.fragment

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.activity.SearchActivity
import com.ixdalio.questionbank.activity.SubjectCategoryActivity
import com.ixdalio.questionbank.adapter.ExpandChapterSection
import com.ixdalio.questionbank.exercise.ChapterExerciseActivity
import com.ixdalio.questionbank.isLogin
import com.ixdalio.questionbank.postSubject
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.questionbank.toSaveUserSubject
import com.ixdalio.questionbank.userId
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.questionbank.view.CardViewPager
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.ApiSubjectCache
import com.ixdalio.rx.network.questionbank.QuestionType
import com.ixdalio.rx.network.questionbank.SectionModel
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.fragment_question_bank.*
import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * A simple [Fragment] subclass.
 * Use the [QuestionBankFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QuestionBankFragment : Fragment() {

    /**
     * True while the subject list panel in subject_ll is open; the title click toggles it and a
     * chosen subject resets it to false.
     */
    private var isExpand = false

    /**
     * The same list instance is passed, together with the banner view, to every
     * BannerUtils.getAdsData call.
     */
    private var ads = ArrayList<AdModel>()

    /**
     * Root view kept from onViewCreated so that asynchronous callbacks can look up views by id;
     * these lookups use safe calls and give null while it is unset.
     */
    private var hostView: View? = null

    private var preference: PreferenceUtil? = null

    /**
     * Category id taken from child screen results in onActivityResult and passed on to the subject
     * list request.
     */
    private var categoryId = ""

    /**
     * Id of the subject whose chapters are shown. Empty means no subject has been chosen yet,
     * which onViewCreated and onResume check to decide between fetching the user's subject and
     * showing the picker.
     */
    private var hostSubjectId = ""

    /**
     * Subjects of the current category, handed to SubjectListFragment when it is created; it is
     * cleared and refilled before each rebuild.
     */
    private var subjectList = ArrayList<SubjectListModel>()

    private var firstIntoFragment: FirstIntoFragment? = null

    /**
     * Set when the user taps a type tab, so the getSubjectInfo call that follows skips its reset
     * of tabs and chapters. Paths that change the subject set it back to false, so that their load
     * with QuestionType.All does reset.
     */
    var clickTab = false

    /**
     * Type of the highlighted tab, reused by pull to refresh, by the reload after an exercise and
     * by the reload after a user switch.
     */
    var selectedQuestionType = QuestionType.All

    val chapters = arrayListOf<SectionModel>()

    var sectionAdapter: SectionedRecyclerViewAdapter? = null

    private var subjectListFragment: SubjectListFragment? = null

    /**
     * User id read once in onViewCreated; onResume calls userId() again to notice later logins or
     * a change of user.
     */
    private var mUserId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The options menu is switched on here so that onCreateOptionsMenu below gets called.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_question_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hostView = view
        preference = PreferenceUtil(view.context)
        mUserId = userId()
        // Whether a subject id is stored decides the start path further down.
        hostSubjectId = preference?.getSubjectId() ?: ""
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Elevation is only adjusted above API 21. Fully collapsed means the size of the
                // offset reaches the scroll range: with totalScrollRange 200, an offset of -200
                // loads the elevation animator, while -120 sets elevation to 0.
                if (Build.VERSION.SDK_INT > 21) {
                    appBarLayout?.run {
                        val absVerticalOffset = abs(verticalOffset)
                        if (absVerticalOffset >= totalScrollRange) {
                            //完全折叠了
                            stateListAnimator = AnimatorInflater.loadStateListAnimator(
                                this@QuestionBankFragment.context,
                                R.animator.appbar_elevtion
                            )
                        } else {
                            //展开
                            elevation = 0f
                        }
                    }
                }
            }
        })
        toolbar.inflateMenu(R.menu.action_bar_menu)
        toolbar.setNavigationIcon(R.drawable.question_bank_ic_more)
        // The navigation icon hides the subject panel and opens the category screen with request
        // code 2, starting from the stored category.
        toolbar.setNavigationOnClickListener {
            subject_ll.visibility = View.GONE
            startActivityForResult(
                SubjectCategoryActivity.forIntent(
                    context as AppCompatActivity,
                    preference?.getCategoryId() ?: ""
                ), 2
            )
        }
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.search_bar -> {
                    subject_ll.visibility = View.GONE
                    // Search reports back through request code 1 with category, subject id and
                    // subject name extras.
                    startActivityForResult(Intent(context, SearchActivity::class.java), 1)
                    true
                }
                else -> false
            }
        }
        toolbar_title.setOnClickListener {
            // Nothing happens until forSubjectListFragment has created a fragment. Each tap
            // attaches it to subject_ll again with replace and flips isExpand, so odd taps show
            // the panel and even taps hide it.
            subjectListFragment?.let { fragment ->
                (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .replace(R.id.subject_ll, fragment).commit()
                isExpand = !isExpand
                if (isExpand) {
                    subject_ll.visibility = View.VISIBLE

                } else {
                    subject_ll.visibility = View.GONE
                }
            }

        }
        forSubjectListFragment()
        firstIntoFragment = FirstIntoFragment.newInstance()
        // The first-run picker reports a category; that category's subjects are loaded and the
        // picker container is hidden.
        firstIntoFragment?.setListener(object : FirstIntoFragment.OnFragmentInteractionListener {
            override fun onFragmentInteraction(categoryId: String) {
                getSubjectListData(categoryId)
                user_select_fl.visibility = View.GONE
            }
        })
        sectionAdapter = SectionedRecyclerViewAdapter()
        expand_recyler_list_view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = sectionAdapter
            isNestedScrollingEnabled = false
        }
        refresh_layout.setOnRefreshListener {
            // Pull to refresh reloads the current subject's chapters with the selected type. If
            // clickTab is still true from a tab tap, the tabs are not reset.
            getSubjectInfo(
                subjectId = hostSubjectId,
                subjectType = selectedQuestionType
            )
            hostView?.run {
                val cardViewPager = findViewById<CardViewPager>(R.id.banner_view)
                cardViewPager?.run {
                    // Ads are requested again only while the banner view is GONE, so a visible
                    // banner keeps what it shows.
                    if (visibility == View.GONE) {
                        BannerUtils.getAdsData(
                            BannerUtils.AdLocation.QbHome,
                            preference?.getCategoryId() ?: "",
                            hostSubjectId,
                            ads,
                            hostView?.findViewById<CardViewPager>(R.id.banner_view)
                        )
                    }
                }
            }
        }
        // Starting tab colours are black for every type tab and blue for the All tab, which
        // matches the All default of selectedQuestionType.
        val tabs = arrayListOf(text_View1, text_View2, text_View3, text_View4)
        tabs.forEach {
            it.setTextColor(
                ContextCompat.getColor(
                    it.context,
                    R.color.text_black
                )
            )
        }
        text_all.setTextColor(
            ContextCompat.getColor(
                text_all.context,
                R.color.blue_bg
            )
        )
        // There are three start paths. With no stored subject and a logged-in user, the user's
        // subject is fetched and the user is recorded as last user, so the onResume that follows
        // sees the same user and does not fetch again. With no subject and no user, the first-run
        // picker is shown. With a stored subject, it is shown from the cached subject list without
        // a new list request.
        if (hostSubjectId.isBlank()) {
            if (mUserId.isNotBlank()) {
                preference?.saveLastUser(mUserId)
                getUserSubject()
            } else {
                firstIntoFragment?.let { fragment ->
                    (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.user_select_fl, fragment).commit()
                }
                user_select_fl.visibility = View.VISIBLE
            }

        } else {
            // ApiSubjectCache.subjectList()可获取到local的之前科目，所以无需重复请求
            subjectList.clear()
            subjectList.addAll(ApiSubjectCache.subjectList())
            // Nulling the field forces forSubjectListFragment to build a new instance from the
            // refilled subjectList.
            subjectListFragment = null
            forSubjectListFragment()
            toolbar_title.setText(preference?.getSubjectName())
            getSubjectInfo(hostSubjectId, selectedQuestionType)
        }
        // Ads are requested on each view creation, using the stored category and a subject id that
        // may be empty.
        BannerUtils.getAdsData(
            BannerUtils.AdLocation.QbHome,
            preference?.getCategoryId() ?: "",
            hostSubjectId,
            ads,
            hostView?.findViewById<CardViewPager>(R.id.banner_view)
        )
    }

    /**
     * Gives callers that hold this fragment access to its toolbar view.
     */
    fun getFragmentToolbar(): View {
        return toolbar
    }

    /**
     * Creates the panel fragment only when none exists, then always installs the selection
     * listener, so callers that want new contents set subjectListFragment to null first. A
     * selection whose name and id are both non-empty becomes the current subject: it is stored and
     * reloaded with type All and clickTab false, which resets the tabs. An empty name or id only
     * closes the panel. In both cases the panel is hidden, the title arrow icon is reset and
     * isExpand is cleared.
     */
    private fun forSubjectListFragment() {
        if (null == subjectListFragment) {
            subjectListFragment = SubjectListFragment.newInstance(subjectList, hostSubjectId)
        }
        subjectListFragment?.setListener(object :
            SubjectListFragment.OnFragmentInteractionListener {
            override fun onFragmentInteraction(name: String, s: String) {
                if (name != "" && s != "") {
                    toolbar_title.text = name
                    hostSubjectId = s
                    preference?.saveSubjectName(name)
                    preference?.saveSubjectID(s)
                    clickTab = false
                    getSubjectInfo(subjectId = s, subjectType = QuestionType.All)
                }
                subject_ll.visibility = View.GONE
                toolbar_title.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_expand,
                    0
                )
                isExpand = false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps the menu from holding its items twice when it is built again.
        menu.clear()
        inflater.inflate(R.menu.action_bar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    companion object {

        @JvmStatic
        fun newInstance(
        ) =
            QuestionBankFragment()
    }

    /**
     * Asks the server for the user's saved subject. A non-blank id becomes the current subject: it
     * is stored with its name and category, its brotherList becomes the subject list and the
     * shared cache, chapters load with the selected type, the panel fragment is rebuilt and ads
     * are requested for its category. A blank id shows the first-run picker instead. Failures are
     * only logged and leave the screen as it was.
     */
    private fun getUserSubject() {

        ApiQuestionBank.userSubject(
            { subjectModel ->
                if (subjectModel.id.isNotBlank()) {
                    hostSubjectId = subjectModel.id
                    preference?.saveSubjectID(subjectModel.id)
                    preference?.saveSubjectName(subjectModel.name)
                    preference?.saveCategoryId(subjectModel.categoryId)
                    hostView?.findViewById<TextView>(R.id.toolbar_title)?.setText(subjectModel.name)
                    subjectList.clear()
                    subjectList.addAll(subjectModel.brotherList)
                    ApiSubjectCache.subjectList(subjectModel.brotherList)
                    getSubjectInfo(subjectId = subjectModel.id, subjectType = selectedQuestionType)
                    subjectListFragment = null
                    forSubjectListFragment()
                    BannerUtils.getAdsData(
                        BannerUtils.AdLocation.QbHome,
                        subjectModel.categoryId,
                        hostSubjectId,
                        ads,
                        hostView?.findViewById<CardViewPager>(R.id.banner_view)
                    )
                } else {
                    firstIntoFragment?.let { fragment ->
                        (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                            .replace(R.id.user_select_fl, fragment).commit()
                    }
                    hostView?.findViewById<FrameLayout>(R.id.user_select_fl)?.visibility =
                        View.VISIBLE
                }

            },
            { code, message ->
                Log.i("qustionBank--home", "$code $message")
            }
        )
    }

    // 获取某一类别下的subject

    private fun getSubjectListData(categoryId: String) {
        // Loads a category's subjects and makes the first one current. For example, a result of
        // three subjects selects the one at index 0 and shows its name in the title. The chapter
        // list is shown again, the subject is reported with postSubject, and chapters load with
        // type All and clickTab false, so the tabs are reset.
        ApiQuestionBank.subjectList(categoryId, {
            if (it.isNotEmpty()) {
                hostSubjectId = it[0].id
                preference?.saveSubjectID(hostSubjectId)
                preference?.saveSubjectName(it[0].name)
                preference?.saveCategoryId(categoryId)
                hostView?.findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
                showDataOrNot(requireView().findViewById(R.id.expand_recyler_list_view), no_data_tips, true, "")
                hostView?.findViewById<TextView>(R.id.toolbar_title)?.run { text = it[0].name }
                subjectList.clear()
                subjectList.addAll(it)
                ApiSubjectCache.subjectList(it)
                subjectListFragment = null
                forSubjectListFragment()
                clickTab = false
                getSubjectInfo(subjectId = it[0].id, subjectType = QuestionType.All)
                postSubject(it[0].id)
            } else {
                // An empty category clears the stored subject id and name but still stores the
                // category. It also hides the title and shows the no-data tip, and the empty
                // hostSubjectId makes later checks treat the screen as having no subject.
                hostSubjectId = ""
                preference?.saveSubjectID("")
                preference?.saveSubjectName("")
                preference?.saveCategoryId(categoryId)
                hostView?.findViewById<TextView>(R.id.toolbar_title)?.visibility = View.GONE
                noSubjectInfo()
                showDataOrNot(requireView().findViewById(R.id.expand_recyler_list_view), no_data_tips, false, getString(R.string.no_data_tips))
            }
            // Ads are requested in both branches; after an empty result the subject id passed is
            // empty.
            BannerUtils.getAdsData(
                BannerUtils.AdLocation.QbHome,
                categoryId,
                hostSubjectId,
                ads,
                hostView?.findViewById<CardViewPager>(R.id.banner_view)
            )

        }, { code, message ->
            Log.i("qustionBank--home", "$code $message")

        })
    }

    // 通过搜索框点过来等，更新一下subjectListFragment
    private fun getSelectedSubjectListData(subjectId: String, categoryId: String) {
        // Used after a search, where the caller has already stored the chosen subject. Only the
        // subject list, the cache and the panel are refreshed before that subject loads with type
        // All. An empty result leaves the previous list and chapters in place, and failures are
        // only logged.
        ApiQuestionBank.subjectList(categoryId, {
            if (it.isNotEmpty()) {
                subjectList.clear()
                subjectList.addAll(it)
                ApiSubjectCache.subjectList(it)
                subjectListFragment = null
                forSubjectListFragment()
                clickTab = false
                getSubjectInfo(subjectId = subjectId, subjectType = QuestionType.All)
            }
        }, { code, message ->
            Log.i("qustionBank--home", "$code $message")

        })
    }

    /**
     * @param subjectId 科目编码
     * @param subjectType 题型
     */

    fun getSubjectInfo(
        subjectId: String,
        subjectType: QuestionType
    ) {
        // The spinner starts on every call and is stopped in both callbacks.
        refresh_layout.setRefreshing(true)

        // Only a load of type All that a tab tap did not trigger resets the screen. Before the
        // response arrives, every tab is hidden and turned black, All is selected and the chapters
        // are cleared.
        if (subjectType == QuestionType.All && !clickTab) {
            val tabs_all =
                arrayListOf(text_all, text_View1, text_View2, text_View3, text_View4)
            tabs_all.forEach {
                it.visibility = View.INVISIBLE
                it.setTextColor(ContextCompat.getColor(it.context, R.color.text_black))
            }
            selectedQuestionType = QuestionType.All
            text_all.setTextColor(ContextCompat.getColor(text_all.context, R.color.blue_bg))
            chapters.clear()
            sectionAdapter?.removeAllSections()
            sectionAdapter?.notifyDataSetChanged()

        }
        ApiQuestionBank.getSubjectInfo(subjectId, subjectType.value,
            success = {
                refresh_layout.setRefreshing(false)
                if (it.list.isNotEmpty()) {
                    showDataOrNot(expand_recyler_list_view, no_data_tips, true, "")
                    // Tabs are filled in order with All first. A typeList of two types fills
                    // text_all, text_View1 and text_View2 and leaves the rest as they were.
                    val questionTypeList = it.typeList.toMutableList()
                    questionTypeList.add(0, QuestionType.All)
                    val tabs =
                        arrayListOf(text_all, text_View1, text_View2, text_View3, text_View4)

                    questionTypeList.forEachIndexed { index, questionType ->
                        tabs[index].run {
                            // The label shows the first two characters of the type description,
                            // and the type itself is kept in the tag.
                            text = questionType.description.subSequence(0, 2)
                            tag = questionType
                            visibility = View.VISIBLE
                            // A tab tap sets clickTab, turns only this tab blue and reloads, with
                            // the tapped type, the subjectId captured by this call.
                            setOnClickListener {
                                clickTab = true
                                tabs.forEach {
                                    it.setTextColor(
                                        ContextCompat.getColor(
                                            this.context,
                                            R.color.text_black
                                        )
                                    )
                                }
                                this.setTextColor(
                                    ContextCompat.getColor(
                                        this.context,
                                        R.color.blue_bg
                                    )
                                )
                                selectedQuestionType = questionType
                                getSubjectInfo(subjectId, selectedQuestionType)
                            }
                        }
                    }
                    chapters.clear()
                    chapters.addAll(it.list)
                    // Sections are rebuilt from scratch, so the adapter matches chapters one to
                    // one.
                    sectionAdapter?.removeAllSections()

                    for (i in 0 until chapters.size) {
                        val chapter = chapters[i]
                        sectionAdapter?.let { sectionAdapter ->
                            val section = ExpandChapterSection(chapter, sectionAdapter)
                            // Tapping a chapter header opens the exercise for that chapter with
                            // request code 3, but only when isLogin passes. The subjectId and
                            // subjectType used are those of this load, not any later state.
                            section.groupListener = {
                                activity?.run {
                                    if (isLogin(this)) {
                                        toSaveUserSubject(context)
                                        this@QuestionBankFragment.startActivityForResult(
                                            ChapterExerciseActivity.getIntent(
                                                this, subjectId, chapter.id, subjectType
                                            ), 3
                                        )
                                    }
                                }
                            }
                            section.childListener = { position ->
                                activity?.run {
                                    if (isLogin(this)) {
                                        toSaveUserSubject(context)
                                        // The child position indexes into this chapter's own list,
                                        // so position 0 opens the chapter's first sub-chapter.
                                        val childChapter = chapter.list[position]
                                        this@QuestionBankFragment.startActivityForResult(
                                            ChapterExerciseActivity.getIntent(
                                                this, subjectId, childChapter.id, subjectType
                                            ), 3
                                        )
                                    }
                                }
                            }
                            sectionAdapter.addSection(section)
                        }
                    }
                    sectionAdapter?.notifyDataSetChanged()

                } else {
                    // An empty chapter list and a failed request both clear tabs and sections and
                    // show a tip: the no-data text here, the network text on failure.
                    noSubjectInfo()
                    showDataOrNot(expand_recyler_list_view, no_data_tips, false, getString(R.string.no_data_tips))
                }
            }, failure = { _, _ ->
                refresh_layout.setRefreshing(false)
                noSubjectInfo()
                showDataOrNot(expand_recyler_list_view, no_data_tips, false, getString(R.string.network_tip))
            }
        )
    }

    /**
     * Hides all five tabs and empties chapters and the adapter, leaving selectedQuestionType
     * unchanged.
     */
    fun noSubjectInfo() {
        val tabs =
            arrayListOf(
                text_all,
                text_View1,
                text_View2,
                text_View3,
                text_View4
            )
        tabs.forEach {
            it.visibility = View.INVISIBLE
        }
        chapters.clear()
        sectionAdapter?.removeAllSections()
        sectionAdapter?.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK results are handled; a cancelled child screen leaves everything
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 科目分类选择后更新题库数据
                2 -> {
                    // Result of the category screen: the id comes back in the subjectId extra and
                    // is used as the category whose subjects are loaded, which makes its first
                    // subject current.
                    categoryId = data?.getStringExtra("subjectId") ?: ""
                    getSubjectListData(categoryId)
                }
                // Result of a search: the chosen subject and category are shown and stored right
                // away. The category's subject list is then refreshed, the subject is reported
                // through postSubject and ads are requested again.
                1 -> {
                    categoryId = data?.getStringExtra("categoryId") ?: ""
                    hostSubjectId = data?.getStringExtra("subjectId") ?: ""
                    val subjectName = data?.getStringExtra("subjectName") ?: ""
                    toolbar_title.text = subjectName
                    preference?.saveSubjectID(hostSubjectId)
                    preference?.saveSubjectName(subjectName)
                    preference?.saveCategoryId(categoryId)
                    getSelectedSubjectListData(hostSubjectId, categoryId)
                    postSubject(hostSubjectId)
                    BannerUtils.getAdsData(
                        BannerUtils.AdLocation.QbHome,
                        categoryId,
                        hostSubjectId,
                        ads,
                        hostView?.findViewById<CardViewPager>(R.id.banner_view)
                    )
                }
                // Coming back from an exercise reloads the current subject with the selected type.
                3 -> {
                    getSubjectInfo(subjectId = hostSubjectId, subjectType = selectedQuestionType)

                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The banner is destroyed together with the fragment; it is found through the saved root
        // view.
        hostView?.findViewById<CardViewPager>(R.id.banner_view)?.destroy()
    }

    override fun onPause() {
        super.onPause()
        // This page end pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("题库首页")
    }

    override fun onResume() {
        super.onResume()
        // 首页没有科目数据但已登录时，获取科目数据，同时保存最后的登录用户，供下次判断
        val lastUser = preference?.getLastUser() ?: ""
        // Covers a login that happens after the view was created. When there is no subject, no
        // last user is recorded and a user id is now present, the user's subject is fetched and
        // the picker is hidden.
        if (hostSubjectId.isBlank() && lastUser.isBlank()) {
            if (userId().isNotBlank()) {
                preference?.saveLastUser(userId())
                getUserSubject()
                hostView?.findViewById<FrameLayout>(R.id.user_select_fl)?.visibility = View.GONE
            }
        }

        // 切换到不同用户时，重新获取数据
        if (lastUser.isNotBlank() && lastUser != userId()) {
            // A user different from the recorded last one reloads chapters, records the new id and
            // reports the current subject again: last user A with userId() B triggers this, while
            // A and A do nothing. lastUser is read before the block above writes it, so just after
            // a fresh login there this check sees a blank value and is skipped.
            getSubjectInfo(subjectId = hostSubjectId, subjectType = selectedQuestionType)
            preference?.saveLastUser(userId())
            postSubject(hostSubjectId)
        }
        MobclickAgent.onPageStart("题库首页")
    }

}
