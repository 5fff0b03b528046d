/*
 * Shows the wrong-question counts for the saved subject in two views: New, which uses the model's
 * week counts, and All, which uses its full counts. It also opens WrongExerciseActivity to
 * practise or review each question type. Each onResume fetches a WrongListModel into
 * wrongListModel, and the two tab buttons then redraw from that cached model. They fetch again
 * only when the last request failed. showView is the one place that shows or hides the type
 * sections and the empty or network tip. An ad list is loaded once in init, and the ad image's
 * click handler reads from it.
 */
package com.ixdalio.questionbank.activity

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.exercise.WrongExerciseActivity
import com.ixdalio.questionbank.utils.BannerUtils.AdLocation
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionSource
import com.ixdalio.rx.network.questionbank.WrongListModel
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

class WrongListActivity : BaseActivity() {
    /**
     * Set to true by a failed wrong-list request and to false by a successful one. While it is
     * true, a tab switch fetches again instead of reading wrongListModel.
     */
    private  var networkError:Boolean=false
    private var subjectId=""
    /**
     * Holds the last successful response. It is replaced by an empty model at the start of each
     * fetch, so a failed request does not leave the old counts here.
     */
    private var  wrongListModel=WrongListModel()
    /**
     * Filled in place by getAdData. The ad image is made visible only after this list gets
     * entries, and the image's click handler reads its first entry.
     */
    private var  ads=ArrayList<AdModel>()
    /**
     * Starts as New. onResume passes it to the fetch, and the fetch callback reads this field to
     * choose which counts to draw.
     */
    private var wrongType:WrongType=WrongType.New
    /**
     * Checks one tab button and unchecks the other, then either fetches again after an error or
     * redraws from the cache. For example, choosing All after a successful fetch draws single,
     * multiple and judgeWrongNumber from the cached model.
     */
    private fun setWrongType(wrongType: WrongType){
        this.wrongType=wrongType
        when(wrongType){
            WrongType.New->{
                findViewById<CheckedTextView>(R.id.new_btn).isChecked=true
                findViewById<CheckedTextView>(R.id.total_btn).isChecked=false
                // The field was already updated above, so when the response arrives its callback
                // draws the newly chosen tab.
                if (networkError){
                    getWrongListData(subjectId,WrongType.New)
                }else{
                    showView(wrongListModel.weekSingle,wrongListModel.weekMultiple,wrongListModel.judgeNewWrongNumber)
                }

            }
            WrongType.All->{
                findViewById<CheckedTextView>(R.id.new_btn).isChecked=false
                findViewById<CheckedTextView>(R.id.total_btn).isChecked=true
                if (networkError){
                    getWrongListData(subjectId,WrongType.All)
                }else{
                    showView(wrongListModel.single,wrongListModel.multiple,wrongListModel.judgeWrongNumber)
                }

            }
        }
    }

    override fun getLayoutResId(): Int {
       return R.layout.activity_wrong_list
    }

