/*
 * Wraps a Tangram engine bound to one RecyclerView. The constructor registers native cell types,
 * installs an image loader and a click processor for virtual views, and attaches a
 * CardLoadSupport. load() reads a page JSON, registers any Base64 virtual-view templates it
 * carries and hands its cards to the engine. The setAsyncLoad, setLoadMore, setRefresh and
 * setTabSwitchListener methods each subscribe to one CardLoadSupport stream: on the io scheduler
 * they call a listener with the requested URL and a base URL built from it, parse the returned
 * JSON array into cells, and deliver the result on the main thread. The host must forward its
 * lifecycle callbacks, because onDestroy destroys the engine and disposes every subscription
 * collected in the shared CompositeDisposable.
 */
package com.ixdalio.rx.tangrammodule

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.rx.tangrammodule.components.CardHeaderView
import com.ixdalio.rx.tangrammodule.components.CornerBackgroundTextView
import com.ixdalio.rx.tangrammodule.components.CourseView
import com.ixdalio.rx.tangrammodule.components.IconView
import com.ixdalio.rx.tangrammodule.components.SingleImageView
import com.ixdalio.rx.tangrammodule.components.TextView
import com.ixdalio.rx.tangrammodule.components.TopicView
import com.ixdalio.rx.tangrammodule.helper.EventHelper
import com.ixdalio.rx.tangrammodule.lifecycle.ActivityLFEvent
import com.ixdalio.rx.tangrammodule.lifecycle.LifeCycleProviderImpl
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.ixdalio.rx.tangrammodule.model.JsonFormatParser
import com.ixdalio.rx.tangrammodule.model.TangramData
import com.ixdalio.rx.tangrammodule.support.asDoLoadFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoLoadMoreFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoRefreshFinishConsumerWithHeader
import com.ixdalio.rx.tangrammodule.support.asDoSwitchFinishConsumer
import com.ixdalio.rx.tangrammodule.support.observeCardRefresh
import com.ixdalio.rx.tangrammodule.support.observeCardSwitch
import com.ixdalio.rx.tangrammodule.support.ClickSupport
import com.google.gson.GsonBuilder
import com.libra.Utils
import com.longsichao.app.rx.base.image.BaseImage
import com.tmall.wireless.tangram.TangramBuilder
import com.tmall.wireless.tangram.TangramEngine
import com.tmall.wireless.tangram.dataparser.concrete.Card
import com.tmall.wireless.tangram.op.LoadGroupOp
import com.tmall.wireless.tangram.op.LoadMoreOp
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.cell.LinearScrollCell
import com.tmall.wireless.tangram.support.async.CardLoadSupport
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader.IImageLoaderAdapter
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader.Listener
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All setup happens in the constructor, so the RecyclerView must be ready for binding when this
 * object is created. Each listener setter does nothing beyond storing its listener when
 * cardLoadSupport is null.
 */
class Tangram(recyclerView: RecyclerView) {
    /**
     * The listener fields are set by the set* methods and read inside the mapping functions on io
     * threads. A null listener gives a null response, and the mapping treats that like an empty
     * response.
     */
    private var asyncTabListener: AsyncLoadListener? = null
    private var asyncLoadListener: AsyncLoadListener? = null
    private var asyncRefreshListener: AsyncLoadListener? = null
    /**
     * Read by the virtual-view event processor. Until setOnItemClickListener is called,
     * virtual-view clicks are still reported as handled but reach no one.
     */
    private var clickListener: ClickListener? = null
    private var asyncMoreListener: LoadMoreListener? = null
    //容器RX事件销毁绑定
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Receives CREATE through DESTROY from init and the lifecycle methods. Streams composed with
     * bindUntil(DESTROY) end when onDestroy emits DESTROY.
     */
    private val mActivityLFEventLifeCycleProvider = LifeCycleProviderImpl(ActivityLFEvent.ACTIVITY_LIFECYCLE)

    /**
     * Kept after build() so that load() can register virtual-view names on the same builder later.
     */
    private var builder: TangramBuilder.InnerBuilder? = null
    private var engine: TangramEngine? = null
    /**
     * Created in init and added to the engine. The four stream setters subscribe to its
     * observables, and setOnItemClickListener passes it to ClickSupport.
     */
    private var cardLoadSupport: CardLoadSupport? = null

