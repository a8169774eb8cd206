// Stand-in for the AnyThink ad SDK's banner (an ad service that is not rebuilt here): a plain view
// that shows "AD" with a close control; no ad is fetched. Closing it reports onBannerClose.
package com.anythink.banner.api

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

interface ATBannerListener {
    fun onBannerLoaded()
    fun onBannerFailed(adError: AdError)
    fun onBannerClicked(entity: ATAdInfo)
    fun onBannerShow(entity: ATAdInfo)
    fun onBannerClose(entity: ATAdInfo)
    fun onBannerAutoRefreshed(entity: ATAdInfo)
    fun onBannerAutoRefreshFail(adError: AdError)
}

class ATBannerView(context: Context) : FrameLayout(context) {
    var placementId: String? = null
    private var listener: ATBannerListener? = null
    private var extra: Map<String, Any> = emptyMap()

    /** The close control ("×") at the banner's end. */
    val closeView = TextView(context).apply {
        text = "×"
        setOnClickListener { listener?.onBannerClose(ATAdInfo()) }
    }

    fun setLocalExtra(extra: Map<String, Any>) {
        this.extra = extra
    }

    fun setBannerAdListener(listener: ATBannerListener) {
        this.listener = listener
    }

    /**
     * loadAd here never calls the listener, so no load, failure or show callback fires, unlike the
     * SDK, which reports each load result.
     */
    fun loadAd() {
        removeAllViews()
        setBackgroundColor(Color.parseColor("#FFFFE082"))
        minimumHeight = extra["key_height"]?.toString()?.toIntOrNull() ?: 0
        addView(TextView(context).apply { text = "AD" }, LayoutParams(-2, -2, Gravity.CENTER))
        addView(closeView, LayoutParams(-2, -2, Gravity.END))
    }

    fun destroy() {
        removeAllViews()
        listener = null
    }
}
