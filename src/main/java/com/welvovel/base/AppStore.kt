/*
 * Keeps mutable, process-wide settings in one object: login state, the ranking period and the API
 * URL rotation that ApiService reads through currentUrl on every request.
 */
package com.welvovel.base

/**
 * App-wide state. The default API URLs and the server-list address are settings: a run or a test
 * points them at its own server.
 */
object AppStore {

    //登录类型，0 为普通登录（显示广告）
    var loginType = 0
    val isLoginTypeZero get() = loginType == 0

    var userToken = ""
    var isAutoPlay = false

    //排行榜周期：week / month / all
    var rankPeriod = "week"

    var defaultApiUrls = listOf("https://api1.example/", "https://api2.example/")
    var serverListUrl = "https://server-list.example/xyzt.json"

    private var urlList = listOf<String>()
    /**
     * switchToNextUrl wraps this index, so with 3 URLs index 2 goes back to 0; with no URLs,
     * currentUrl falls back to defaultApiUrls[0].
     */
    private var urlIndex = 0

    /** The URL list's current entry; each entry ends in "/". */
    val currentUrl get() = urlList.getOrElse(urlIndex) { defaultApiUrls[0] }

    fun getUrlList() = urlList

    fun setUrlList(list: List<String>) {
        // Copied, so later changes to the caller's list do not reach this object.
        urlList = list.toList()
        urlIndex = 0
    }

    fun switchToNextUrl() {
        if (urlList.isNotEmpty()) urlIndex = (urlIndex + 1) % urlList.size
    }

    fun getDefaultUrls() = defaultApiUrls

    fun clearUserInfo() {
        userToken = ""
        loginType = 0
    }
}
