/*
 * Plays videos from the stub catalog, each of which takes one path to a URL: video 14 plays
 * directly, 13 resolves on the server, 12 falls back to its second parser and 11 falls back to its
 * next source.
 */
package cn.talroro

import cn.melnoto.main.AppTest
import cn.melnoto.main.waitUntil
import cn.talroro.parser.DataSourceURLParser
import cn.talroro.parser.UrlCallback
import com.tencent.mmkv.MMKV
import com.welvovel.base.api.ApiService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Mode 1 (a failing parser, then a good one) runs through a tap in RankingChildFragmentTest. */
class PlayerManagerTest : AppTest() {

    /** Plays the video and returns the URL handed to the device's video player. */
    private fun played(vodId: String): String {
        PlayerManager.play(vodId)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        // Takes one started intent off Robolectric's queue, so each call checks only its own play.
        return app.nextStartedActivity.apply { assertEquals("video/*", type) }.dataString
    }

    @Test
    fun modeZeroPlaysTheEpisodeUrlAsItIs() {
        assertEquals("https://media.example/14.mp4", played("14"))
    }

    @Test
    fun modeTwoResolvesThroughTheServerAndStoresTheUrl() {
        assertEquals("https://media.example/13-jx.mp4", played("13"))
        // Mode two also stores the resolved URL under the MMKV key "url".
        assertEquals("https://media.example/13-jx.mp4", MMKV.defaultMMKV().getString("url", null))
    }

    @Test
    fun parsersRequestWithoutTheMainThread() {
        // The main looper is not run here, so a request waiting for it would never be sent
        val urls = LinkedBlockingQueue<String>()
        for ((vodId, url) in listOf("12" to "https://media.example/12-b.mp4", "13" to "https://media.example/13-jx.mp4")) {
            // Fetched directly, so the parser gets the same first source that PlayerManager would
            // hand it.
            val source = runBlocking { ApiService.api.detail(vodId) }.vod_play_list!![0]
            DataSourceURLParser(vodId, source, 0, 0, null).apply {
                callback = object : UrlCallback {
                    override fun onUrlParsed(url: String, index: Int) { urls.add(url) }
                    override fun onParseFinished() {}
                }
            }.startParser(0)
            // poll blocks the test thread for up to 5 s without idling the looper, so a URL
            // arrives only if the requests and the callback need no main-thread work.
            assertEquals(url, urls.poll(5, TimeUnit.SECONDS))
        }
    }

    /** Of the first source's parsers, two answer code 404 and the last an HTTP 404 status. */
    @Test
    fun whenEveryParserFailsTheNextSourcePlays() {
        // Every parser of video 11's first source fails, so the URL comes from a later source
        // through the "huanyuan" event.
        assertEquals("https://media.example/11.mp4", played("11"))
    }
}
