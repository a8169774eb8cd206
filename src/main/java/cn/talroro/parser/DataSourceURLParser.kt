/*
 * Resolves a playable URL for one episode of a play source and reports it through UrlCallback.
 * startParser(index) either passes the raw URL straight on, or prefixes it with the parser picked
 * by retryCount and asks a server for the real address. When is_parse is 1 it fetches that URL
 * directly, and when it is 2 it posts it to the app's own m_jie_xi endpoint. A JSON reply with
 * code 200 is stored in MMKV under "url" and handed to onUrlParsed. Any other code, HTTP failure
 * or exception increments retryCount and calls startParser again on the same IO coroutine, so
 * parsers are tried in list order. When all parsers are used up, retryCount returns to 0 and
 * "huanyuan" is posted on EventBus.
 */
package cn.talroro.parser

import com.google.gson.Gson
import com.welvovel.base.AppStore
import com.welvovel.base.BaseApp
import com.welvovel.base.bean.NBYBean
import com.welvovel.base.bean.VodBean
import com.tencent.mmkv.MMKV
import java.net.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * 数据源：视频url解析器
 */
class DataSourceURLParser(
    val vodId: String?,
    val playFrom: VodBean.PlayFromBean?,
    private val fromIndex: Int,
    var retryCount: Int, private var extra: String?
) {

    /**
     * For network parses, onUrlParsed is invoked on a Dispatchers.IO thread, not the main thread.
     */
    var callback: UrlCallback? = null

    /**
     * Each ParseTask here is destroyed and the list is emptied on every startParser call and on
     * release.
     */
    private val tasks = mutableListOf<ParseTask>()

    private val parseUrls = mutableListOf<String>()


    //可播放列表
    private var urls: List<VodBean.UrlBean> = mutableListOf()
    //当前顺序
    private var currentIndex = -1
    //解析接口
    private var parsers: List<String> = mutableListOf()
    //解析顺序
    private var parseCount = 0

    /**
     * Construction needs playFrom, its urls and player_info.parse to be non-null, because the !!
     * casts throw NullPointerException otherwise.
     */
    init {
        urls = playFrom?.urls!!.toMutableList()
        parsers = playFrom.player_info.parse!!.toMutableList()
        // A parse2 of "a,b" adds two entries, "a" and "b", while a value without a comma is added
        // whole as one entry.
        val parse2 = playFrom.player_info?.parse2
        if (parse2 != null) {
            if(parse2.contains(",")) {
                parseUrls.addAll(parse2.split(","))
            }else parseUrls.add(parse2)
        }
        currentIndex = -1
        parseCount = 0
    }


    /**
     * The index is passed back unchanged with the result so the caller can match it to the episode
     * it requested.
     */
    fun startParser(index: Int) {
        if (BaseApp.instance.isLogin()) {
            callback?.onParseFinished()
        }
        cancelTasks()
        //index越界，停止解析
        if (index >= urls.size) {
            callback?.onParseFinished()
            return
        }
        //如果无需解析，则直接进行播放
        if (playFrom?.player_info?.is_parse() == 0) {
            callback?.onUrlParsed(urls[index].url!!, index)
            return
        }
        var parseUrl: String? = ""
        // retryCount indexes parsers, so with 3 parsers the values 0 to 2 are tried and the value
        // 3 ends the rotation.
        if (retryCount >= parsers.size) {
            retryCount = 0
            EventBus.getDefault().post("huanyuan")
            return
        }

        // The parser entry and the episode URL are joined by plain concatenation, so parser "P"
        // and url "U" give "PU".
        parseUrl = parsers[retryCount] + urls[index].url
        if (playFrom?.player_info?.is_parse() == 1) {
            if (parseUrl.isNullOrEmpty()) return
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val okHttpClient = OkHttpClient()
                    val request: Request =
                        Request.Builder().url(parseUrl)
                            .build()
                    // execute() blocks until the reply arrives, which is why the request runs
                    // inside a Dispatchers.IO coroutine.
                    val response = okHttpClient.newCall(request).execute()
                    // A non-successful HTTP status moves on to the next parser, like a non-200 code.
                    if (response.isSuccessful) {
                        val json = response.body?.string()
                        withContext(Dispatchers.IO) {
                            val parseResult = Gson().fromJson(json, NBYBean::class.java)
                            if (parseResult.code == 200) {
                                MMKV.defaultMMKV().putString("url", parseResult.url)
                                callback?.onUrlParsed(parseResult.url, index)
                            } else {
                                // A retry calls startParser again, and the next parser is then
                                // tried from within this coroutine.
                                retryCount++
                                startParser(index)
                            }
                        }
                    } else {
                        response.close()
                        retryCount++
                        startParser(index)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.IO) {
                        e.printStackTrace()
                        retryCount++
                        startParser(index)
                    }
                }
            }

        } else if (playFrom?.player_info?.is_parse() == 2) {
            GlobalScope.launch(Dispatchers.IO) {
                // The form sends the full prefixed parseUrl together with the source name and
                // vod_id; a null vodId is sent as the text "null".
                val jiXiPath = AppStore.currentUrl + "vod/m_jie_xi"
                val requestBody: RequestBody =
                    FormBody.Builder().add("url", parseUrl!!)
                        .add("from", playFrom.from)
                        .add("vod_id", vodId.toString())
                        .build()
                try {
                    val request: Request =
                        Request.Builder().url(jiXiPath).post(requestBody)
                            .build()
                    // Proxy.NO_PROXY makes this request go directly to the server, ignoring any
                    // system proxy setting.
                    val response = OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build()
                        .newCall(request).execute()
                    if (response.isSuccessful) {
                        val json = response.body?.string()
                        withContext(Dispatchers.IO) {
                            val parseResult =
                                Gson().fromJson(json, NBYBean::class.java)
                            if (parseResult.code == 200) {
                                MMKV.defaultMMKV().putString("url", parseResult.url)
                                callback?.onUrlParsed(parseResult.url, index)
                            } else {
                                retryCount++
                                startParser(index)
                            }
                        }
                    } else {
                        response.close()
                        retryCount++
                        startParser(index)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.IO) {
                        e.printStackTrace()
                        retryCount++
                        startParser(index)
                    }
                }
            }
        }
    }

    fun cancelTasks() {
        for (task in tasks) {
            task.destroy()
        }
        tasks.clear()
    }




    /**
     * Clearing callback means a request that is still in flight will report nothing when it
     * completes.
     */
    fun release() {
        cancelTasks()
        callback = null
    }

    /**
     * retryCount is not reset here, so the parser rotation carries on from its current position.
     */
    fun reset() {
        currentIndex = -1
        parseCount = 0
    }




}
