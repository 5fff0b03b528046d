/*
 * Lets the user report a problem with a question. It loads feedback categories for the subject
 * into a three-column grid, caps the description at limit characters while showing a live count,
 * and submits the chosen category id with the text. The grid adapter shares the feedbackType list
 * with the activity, so getType refills that list in place and notifies the adapter. A tap on a
 * cell records its position for highlighting and passes it back to set selectedFeedbackType, which
 * submit requires.
 */
package com.ixdalio.questionbank.activity

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.showDataOrNot
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.SubjectListModel
import com.google.android.material.snackbar.Snackbar
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_feedback_type.*
import kotlinx.android.synthetic.main.item_subject_list_category.view.*

class FeedbackActivity : BaseActivity() {

    private var adapter: FeedBackAdapter? = null

    // The same list instance is handed to the adapter, so it is refilled in place rather than
    // reassigned.
    private var feedbackType = ArrayList<SubjectListModel>()

    // Id of the chosen category; it stays empty until a grid cell is tapped, and the submit button
    // rejects an empty value.
    private var selectedFeedbackType = ""

    private var subjectId = ""

    private var questionId = ""

    // Maximum description length in characters, enforced by the text watcher below.
    var limit = 200

    // Text length before the latest edit and the start offset of that edit, captured by the
    // watcher's earlier callbacks for use in afterTextChanged.
    var beforeLength = 0
    var cursor = 0

    override fun getLayoutResId() = R.layout.activity_feedback_type

    override fun init() {
        subjectId = intent.getStringExtra("subjectId")
        questionId = intent.getStringExtra("questionId")

        // The callback receives the tapped adapter position and maps it to that category's id.
        adapter = FeedBackAdapter(feedbackType) {
            selectedFeedbackType = feedbackType[it].id
        }
        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        feedback_type_list_view.layoutManager = gridLayoutManager
        feedback_type_list_view.adapter = adapter
        getType(subjectId)

        //显示已输入文字个数
        findViewById<TextView>(R.id.text_count).text = getString(R.string.text_size, 0)

        findViewById<EditText>(R.id.feedback_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val textSize = s?.length ?: 0
                findViewById<TextView>(R.id.text_count).text =
                    getString(R.string.text_size, textSize)
                // Removes only the overflowing tail of the text just inserted. Example with limit
                // 200: length 198, cursor 50, pasting 5 characters gives 203; overRate is 3 and
                // insertRate is 5, so characters 52 to 55 are deleted and 2 of the pasted ones are
                // kept.
                if (textSize > limit) {
                    val overRate = textSize - limit
                    val insertRate = textSize - beforeLength
                    val startRate = cursor + (insertRate - overRate)
                    val endRate = cursor + insertRate
                    val e = s?.delete(startRate, endRate)
                    // setText fires this watcher again; the second pass sees exactly limit
                    // characters, refreshes the count and skips this branch.
                    feedback_content.setText(e)

                    // Puts the caret right after the kept part of the insertion.
                    findViewById<EditText>(R.id.feedback_content).setSelection(startRate)
                    hideSoftInput()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeLength = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cursor = start
            }
        })

        findViewById<TextView>(R.id.submit_btn).setOnClickListener {
            // The category is checked before the content, so at most one toast shows per tap.
            if (selectedFeedbackType.isBlank()) {
                Toast.makeText(this, "请选择类别", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (feedback_content.text.toString().isBlank()) {
                Toast.makeText(this, "请输入错误问题的描述", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            submit(selectedFeedbackType, feedback_content.text.toString())
        }

        feedback_type_list_view.isNestedScrollingEnabled = false
    }

    private fun getType(subjectId: String) {
        ApiQuestionBank.getFeedBackType(subjectId,
            success = {
                if (it.isNotEmpty()) {
                    // The list is replaced only when the response has items; an empty response or
                    // a failure leaves it untouched and shows a tip instead.
                    showDataOrNot(nested_scroll_view, no_data_tips, true)

                    feedbackType.clear()
                    feedbackType.addAll(it)
                    adapter?.notifyDataSetChanged()
                } else {
                    showDataOrNot(
                        nested_scroll_view,
                        no_data_tips,
                        false,
                        getString(R.string.no_data_tips)
                    )
                }
            }, failure = { _, _ ->
                showDataOrNot(
                    nested_scroll_view,
                    no_data_tips,
                    false,
                    getString(R.string.network_tip)
                )
            })
    }

    private fun submit(type: String, content: String = "") {
        ApiQuestionBank.feedback(subjectId, questionId, type, content, {
            // On success this shows the server's message and closes the screen; on failure the
            // screen stays open so the user can submit again.
            Snackbar.make(feedback_type_list_view, " $it", Snackbar.LENGTH_SHORT).show()
            finish()
        }, { _, _ ->
            Snackbar.make(
                feedback_type_list_view,
                "提交失败",
                Snackbar.LENGTH_SHORT
            ).show()
        })
    }

    class FeedBackAdapter(
        private val list: List<SubjectListModel>,
        private val listener: (Int) -> Unit
    ) :
        RecyclerView.Adapter<FeedBackAdapter.ViewHolder>() {

        /**
         * -1 means no cell is highlighted.
         */
        private var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subject_list_category, parent, false)
            return ViewHolder(view, listener, this)
        }

        inner class ViewHolder(
            itemView: View,
            private val itemClickListener: (Int) -> Unit,
            adapter: FeedBackAdapter
        ) : RecyclerView.ViewHolder(itemView) {
            init {
                // Records the position and rebinds every row so the previous highlight clears,
                // then reports the position to the activity.
                itemView.setOnClickListener {
                    adapter.setSelectedItemPosition(layoutPosition)
                    adapter.notifyDataSetChanged()
                    itemClickListener(layoutPosition)
                }
            }
        }

        fun setSelectedItemPosition(position: Int) {
            selectedPosition = position

        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.category_name.text = list[position].name

            // Once a cell is tapped, only the row at selectedPosition is checked.
            holder.itemView.category_name.isChecked = selectedPosition == position
        }
    }


    fun hideSoftInput() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var focusView = currentFocus  //得到焦点的View
        // Hides the keyboard only when some view holds focus, since the window token comes from
        // that view.
        if (focusView != null) inputMethodManager.hideSoftInputFromWindow(
            focusView!!.windowToken,
            0
        )
    }


    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPause so the analytics start and end events pair up.
        MobclickAgent.onPageStart("题库错题反馈页面");
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库错题反馈页面");
    }
}
