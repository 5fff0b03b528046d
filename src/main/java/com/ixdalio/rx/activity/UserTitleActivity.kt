/*
 * Shows a selectable list of user titles and saves the chosen one. titleShowList is shared with
 * UserTitleListAdapter. onCreate seeds it with a top image row and a heading row, getUserTitle
 * appends the fetched titles, and each change is followed by refreshShowList. Tapping a title
 * marks it as the only checked row and shows the save button, which sends that title's id through
 * ApiUser and closes the screen on success.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.extensions.saveToFile
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseCategoryModel.ListModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.UserManager
import com.leaf.library.StatusBarUtil

class UserTitleActivity : AppCompatActivity() {

    /**
     * Changed in place; the adapter holds this same list, so changes appear only after a refresh.
     */
    private val titleShowList = ArrayList<TitleListModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_title)

        val toolbar = findViewById<Toolbar>(R.id.user_title_toolbar)
        toolbar?.let {
            it.setNavigationOnClickListener { finish() }
            StatusBarUtil.setGradientColor(this, it)
        }

        val listView = findViewById<RecyclerView>(R.id.user_title_list)
        listView?.let {
            it.layoutManager = LinearLayoutManager(this)
            // Only fetched title rows report clicks; the loop leaves the tapped row as the single
            // checked one.
            it.adapter = UserTitleListAdapter(titleShowList) { position ->
                titleShowList.forEachIndexed { index, titleListModel ->
                    titleListModel.checked = (index == position)
                }
                refreshShowList()
                val button = findViewById<Button>(R.id.user_title_save)
                button?.visibility = View.VISIBLE
            }
        }
        val saveBtn = findViewById<Button>(R.id.user_title_save)
        saveBtn?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The first checked row is used; when nothing is checked, the click sends no
                    // request.
                    val item = titleShowList.firstOrNull { it.checked }
                    if (item != null) {
                        val id = item.itemModel.id
                        ApiUser.saveUserTitle(this@UserTitleActivity, UserManager.getUserId(this@UserTitleActivity), id, object : Network.OnResponseBaseListener {
                            // On success, the file named by TaoCourseHomeFragment.cacheFileName is
                            // written with an empty string before the screen closes.
                            override fun onSuccess() {
                                "".saveToFile(this@UserTitleActivity, TaoCourseHomeFragment.cacheFileName, 0)
                                this@UserTitleActivity.finish()
                            }

                            override fun onFailure(status: Int, message: String) {
                                Toast.makeText(this@UserTitleActivity, "$status $message", Toast.LENGTH_SHORT).show()
                            }

                            override fun onError(message: String) {
                                Toast.makeText(this@UserTitleActivity, message, Toast.LENGTH_SHORT).show()
                            }

                        })
                    }

                }

            }
        )
        // Both placeholder rows are added after the adapter is set. Positions 0 and 1 are the top
        // image and the heading, and fetched titles start at 2.
        titleShowList.add(TitleListModel(TitleItemLayoutType.TopImage, ListModel("", "")))
        titleShowList.add(TitleListModel(TitleItemLayoutType.Title, ListModel("", "请选择身份")))

        getUserTitle()
    }

    private fun getUserTitle() {
        ApiUser.titleList(object : Network.OnResponseListListener<ListModel?> {
            override fun onSuccess(models: List<ListModel?>?) {
                // A null or empty result still refreshes, leaving only the two seeded rows; null
                // entries are skipped.
                if (models?.isNotEmpty() == true) {
                    for (model in models) {
                        model?.let { titleShowList.add(TitleListModel(TitleItemLayoutType.UserItem, model)) }
                    }
                }
                refreshShowList()
            }

            // On failure the list stays as seeded, and a toast shows the status with the message.
            override fun onFailure(status: Int, message: String) {
                Toast.makeText(this@UserTitleActivity, "$status $message", Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Toast.makeText(this@UserTitleActivity, message, Toast.LENGTH_SHORT).show()
            }

        })


    }


    /**
     * Redraws every row because the list was changed in place without item-level notifications.
     */
    private fun refreshShowList() {
        findViewById<RecyclerView>(R.id.user_title_list)?.let {
            it.adapter?.notifyDataSetChanged()
        }
    }
}
