package cn.talroro

import cn.melnoto.main.AppTest
import cn.melnoto.main.waitUntil
import com.tencent.mmkv.MMKV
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
        return app.nextStartedActivity.apply { assertEquals("video/*", type) }.dataString
    }

    @Test
    fun modeZeroPlaysTheEpisodeUrlAsItIs() {
        assertEquals("https://media.example/14.mp4", played("14"))
    }

    @Test
    fun modeTwoResolvesThroughTheServerAndStoresTheUrl() {
        assertEquals("https://media.example/13-jx.mp4", played("13"))
        assertEquals("https://media.example/13-jx.mp4", MMKV.defaultMMKV().getString("url", null))
    }

    @Test
    fun whenEveryParserFailsTheNextSourcePlays() {
        assertEquals("https://media.example/11.mp4", played("11"))
    }
}