    /**
     * subjectId is read here only once, and every later fetch and exercise launch uses this value.
     */
    override fun init() {
       subjectId= PreferenceUtil(this).getSubjectId()

        findViewById<CheckedTextView>(R.id.new_btn).setOnClickListener {
            setWrongType(WrongType.New)
        }

        findViewById<CheckedTextView>(R.id.total_btn).setOnClickListener {
          setWrongType(WrongType.All)
        }
        findViewById<TextView>(R.id.to_question_single).setOnClickListener {
            // The New tab opens the week sources and the All tab opens the full history. The
            // explain buttons below open the same sources with analyze set.
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongSingle else QuestionSource.WrongWeekSingle)
        }
        findViewById<TextView>(R.id.to_explain_single).setOnClickListener {
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongSingle else QuestionSource.WrongWeekSingle,analyze = true)
        }
        findViewById<TextView>(R.id.to_question_multiply).setOnClickListener {
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongMultiple else QuestionSource.WrongWeekMultiple)
        }
        findViewById<TextView>(R.id.to_explain_multiply).setOnClickListener {
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongMultiple else QuestionSource.WrongWeekMultiple,analyze = true)
        }
        findViewById<TextView>(R.id.to_question_judge).setOnClickListener {
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongJudgement else QuestionSource.WrongWeekJudgemnt)
        }
        findViewById<TextView>(R.id.to_explain_judge).setOnClickListener {
            WrongExerciseActivity.startWrongExercise(this,subjectId,if(wrongType==WrongType.All)QuestionSource.WrongJudgement else QuestionSource.WrongWeekJudgemnt,analyze = true)
        }
        // The result fills the ads field that the click handler below reads.
        getAdData(AdLocation.QbWrong,PreferenceUtil(this).getCategoryId(),subjectId,ads)
        findViewById<ImageView>(R.id.ad_image_view).setOnClickListener {
            adClick(ads[0],this)
        }
    }

    /**
     * First resets the model and the three header counters to zero, so earlier numbers are not
     * shown while the request runs. On success it stores the model, fills the total, new and
     * history counts, and draws the current tab. On failure it shows the network tip with every
     * section hidden.
     */
    private fun getWrongListData(subjectId:String,wrongType: WrongType){

        wrongListModel=WrongListModel()
        findViewById<TextView>(R.id.count).text="0"
        findViewById<TextView>(R.id.new_wrong_count).text=getString(R.string.new_and_all_tip,0)
        findViewById<TextView>(R.id.all_wrong_count).text=getString(R.string.new_and_all_tip,0)
        ApiQuestionBank.getWrongList(subjectId,{model->
            findViewById<NestedScrollView>(R.id.nested_scroll_view).isNestedScrollingEnabled=true
            networkError=false
            wrongListModel=model
            findViewById<TextView>(R.id.count).text=model.count.toString()
            findViewById<TextView>(R.id.new_wrong_count).text=getString(R.string.new_and_all_tip,model.newWrongNumber)
            findViewById<TextView>(R.id.all_wrong_count).text=getString(R.string.new_and_all_tip,model.historyNumber)
            // Uses the tab selected when the response arrives, not the tab passed in when the
            // request was made.
            if(this.wrongType==WrongType.All) {
                showView(model.single,model.multiple,model.judgeWrongNumber)
            }else{
                showView(model.weekSingle,model.weekMultiple,model.judgeNewWrongNumber)
            }

        },{errorCode, msg ->
            // Remembered so that switching tabs retries the request
            networkError=true
            // All zeros with the network flag take the empty branch, which shows the network text
            // and icon instead of the no-data ones.
            showView(0,0,0,true)
        })
    }

    // Shows the empty/network tip when there is nothing to list, and only the sections with wrong questions
    private fun showView(single: Int, multiple: Int, judgeWrongNumber: Int,netWorkWrong:Boolean=false) {
        // The tip appears only when all three counts are zero. For (0, 2, 0) the tip is hidden and
        // only the multiple-choice section is shown.
        if (single == 0 && multiple == 0 && judgeWrongNumber == 0) {
            findViewById<NestedScrollView>(R.id.nested_scroll_view).isNestedScrollingEnabled=false
            findViewById<TextView>(R.id.no_data_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.no_data_tips).text = getString(if (netWorkWrong) R.string.network_tip else R.string.no_data_tips)
            findViewById<TextView>(R.id.no_data_tips).setCompoundDrawablesWithIntrinsicBounds(0,if(netWorkWrong)R.drawable.ic_network_wrong else R.drawable.ic_no_data,0,0)
        }else{
            findViewById<TextView>(R.id.no_data_tips).visibility=View.GONE
        }
        // Each section is shown or hidden on its own count, so any type with zero wrong answers is
        // hidden.
        findViewById<LinearLayout>(R.id.single_layout).visibility=if(single==0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.multiply_layout).visibility=if(multiple==0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.judgement_layout).visibility=if(judgeWrongNumber==0) View.GONE else View.VISIBLE
        // Each count is shown through the history_total format string.
        findViewById<TextView>(R.id.single_count).text=if(single==0) getString(R.string.history_total,0) else getString(R.string.history_total,single)
        findViewById<TextView>(R.id.multiply_count).text=if(multiple==0) getString(R.string.history_total,0) else getString(R.string.history_total,multiple)
        findViewById<TextView>(R.id.judge_count).text=if(judgeWrongNumber==0) getString(R.string.history_total,0) else getString(R.string.history_total,judgeWrongNumber)
    }
    /**
     * Clears and refills the given list instead of replacing it, so the list object passed in gets
     * the new ads. An empty result or an error hides the image.
     */
    private fun getAdData(location: AdLocation,categoryId:String,subjectId: String,ads:ArrayList<AdModel>){
        // The location key is the location value with the category id added to its end.
        ApiAd.getAds(location.value+categoryId,subjectId,{it->

            if(it.isNotEmpty()){
                ads.clear()
                ads.addAll(it)
                // Only the first ad is shown, matching the entry the click handler uses.
                BaseImage.showImage(ads[0].imageUrl,findViewById<ImageView>(R.id.ad_image_view))
                findViewById<ImageView>(R.id.ad_image_view).visibility=View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.ad_image_view).visibility=View.GONE
            }
        },{errorCode, msg ->
           findViewById<ImageView>(R.id.ad_image_view).visibility=View.GONE
        })
    }

    /**
     * Fetches again on every resume, including each return from WrongExerciseActivity, so the
     * counts are reloaded.
     */
    override fun onResume() {
        super.onResume()
        getWrongListData(subjectId,wrongType)
        // Paired with onPageEnd in onPause using the same page name.
        MobclickAgent.onPageStart("题库错题集页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库错题集页")
    }
}
