/*
 * Every request goes through one shared OkHttpClient whose two interceptors run in order: the
 * default-args step adds query arguments, then hostOverride may redirect the request. retrofit
 * caches one Retrofit per converter and base URL, and load and createApi hand out service proxies
 * from it. The JSON helpers reuse the same Moshi instance with its question-bank adapters.
 * networkConfig is read on each request, so changing it affects later requests.
 */
package com.ixdalio.rx.network

import android.os.Handler
import android.os.Looper
import com.ixdalio.rx.network.questionbank.AnswerStatusAdapter
import com.ixdalio.rx.network.questionbank.ExamAnalysisTypeAdapter
import com.ixdalio.rx.network.questionbank.PaperStatusAdapter
import com.ixdalio.rx.network.questionbank.PaperTypeAdapter
import com.ixdalio.rx.network.questionbank.QuestionSourceAdapter
import com.ixdalio.rx.network.questionbank.QuestionTypeAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.Executor

/**
 * The one network core: `load` builds Gson APIs (envelope BaseModel), `createApi` Moshi APIs
 * (envelope BaseResp). All go through one OkHttpClient, and callbacks run on the main looper.
 */
object Network {
    private const val BASE_URL = BuildConfig.URL_API

    /**
     * The interceptors and getNetworkConfig read this field, so replacing the whole object also
     * takes effect on the next request.
     */
    @JvmField
    var networkConfig = NetworkConfig()

    fun getNetworkConfig(): NetworkConfig = networkConfig

    /** Base of the h5 pages: "#/m/…" routes and "/h5/app/…" pages are appended to it. */
    @JvmField
    var h5Url = "https://api.example"

    fun getH5Url(): String = h5Url

    /**
     * Adapters registered here apply to createApi responses and to the JSON helpers below, but not
     * to load, which uses Gson.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(QuestionTypeAdapter())
        .add(AnswerStatusAdapter())
        .add(PaperStatusAdapter())
        .add(PaperTypeAdapter())
        .add(QuestionSourceAdapter())
        .add(ExamAnalysisTypeAdapter())
        .build()

    private val gsonFactory = GsonConverterFactory.create()
    private val moshiFactory = MoshiConverterFactory.create(moshi)

    /** Sends a request to networkConfig.hostOverride when it is set, path and query kept. */
    @JvmField
    val hostOverride = Interceptor { chain ->
        val request = chain.request()
        // HttpUrl.get throws on a malformed string, so a bad override fails every request. When no
        // override is set, the request passes through untouched.
        val target = networkConfig.hostOverride?.let { HttpUrl.get(it) }
        if (target == null) chain.proceed(request)
        else {
            // Only scheme, host and port change. For an override with port 1234, a request keeps
            // its path and query but goes to port 1234 on the override host.
            val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
            // The replaced host is sent along in X-Original-Host.
            chain.proceed(request.newBuilder().url(url).header("X-Original-Host", request.url().host()).build())
        }
    }

    /**
     * The default-args interceptor is added first, so it runs before hostOverride, and redirected
     * requests also carry the default arguments.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            // Default args go into the query of every request that does not carry them already.
            val request = chain.request()
            val url = request.url().newBuilder()
            // The block is called on each request, and existing parameters win. With defaults a=1,
            // a request carrying a=2 keeps a=2, and one without a gets a=1 appended.
            networkConfig.defaultArgs().forEach { (key, value) ->
                @Suppress("SENSELESS_COMPARISON")
                if (value != null && request.url().queryParameter(key) == null) url.addQueryParameter(key, value)
            }
            chain.proceed(request.newBuilder().url(url.build()).build())
        }
        .addInterceptor(hostOverride)
        .build()

    /**
     * The Handler is made on first use. Retrofit delivers callbacks through mainExecutor, so
     * responses reach listeners on the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val mainExecutor = Executor { mainHandler.post(it) }
    private val retrofits = HashMap<String, Retrofit>()

    private fun retrofit(baseUrl: String, factory: Converter.Factory): Retrofit = synchronized(retrofits) {
        // The key joins the converter kind and the base URL, so load and createApi on the same URL
        // get two separate Retrofits. The lock covers concurrent first use.
        retrofits.getOrPut((if (factory === moshiFactory) "moshi " else "gson ") + baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainExecutor)
                .addConverterFactory(factory)
                .build()
        }
    }

    /**
     * load returns Gson-backed services and createApi returns Moshi-backed ones, and both default
     * to BASE_URL.
     */
    fun <T> load(service: Class<T>): T = load(service, BASE_URL)

    fun <T> load(service: Class<T>, baseUrl: String): T = retrofit(baseUrl, gsonFactory).create(service)

    fun <T> createApi(service: Class<T>): T = createApi(service, BASE_URL)

    fun <T> createApi(service: Class<T>, baseUrl: String): T = retrofit(baseUrl, moshiFactory).create(service)

    /**
     * The adapter is built for List<cls>, so each element is written with the registered custom
     * adapters.
     */
    fun <T> modelListToJson(list: List<T>, cls: Class<T>): String =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, cls)).toJson(list)

    /** Null for blank text. */
    fun <T> jsonToModelList(json: String, cls: Class<T>): List<T>? =
        if (json.isBlank()) null
        else moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, cls)).fromJson(json)

    /**
     * fromJson returns null for a JSON null, and malformed text throws instead of returning null.
     */
    fun <T> jsonToModel(json: String, cls: Class<T>): T? = moshi.adapter(cls).fromJson(json)

    interface OnResponseBaseListener {
        fun onSuccess()
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseModelListener<in T> {
        fun onSuccess(model: T?)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseListListener<in T> {
        fun onSuccess(list: List<T>?)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseStringListener {
        fun onSuccess(text: String)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseImageStringListener {
        fun onSuccess(images: String)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }

    interface OnResponseModel2Listener<in T1, in T2> {
        fun onSuccess(model1: T1, model2: T2)
        fun onFailure(status: Int, message: String)
        fun onError(message: String)
    }
}
