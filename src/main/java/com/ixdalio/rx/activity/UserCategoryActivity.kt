/*
 * Lets the user choose course categories by tapping cells in a two-column grid that has two
 * sections: chosen categories and categories still on offer. onCreate seeds a title row into each
 * section, then loads the user's saved categories and, after that, the full category list, and
 * builds the shared display list from both. Each tap reported by the adapter moves an entry
 * between the two lists by id, flips its layout type and rebuilds the display. The save button
 * sends the chosen ids as one comma-separated string. While UserCategory.isShowUserCategory
 * returns true, the toolbar arrow and the back key cannot leave the screen.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.UserManager
import com.leaf.library.StatusBarUtil

class UserCategoryActivity : AppCompatActivity() {

    /**
     * Categories the user has chosen. Index 0 holds the title row added in onCreate, so size
     * counts that row plus the chosen categories.
     */
    private val userCategoryList = ArrayList<CategoryListModel>()
    /**
     * Categories that are offered but not chosen, led by their own title row. It is filled from
     * ApiCourse.category, minus any id already in userCategoryList.
     */
    private val serverCategoryList = ArrayList<CategoryListModel>()
    /**
     * Flattened rows that the grid displays. The adapter keeps this same list object, so
     * refreshShowList refills it in place rather than replacing it.
     */
    private val categoryShowList = ArrayList<CategoryListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_category)
        val toolbar = findViewById<Toolbar>(R.id.user_category_toolbar)
        toolbar?.apply {
            setNavigationOnClickListener {
                // While isShowUserCategory returns true for this activity, the arrow only shows a
                // prompt and the screen stays open.
                if (UserCategory.isShowUserCategory(this@UserCategoryActivity)) {
                    Toast.makeText(
                            this@UserCategoryActivity,
                            "请选择您感兴趣的类别.",
                            Toast.LENGTH_SHORT
                    ).show()
                    return@setNavigationOnClickListener
                }


                if (userCategoryList.size > 1 && UserCategory.isShowUserCategory(
                                this@UserCategoryActivity
                        )
                ) {
                    UserCategory.hideInLaunch(this@UserCategoryActivity)
                }

                finish()
            }
            StatusBarUtil.setGradientColor(this@UserCategoryActivity, this)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.user_category_list)
        recyclerView?.apply {
            val layoutManager = GridLayoutManager(context, 2)
            // The grid has two columns. The top image and section titles span both, while each
            // category cell takes one, so categories sit two per row.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (categoryShowList[position].layoutType) {
                        CategoryItemLayoutType.Title -> 2
                        CategoryItemLayoutType.TopImage -> 2
                        CategoryItemLayoutType.UserItem -> 1
                        CategoryItemLayoutType.CourseItem -> 1
                    }
                }
            }

            this.layoutManager = layoutManager

            // The adapter calls back with the tapped row's current layout type and its position in
            // categoryShowList.
            adapter = UserCategoryListAdapter(categoryShowList) { type, index ->
                val move = { removeList: ArrayList<CategoryListModel>, addList: ArrayList<CategoryListModel> ->
                    var removeIndex = -1
                    var index1 = 0
                    removeList.forEach {
                        // The tapped row is read from categoryShowList before refreshShowList
                        // rebuilds it, and entries are matched by category id. If several entries
                        // share the id, the last match is the one moved.
                        if (it.itemModel.id == categoryShowList[index].itemModel.id) {
                            removeIndex = index1
                        }

                        index1++
                    }

                    val removeItem = if (removeIndex != -1) removeList.removeAt(removeIndex) else null

                    removeItem?.apply {
                        // Flipping the type makes the moved entry render and behave as a member of
                        // its new section. It is appended to the end of that list.
                        if (this.layoutType == CategoryItemLayoutType.UserItem) {
                            this.layoutType = CategoryItemLayoutType.CourseItem
                        } else if (this.layoutType == CategoryItemLayoutType.CourseItem) {
                            this.layoutType = CategoryItemLayoutType.UserItem
                        }
                        addList.add(this)
                    }
                }

                when (type) {
                    CategoryItemLayoutType.UserItem -> {
                        // The limit counts the title row. At size 2 only one chosen category
                        // remains, so removing it is refused.
                        if (userCategoryList.size <= 2) {
                            Toast.makeText(
                                    this@UserCategoryActivity,
                                    "至少选择一个类别",
                                    Toast.LENGTH_SHORT
                            ).show()
                            // Returning here also skips revealing the save button below.
                            return@UserCategoryListAdapter
                        }

                        move(userCategoryList, serverCategoryList)

                        refreshShowList()
                    }
                    CategoryItemLayoutType.CourseItem -> {
                        move(serverCategoryList, userCategoryList)

                        refreshShowList()
                    }
                    else -> {
                    }
                }

                // This point is reached only after an accepted tap, so the save button appears
                // once the user has tried a move.
                val button = findViewById<Button>(R.id.user_category_save)
                button?.visibility = View.VISIBLE
            }
        }

        val saveButton = findViewById<Button>(R.id.user_category_save)
        saveButton?.setOnClickListener {
            // Each id is added with a leading comma. The title row comes first in
            // userCategoryList, so its id opens the string.
            var classCodes = ""
            userCategoryList.forEach {
                classCodes += "," + it.itemModel.id
            }

            if (classCodes.length > 1) {
                Log.d("UserCategoryActivity", classCodes)
                // substringAfter keeps everything after the first ",". If no ",," is present, it
                // returns the string unchanged.
                classCodes = classCodes.substringAfter(",,")
                Log.d("UserCategoryActivity", classCodes)
                // The request carries the user id from UserManager. On failure or error the screen
                // stays open and shows the status or message.
                ApiUser.saveUserCourseCategories(
                        this@UserCategoryActivity,
                        UserManager.getUserId(this@UserCategoryActivity),
                        classCodes,
                        object : Network.OnResponseBaseListener {
                            // On success, hideInLaunch is called if isShowUserCategory still
                            // returns true. saveToFile is then given an empty string for the file
                            // named by TaoCourseHomeFragment.cacheFileName, and the activity
                            // closes.
                            override fun onSuccess() {
                                if (UserCategory.isShowUserCategory(this@UserCategoryActivity)) {
                                    UserCategory.hideInLaunch(this@UserCategoryActivity)
                                }

                                "".saveToFile(
                                        this@UserCategoryActivity,
                                        TaoCourseHomeFragment.cacheFileName,
                                        0
                                )

                                finish()
                            }

                            override fun onFailure(status: Int, message: String) {
                                Toast.makeText(
                                        this@UserCategoryActivity,
                                        "$status $message",
                                        Toast.LENGTH_SHORT
                                ).show()
                            }

                            override fun onError(message: String) {
                                Toast.makeText(
                                        this@UserCategoryActivity,
                                        message,
                                        Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                )
            }
        }

        // Title rows are added before any loading, so each list starts with its heading and
        // fetched categories follow it. The size check in the tap handler depends on this row
        // being present.
        userCategoryList.add(
            CategoryListModel(
                CategoryItemLayoutType.Title,
                CourseCategoryModel.ListModel("", "已添加分类")
            )
        )

        serverCategoryList.add(
            CategoryListModel(
                CategoryItemLayoutType.Title,
                CourseCategoryModel.ListModel("", "请选择您感兴趣的类别")
            )
        )

        // The user's categories load first. getCourseCategory runs only after that succeeds,
        // because it skips categories already selected. If the first call fails, the screen
        // closes.
        getUserCategory()
    }

    /**
     * The back key is consumed while isShowUserCategory returns true, matching the toolbar arrow.
     * Every other key, and the back key otherwise, goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN) {
            if (UserCategory.isShowUserCategory(this@UserCategoryActivity)) {
                Toast.makeText(
                        this@UserCategoryActivity,
                        "请选择您感兴趣的类别.",
                        Toast.LENGTH_SHORT
                ).show()
                return true
            }
            super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Appends the user's saved categories as UserItem rows after the title. It chains to
     * getCourseCategory even when the list is null or empty.
     */
    private fun getUserCategory() {
        ApiUser.courseCategories(
                applicationContext,
                object : Network.OnResponseListListener<CourseCategoryModel.ListModel> {
                    override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                        if (!list.isNullOrEmpty()) {
                            list.forEach {
                                userCategoryList.add(
                                    CategoryListModel(
                                        CategoryItemLayoutType.UserItem,
                                        it
                                    )
                                )
                            }
                        }

                        getCourseCategory()
                    }

                    override fun onFailure(status: Int, message: String) {
                        Toast.makeText(this@UserCategoryActivity, "$status $message", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onError(message: String) {
                        Toast.makeText(this@UserCategoryActivity, message, Toast.LENGTH_SHORT).show()
                        finish()
                    }

                }
        )
    }

    /**
     * Adds each offered category whose id is not already chosen as a CourseItem row, then builds
     * the display list. The grid stays empty until this call succeeds, and a failure or error
     * closes the screen.
     */
    private fun getCourseCategory() {
        ApiCourse.category(
            UserManager.getLoginName(this),
            object: Network.OnResponseListListener<CourseCategoryModel.ListModel> {
                override fun onSuccess(list: List<CourseCategoryModel.ListModel>?) {
                    if (!list.isNullOrEmpty()) {
                        list.forEach {
                            val find = userCategoryList.find { i -> i.itemModel.id == it.id }
                            if (find == null) {
                                // Category 6130 is never offered for selection
                                if (it.id == "6130") {
                                    return@forEach
                                }

                                serverCategoryList.add(
                                        CategoryListModel(
                                                CategoryItemLayoutType.CourseItem,
                                                it
                                        )
                                )
                            }
                        }
                    }

                    refreshShowList()
                }

                override fun onFailure(status: Int, message: String) {
                    Toast.makeText(this@UserCategoryActivity, "$status $message", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onError(message: String) {
                    Toast.makeText(this@UserCategoryActivity, message, Toast.LENGTH_SHORT).show()
                    finish()
                }

            }
        )
    }

    /**
     * Rebuilds the display order as top image, then the chosen section, then the offered section.
     * For example, with two chosen categories the image is at 0, the chosen title at 1, the
     * categories at 2 and 3, and the offered title at 4.
     */
    private fun refreshShowList() {
        categoryShowList.apply {
            clear()

            add(
                CategoryListModel(
                    CategoryItemLayoutType.TopImage,
                    CourseCategoryModel.ListModel("", "")
                )
            )

            addAll(userCategoryList)
            addAll(serverCategoryList)

            // The whole list is replaced, so the adapter is told that everything changed rather
            // than being given item ranges.
            findViewById<RecyclerView>(R.id.user_category_list)?.adapter?.notifyDataSetChanged()
        }
    }
}