    /**
     * The host's lifecycle callbacks should be forwarded in their natural order. Each one only
     * emits the matching event, except onDestroy.
     */
    fun onStart() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.START)
        Observable.interval(1, TimeUnit.SECONDS).doOnDispose(object : Action {
            override fun run() {
            }
        }).compose(mActivityLFEventLifeCycleProvider.bindUntil(ActivityLFEvent.DESTROY)).subscribe(object : Consumer<Long> {
            override fun accept(t: Long) {
            }
        })

    }

    fun onResume() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.RESUME)
    }

    fun onPause() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.PAUSE)
    }

    fun onStop() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.STOP)
    }

    /**
     * DESTROY is emitted first, so bound streams end before the engine is destroyed. Disposing the
     * CompositeDisposable then cancels every set* subscription. A disposed CompositeDisposable
     * also disposes anything added to it later, so set* calls after this have no effect.
     */
    fun onDestroy() {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.DESTROY)
        this.engine?.destroy()

        mCompositeDisposable.dispose()
    }


    /**
     * CREATE is emitted before any setup, so it precedes every later lifecycle event.
     */
    init {
        mActivityLFEventLifeCycleProvider.emitNext(ActivityLFEvent.CREATE)
        // The image setter passed here is used by native cells, with ImageView as their image
        // class. Virtual views get their own loader below.
        TangramBuilder.init(recyclerView.context, TangramImageSetter(recyclerView), ImageView::class.java)
        builder = TangramBuilder.newInnerBuilder(recyclerView.context)

        // The strings registered here are the type names that card JSON must use to select these
        // classes. For example, CornerBackgroundTextView is reached only through "CornerTextView".
        builder?. let {
            it.registerCell("SingleImageView", SingleImageView::class.java)
            it.registerCell("IconView", IconView::class.java)
            it.registerCell("CourseView", CourseView::class.java)
            it.registerCell("CardHeaderView", CardHeaderView::class.java)
            it.registerCell("TopicView", TopicView::class.java)
            it.registerCell("TextView", TextView::class.java)
            it.registerCell("CornerTextView", CornerBackgroundTextView::class.java)

            // The built-in virtual views "vvVerticalPage"/"vvItemTwoText" are left out: their compiled
            // templates are not in the tree. Templates sent with the page data are registered in load().
            engine = it.build()
            Utils.setUedScreenWidth(720)

            engine?. let { engine ->
                val vafContext = engine.getService(VafContext::class.java)
                vafContext.setImageLoaderAdapter  (object :IImageLoaderAdapter{
                    override fun getBitmap(uri: String?, width: Int, height: Int, lis: Listener) {
                        Log.d("Tangram[getBitmap]", "bindImage request width height url $height $width $uri")
                    }

                    // Hands the URI to BaseImage together with an ImageLoadListener that wraps the
                    // target ImageBase. reqWidth and reqHeight are only logged and are not passed
                    // on.
                    override fun bindImage(uri: String?, imageBase: ImageBase, reqWidth: Int, reqHeight: Int) {
                        Log.d("Tangram[bindImage]", "bindImage request width height url $reqHeight $reqWidth $uri")


                      BaseImage.show4ImageBase(recyclerView.context, uri, ImageLoadListener(imageBase))

                    }

                })
                // 虚拟视图点击事件，转交给点击监听器
                vafContext.eventManager.register(0, object : IEventProcessor {
                    // The clicked view's component data is turned into a string and parsed by
                    // EventHelper. When parsing yields null, no listener is called. True is
                    // returned in every case, so the event always counts as handled.
                    override fun process(data: EventData): Boolean {
                        val businessModel: BusinessModel? = EventHelper.getBusinessModel(data.mVB.viewCache.componentData.toString())
                        if (businessModel != null) {
                            clickListener?.onClick(businessModel)
                        }
                        return true
                    }
                })

                // Rx support is switched on before the CardLoadSupport streams are subscribed in
                // the set* methods.
                engine.setSupportRx(true)
                // With auto load more enabled, scrolling can trigger the load-more events that
                // setLoadMore consumes.
                engine.enableAutoLoadMore(true)
                engine.bindView(recyclerView)
                recyclerView.addOnScrollListener(TangramOnScrollHandler(engine))
                engine.layoutManager.setFixOffset(0, 40, 0, 0)
                // Created only after bindView succeeds. When setup completes, later set* calls
                // find it non-null.
                cardLoadSupport = CardLoadSupport()
                cardLoadSupport?.let { engine.addCardLoadSupport(it) }
            }


        }

    }


    /**
     * Null or empty input returns at once. Input whose status is not 0, or that fails to parse,
     * leaves the current page as it was, because all exceptions are caught.
     */
    public fun load(jsonData: String?){
        if (TextUtils.isEmpty(jsonData)){
            return
        }
        try {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(TangramData::class.java, JsonFormatParser())
            val gson = builder.create()
            val data = gson.fromJson<TangramData>(jsonData, TangramData::class.java)
            // Only a status of 0 lets templates and cards through.
            if (data.status == 0){
                try {
                    val templates = data.templates
                    // Each template's name is registered on the builder, and its Base64 binary is
                    // decoded and given to the engine. This inner try is separate, so a failing
                    // template skips the remaining templates but the cards are still set.
                    templates?. let {
                        for (i in templates){
                            this.builder?.registerVirtualView<android.view.View>(i.name)
                            this.engine?.setVirtualViewTemplate(Base64.decode(i.binary, Base64.DEFAULT))
                        }

                    }
                } catch (e: Exception) {
                }

                // The cards are converted to a JSONArray and set on the engine after the
                // templates, so virtual views in them can find their templates.
                val array = JSONArray(data.cards)
                this.engine?.setData(array)
            }
        } catch (e: Exception) {
        }

    }


    /**
     * 异步加载
     */
    fun setAsyncLoad(_asyncLoadListener: AsyncLoadListener) {
        // Each call adds another subscription, while the field keeps only the newest listener.
        // After two calls, a card load therefore reaches the newest listener twice.
        this.asyncLoadListener = _asyncLoadListener//绑定异步处理监听器
        cardLoadSupport?.let { it ->
            mCompositeDisposable.add(it.observeCardLoading() //绑定卡片加载时事件，由于是app:load="url"触发
                    .observeOn(Schedulers.io())//线程变换
                    .map(object : Function<Card, LoadGroupOp> { //异步请求数据并且转成response
                        override fun apply(curCard: Card): LoadGroupOp {
                            try {
                                val urlString = curCard.optStringParam("load")
                                val url = Uri.parse(urlString)
                                var baseurl = (if (url.scheme != null) url.scheme else "http") + "://"
                                baseurl += url.host
                                val port = url.port

                                if (port != -1) {
                                    baseurl += ":$port"
                                }

                                baseurl += "/"
                                // The full URL and the derived base are both passed, so the
                                // listener can split the request itself. The call runs on an io
                                // thread, so it may block.
                                var response = asyncLoadListener?.asyncLoad(urlString, baseurl)
                                // A null or empty response finishes the load with null cells for
                                // that card.
                                if (TextUtils.isEmpty(response)) {
                                    return LoadGroupOp(curCard, null)
                                }
                                val array = JSONArray(response)
                                // The response must be a JSON array of components. Parsing turns
                                // it into the cells that the finish consumer puts into the card.
                                val cells = engine?.parseComponent(array)
                                return LoadGroupOp(curCard, cells)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Reached only after an exception. The card then finishes with null
                            // cells, just as for an empty response.
                            return LoadGroupOp(curCard, null)
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it.asDoLoadFinishConsumerWithHeader()))

        }

    }


    /**
     * Works like setAsyncLoad, but also passes the card's current page number to the listener and
     * reports whether more pages exist.
     */
    fun setLoadMore(asyncLoadListener: LoadMoreListener){
        this.asyncMoreListener = asyncLoadListener
        cardLoadSupport?.let { it ->
            mCompositeDisposable.add(it.observeCardLoadingMore() //绑定卡片加载时事件，由于是app:load="url"触发
                    .observeOn(Schedulers.io())//线程变换
                    .map(object : Function<Card, LoadMoreOp> { //异步请求数据并且转成response
                        override fun apply(curCard: Card): LoadMoreOp {
                            try {
                                val urlString = curCard.optStringParam("load")
                                val url = Uri.parse(urlString)
                                var baseurl = (if (url.scheme != null) url.scheme else "http") + "://"
                                baseurl += url.host
                                val port = url.port

                                if (port != -1) {
                                    baseurl += ":$port"
                                }

                                baseurl += "/"
                                var response = asyncMoreListener?.loadMore(urlString, baseurl,curCard.page)
                                // An empty response ends paging: hasMore is false.
                                if (TextUtils.isEmpty(response)) {
                                    return LoadMoreOp(curCard, null,false)
                                }
                                val array = JSONArray(response)
                                val cells = engine?.parseComponent(array)
                                // hasMore depends only on the array size. A response of "[]" gives
                                // no cells and hasMore false, while a one-element array gives
                                // hasMore true.
                                val hasMore = array.length() > 0
                                return LoadMoreOp(curCard, cells,hasMore)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // After an exception, hasMore stays true, so a later trigger can
                            // request the same card again.
                            return LoadMoreOp(curCard, null,true)
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it.asDoLoadMoreFinishConsumerWithHeader()))

        }


    }

    /**
     * 异步刷新,用于RecyclerView 刷新
     */
    fun setRefresh(asyncLoadListener: AsyncLoadListener) {
            // Uses the same base-URL rule as setAsyncLoad, but takes its URL from a cell in the
            // card instead of from the card's load parameter.
            this.asyncRefreshListener = asyncLoadListener
        cardLoadSupport?.let { cardLoadSupport ->
            mCompositeDisposable.add(cardLoadSupport.observeCardRefresh()
                    .observeOn(Schedulers.io())//线程变换
                    .map(object : Function<Card, LoadGroupOp> { //异步请求数据并且转成response
                        override fun apply(curCard: Card): LoadGroupOp {
                            try {
                                // Only the first and the last cell are checked for action
                                // "refresh". For cells [a, b(refresh)], b is used. A refresh cell
                                // in the middle is never found, and an empty card finishes with
                                // null cells.
                                if( curCard.cells.size > 0){
                                    var cell = curCard.cells.first()
                                    var action = cell.optStringParam("action")
                                    if ( action != "refresh" ){
                                        cell = curCard.cells.last()
                                        action = cell.optStringParam("action")
                                    }
                                    if ( action == "refresh" ){
                                        // The URL comes from the data string inside the cell's
                                        // business object.
                                        var load = cell.optJsonObjectParam("business").optString("data")
                                        val url = Uri.parse(load)
                                        var baseurl = (if (url.scheme != null) url.scheme else "http") + "://"
                                        baseurl += url.host
                                        val port = url.port

                                        if (port != -1) {
                                            baseurl += ":$port"
                                        }

                                        baseurl += "/"
                                        var response = asyncRefreshListener?.asyncLoad(load, baseurl)
                                        if (TextUtils.isEmpty(response)) {
                                            return LoadGroupOp(curCard, null)
                                        }
                                        val array = JSONArray(response)
                                        val cells = engine?.parseComponent(array)
                                        return LoadGroupOp(curCard, cells)
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            return LoadGroupOp(curCard, null)
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(cardLoadSupport.asDoRefreshFinishConsumerWithHeader()))

        }
    }

    /**
     * The stream emits the clicked cell. Its updateCardId picks the card to reload, its selected
     * state is rebuilt in the tab strip, and its business data URL is fetched.
     */
    fun setTabSwitchListener(asyncLoadListener: AsyncLoadListener) {
        this.asyncTabListener = asyncLoadListener

        cardLoadSupport?.let { cardLoadSupport ->
            mCompositeDisposable.add(cardLoadSupport.observeCardSwitch()
                    .observeOn(Schedulers.io())//线程变换
                    .map(object : Function<BaseCell<*>, LoadGroupOp> { //异步请求数据并且转成response
                        override fun apply(currentCell: BaseCell<*>): LoadGroupOp {
                            Log.i("CardLoadSupport", "1observeCardSwitch"+System.currentTimeMillis())
                            var updateCardId = currentCell.optStringParam("updateCardId")
                            // The target card is looked up by walking up from the clicked cell.
                            // The result may be null if nothing is found.
                            var updateCard =  getUpdateCard(currentCell, updateCardId)
                            Log.i("CardLoadSupport", "2observeCardSwitch"+System.currentTimeMillis())
                            updateCard?.let {   card ->

                                val baseCell :BaseCell<*> = card.cells.get(0)
                                // Selection is rebuilt only when the target card's first cell is a
                                // LinearScrollCell. Otherwise the tab strip is left unchanged and
                                // only the content is reloaded.
                                if (baseCell is LinearScrollCell) {
                                    val linearScrollCell = baseCell
                                    val cells = linearScrollCell.cells
                                    val updateCells = cells.toMutableList()
                                    val newCells = ArrayList<BaseCell<*>>()

                                    for(v in updateCells){
                                        // Every tab's params get selected=false, and only the
                                        // clicked cell gets true. For three tabs with the second
                                        // clicked, the flags become false, true, false.
                                        var m :MutableMap<String, Any> = v.getAllBizParams() as MutableMap<String, Any>
                                        m["selected"] = false
                                        if(v == currentCell){
                                            m["selected"] = true
                                        }
                                        //拼装基础参数
                                        var cell = engine?.parseSingleComponent(currentCell.parent, JSONObject(m)) as BaseCell<*>?
                                        if(cell != null){
                                            newCells.add(cell)
                                        }else{
                                            newCells.add(v)
                                        }
                                    }
                                    // The rebuilt list replaces the strip's children in one
                                    // assignment.
                                    linearScrollCell.cells = newCells

                                }
                            }


                                Log.i("CardLoadSupport", "3observeCardSwitch"+System.currentTimeMillis())
                            try {
                                //获取business中的data地址
                                var load = currentCell.optJsonObjectParam("business").optString("data")
                                val url = Uri.parse(load)
                                // In this stream, a missing scheme becomes an empty string, so the
                                // base starts with "://". The other streams use "http" instead.
                                var baseurl = (if (url.scheme != null) url.scheme else "") + "://"
                                baseurl += url.host
                                val port = url.port
                                if (port != -1) {
                                    baseurl += ":$port"
                                }
                                baseurl += "/"
                                var response = asyncTabListener?.asyncLoad(load, baseurl)
                                Log.i("CardLoadSupport", "4observeCardSwitch"+System.currentTimeMillis())
                                // An empty response passes an empty cell list rather than null to
                                // the switch consumer.
                                if (TextUtils.isEmpty(response)) {
                                       var  cells = ArrayList<BaseCell<*>>()
                                    return LoadGroupOp(updateCard, cells)
                                }
                                val array = JSONArray(response)
                                val cells = engine?.parseComponent(array)
                                Log.i("CardLoadSupport", "5observeCardSwitch"+System.currentTimeMillis())
                                return LoadGroupOp(updateCard, cells)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // After an exception, the switch finishes with null cells for the
                            // target card.
                            return LoadGroupOp(updateCard, null)
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(cardLoadSupport.asDoSwitchFinishConsumer()))

        }
    }
    
    /**
     * Worked example: a cell in card c1 with target "c2" first yields c1. The ids differ, so the
     * method recurses with c1 itself. If c1's first cell has c1 as its parent, the next call finds
     * updateCard === cell and returns c1. The clicked cell's own card is therefore the fallback.
     */
    private fun getUpdateCard(cell : Any?,updateCardId: String ): Card? {
       var updateCard :Card? =  if(cell is BaseCell<*>){
            cell.parent
        }else if(cell is Card){
           (cell as Card).cells.get(0).parent
       }else{
           null
       }
        // Recursion climbs one level per call. For a cell it takes its parent card, and for a card
        // the parent of that card's first cell. It stops at a blank target id, a null parent, a
        // card with a blank id, a card whose id equals the target, or a card that is its own parent.
        return if(updateCardId.isBlank() || updateCard  == null || updateCard === cell || updateCard!!.id.isNullOrBlank() || updateCardId == updateCard!!.id){
            updateCard
        }else{
              getUpdateCard(updateCard,updateCardId )
        }
    }

    /**
     * One listener serves both paths: the field covers virtual-view clicks, and ClickSupport
     * covers native cells. ClickSupport needs cardLoadSupport to be non-null. If the engine is
     * null, only the virtual-view path is updated.
     */
    fun setOnItemClickListener(l: ClickListener){
        this.clickListener = l

        engine?.let {
            it.addSimpleClickSupport(ClickSupport(l,cardLoadSupport!!))

        }


    }


}
