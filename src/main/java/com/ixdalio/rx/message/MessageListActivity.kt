/*
 * Shows the messages of one type as a list, with the type and the screen title taken from the
 * intent extras KEY_TYPE and KEY_TITLE. initData sets up the item click and starts the first load.
 * Both loading and marking read go through the handler, whose callback calls ApiMessage and then
 * rebuilds the adapter or reloads the list. Clicking an unread item hands it to MessageDispatcher,
 * marks it read on the server, reloads the list and sets RESULT_OK. Page start and end are
 * reported to two analytics services from onResume and onPause.
 */
package com.ixdalio.rx.message

import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.CommonAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.network.message.MessageModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.utils.ViewHolder
import com.umeng.analytics.MobclickAgent
import android.util.Log

class MessageListActivity:BaseActivity() {

    companion object{
        const val KEY_TYPE = "TYPE"
        const val KEY_TITLE = "TITLE"
        private const val TAG = "MessageListActivity"
        /**
         * Handler message codes; they only need to differ from each other so the callback's when
         * can tell the two requests apart.
         */
        private const val MARK_READ = 852
        private const val LOAD_LIST = 583
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_message_list;
    }

    override fun initSubView() {
    }

    override fun initTitleBar() { }

    override fun initData() {

        commonTitleTv?.text = intent.getStringExtra(KEY_TITLE)

        // The clicked row's adapter item is the MessageModel that MessageListAdapter holds for
        // that position.
        findViewById<ListView>(R.id.message_list_lv).onItemClickListener = object:AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = parent?.getItemAtPosition(position) as MessageModel
                // The dispatcher runs for every click, read or not; only unread items go on to the
                // mark-read request.
                MessageDispatcher.messageListItemClick(context,
                        intent.getStringExtra(KEY_TYPE),
                        item)
                if(item.isRead){
                    return
                }

                // The item travels in the message's obj and is cast back from it in the MARK_READ
                // branch.
                handler.sendMessage(handler.obtainMessage(MARK_READ, item))
            }
        }

        showLoading();
        loadListData()
    }

    /**
     * Each branch returns true to mark the message handled; any other code returns false so the
     * Handler's own handleMessage runs.
     */
    private val handler = Handler(Handler.Callback {
        when(it.what){
            MARK_READ-> {
                //设置已读
                val item = (it.obj) as MessageModel
                val messageId = item.messageId
                val type = intent.getStringExtra(KEY_TYPE)
                ApiMessage.read(UserManager.getLoginName(context), messageId, type, {
                    Log.i(TAG, "onSuccess: read message marked.")
                    hideLoading()
                    // Reloading fetches the list again, so the clicked item comes back with its
                    // new read state and is drawn in the read colours.
                    loadListData()
                    // RESULT_OK tells the activity that started this screen that a message changed
                    // state.
                    setResult(RESULT_OK)
                }, { errorCode, message ->
                    Log.i(TAG, "onFailure: $errorCode : $message")
                    hideLoading()
                })
                true
            }
            LOAD_LIST -> {
                //载入列表
                val type = intent.getStringExtra(KEY_TYPE)
                ApiMessage.list(UserManager.getLoginName(context), type, {
                    hideLoading()
                    val listView = findViewById<ListView>(R.id.message_list_lv)
                    // Each successful load replaces the whole adapter with a new one over a
                    // mutable copy of the returned list.
                    listView.adapter =
                            MessageListAdapter(ArrayList(it))

                }, {errorCode, message ->
                    Log.i(TAG, "onFailure: $errorCode : $message")
                    hideLoading()
                })
                true
            }
            else -> false
        }
    })

    fun loadListData(){
        handler.sendEmptyMessage(LOAD_LIST)
    }

    /**
     * Fills one row per MessageModel with title, content and a time description built from
     * createTime, coloured by read state.
     */
    inner class MessageListAdapter(datas: MutableList<MessageModel>) :
            CommonAdapter<MessageModel>(datas, R.layout.message_list_item_layout){

        override fun convert(holder: ViewHolder, messageModel: MessageModel) {
            holder.setText(R.id.message_list_item_content_tv,
                    messageModel.content)
                    .setText(R.id.message_list_item_time_tv,
                            TimeUtils.getDateTimeDescription(messageModel.createTime))
                    .setText(R.id.message_list_item_title_tv,
                            messageModel.title)

            // Read rows are drawn entirely in darker_gray; unread rows use tab_indicator_text for
            // content and time and black for the title.
            holder.setTextColor(R.id.message_list_item_content_tv, ContextCompat.getColor(context,
                    if(messageModel.isRead)
                        android.R.color.darker_gray
                    else
                        android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_time_tv, ContextCompat.getColor(context,
                    if(messageModel.isRead)
                        android.R.color.darker_gray
                    else
                        android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_title_tv, ContextCompat.getColor(context,
                    if(!messageModel.isRead)
                        android.R.color.black
                    else
                        android.R.color.darker_gray))
        }
    }

    override fun onResume() {
        super.onResume()
        // The page name must match the one passed to onPageEnd and onPause so the start and end
        // calls pair up.
        MobclickAgent.onPageStart("消息列表页")
        RXAnalyties.onResume(this, "消息列表页")

    }

    override fun onPause() {
        super.onPause()
        // Ends the page started in onResume under the same name.
        MobclickAgent.onPageEnd("消息列表页")
        RXAnalyties.onPause(this, "消息列表页")
    }
}
