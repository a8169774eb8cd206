/*
 * Gives the Robolectric tests shared helpers: waitUntil, which lets both main-looper work and real
 * network threads finish, lookups for the ranking fragment and its list rows, and a base class
 * that points AppStore at a fresh stub server before each test.
 */
package cn.melnoto.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.melnoto.main.page.main.MainActivity
import cn.melnoto.main.page.main.ranking.RankingFragment
import com.welvovel.base.AppStore
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.StubApiServer

/** Idles the main looper in a bounded loop, with a short real wait, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    // Up to 250 rounds of 20 ms looper time plus a 20 ms sleep, so roughly 5 s of real time,
    // before it fails.
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/**
 * This is a cast, so it throws if the content view holds any other fragment.
 */
fun MainActivity.rankingFragment() = supportFragmentManager.findFragmentById(android.R.id.content) as RankingFragment

/** The list rows the ranking page at [index] shows, the "ph_ad" row first. */
fun MainActivity.rows(index: Int): List<View> =
    rankingFragment().childFragments.getOrNull(index)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        ?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } } ?: emptyList()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Runs each test against a fresh stub API server, with AppStore's settings pointing at it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
abstract class AppTest {
    lateinit var server: StubApiServer

    /** A port with nothing listening on it. */
    val dead = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    @Before
    fun startServer() {
        server = StubApiServer()
        AppStore.defaultApiUrls = listOf(server.baseUrl)
        AppStore.serverListUrl = server.baseUrl + "servers.json"
        AppStore.setUrlList(emptyList())
        AppStore.rankPeriod = "week"
        AppStore.loginType = 0
    }

    @After
    fun stopServer() = server.stop()

    // setup() runs create, start, postCreate, resume and visible, so the ranking fragment is
    // showing by the time this returns.
    fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup()
}
