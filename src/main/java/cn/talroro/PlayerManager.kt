/*
 * Keeps playback state in one shared object: the loaded video, the source index and the live
 * parser are used by both play() and the bus handler, so a new play() replaces the video that any
 * later "huanyuan" event steps through.
 */
package cn.talroro

import android.content.Intent
import android.net.Uri
import cn.talroro.parser.DataSourceURLParser
import cn.talroro.parser.UrlCallback
import com.welvovel.base.BaseApp
import com.welvovel.base.api.ApiService
import com.welvovel.base.bean.VodBean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays a video: loads its detail, resolves the first play source's first episode and hands the
 * URL to the device's video player. When a source's parsers all fail ("huanyuan") it moves on to
 * the next source; with none left it stops.
 */
object PlayerManager {

    /**
     * Kept between calls; playSource and the event handler read it.
     */
    private var vod: VodBean? = null
    private var sourceIndex = 0
    private var parser: DataSourceURLParser? = null

    /**
     * A Kotlin object runs init on first access, so events arrive only after something, such as
     * play(), first touches PlayerManager.
     */
    init {
        EventBus.getDefault().register(this)
    }

    fun play(vodId: String) {
        // Each call starts a main-thread coroutine in its own new MainScope, so a later call does
        // not cancel an earlier one; a failing detail request is only printed.
        MainScope().launch {
            try {
                vod = ApiService.api.detail(vodId)
                // Always starts again from the first source, whatever source the previous video
                // had reached.
                playSource(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun playSource(index: Int) {
        // Released before the index check, so running out of sources still stops the old parser.
        parser?.release()
        // A video with no play list, or an index past its end, returns here and playback stops;
        // sourceIndex keeps the last index that had a source.
        val source = vod?.vod_play_list?.getOrNull(index) ?: return
        sourceIndex = index
        parser = DataSourceURLParser(vod?.vod_id.toString(), source, 0, 0, null).apply {
            callback = object : UrlCallback {
                override fun onUrlParsed(url: String, index: Int) {
                    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
                    // NEW_TASK is required because the intent starts from the application context,
                    // not from an activity.
                    BaseApp.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }

                override fun onParseFinished() {}
            }
            startParser(0)
        }
    }

    //换源
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Other strings posted on the bus are ignored; each "huanyuan" moves one source past the
        // source now playing.
        if (event == "huanyuan") playSource(sourceIndex + 1)
    }
}
