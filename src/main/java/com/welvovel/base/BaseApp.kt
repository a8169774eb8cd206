/*
 * Sets up the application singleton: it stores itself in instance, which PlayerManager uses as the
 * context for starting players, and feeds ConnectivityManager's network changes into
 * BusEvents.network.
 */
package com.welvovel.base

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import com.welvovel.base.util.bus.BusEvents

class BaseApp : Application() {

    companion object {
        lateinit var instance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // 网络状态：启动时报告一次，之后每次变化都报告
        val cm = getSystemService(ConnectivityManager::class.java)
        // activeNetwork is null when nothing is connected, so in that case the first post is
        // false.
        BusEvents.network.post(cm.activeNetwork != null)
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = BusEvents.network.post(true)
            override fun onLost(network: Network) = BusEvents.network.post(false)
        })
    }

    fun isLogin() = AppStore.userToken.isNotEmpty()
}
