/*
 * Drives the ranking screen against the stub server: the type tabs and their styling, period
 * buttons reloading lists, the search icon, the no-network overlay, and the page banner across
 * pause, stop and resume.
 */
package cn.melnoto.main.page.main.ranking

import android.graphics.Typeface
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.melnoto.main.AppTest
import cn.melnoto.main.R
import cn.melnoto.main.page.main.MainActivity
import cn.melnoto.main.page.search.SearchActivity
import cn.melnoto.main.rankingFragment
import cn.melnoto.main.rows
import cn.melnoto.main.text
import cn.melnoto.main.waitUntil
import com.google.android.material.tabs.TabLayout
import com.welvovel.base.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

class RankingFragmentTest : AppTest() {

    /**
     * Each tab has a custom view, and the TextView R.id.ds inside it holds the label.
     */
    private fun TabLayout.label(i: Int) = getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.ds)

    /**
     * The video names on a page, without the leading "ph_ad" row.
     */
    private fun MainActivity.names(page: Int) = rows(page).drop(1).map { it.text(R.id.dK) }

    /** Android's connectivity callbacks, as the system would call them. */
    private fun MainActivity.networkCallbacks() =
        shadowOf(getSystemService(ConnectivityManager::class.java)).networkCallbacks

    @Test
    fun opensWithOneTabPerType() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bV)
        // Tabs appear only after the types load, and the stub serves two types.
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("电影", "剧集"), (0..1).map { tabs.label(it).text.toString() })
        // The selected label is blue 0xFF0085FF and bold, and R.id.dz shows the week label because
        // every test starts with AppStore.rankPeriod set to "week".
        assertEquals(0xFF0085FF.toInt(), tabs.label(0).currentTextColor)
        assertEquals(Typeface.BOLD, tabs.label(0).typeface.style)
        assertEquals("周榜", activity.findViewById<TextView>(R.id.dz).text)
        // The first type's four videos, ordered by the stub's week hits.
        waitUntil { activity.names(0) == listOf("山海之间", "星际远航", "归途", "夜行者") }
    }

    @Test
    fun selectingATabRestylesTheTabsAndLoadsItsPage() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bV)
        waitUntil { tabs.tabCount == 2 }
        tabs.getTabAt(1)!!.select()
        // Restyling happens at once, with no wait: the new tab turns blue, and the old one turns
        // gray 0xFF666666 with normal weight.
        assertEquals(0xFF0085FF.toInt(), tabs.label(1).currentTextColor)
        assertEquals(0xFF666666.toInt(), tabs.label(0).currentTextColor)
        assertEquals(Typeface.NORMAL, tabs.label(0).typeface.style)
        // The second page loads when its tab is selected and shows the second type's two videos.
        waitUntil { activity.names(1) == listOf("风起时", "长河") }
    }

    @Test
    fun pickingAPeriodHighlightsItAndReloadsTheCurrentPage() {
        val activity = launchMain().get()
        val refreshing = { activity.rankingFragment().childFragments[0].requireView()
            .findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing }
        // Waits for the first load to end so that the spinner checks below can only reflect the
        // clicks.
        waitUntil { activity.names(0).isNotEmpty() && !refreshing() }
        activity.findViewById<View>(R.id.bb).performClick()
        // Checked right away, before any looper idling: a click on R.id.bb must not turn the
        // spinner on.
        assertFalse(refreshing())
        // R.id.bc switches the period to month: rankPeriod changes, R.id.dA turns white and
        // R.id.dz gray.
        activity.findViewById<View>(R.id.bc).performClick()
        assertEquals("month", AppStore.rankPeriod)
        assertEquals(0xFFFFFFFF.toInt(), activity.findViewById<TextView>(R.id.dA).currentTextColor)
        assertEquals(0xFF999999.toInt(), activity.findViewById<TextView>(R.id.dz).currentTextColor)
        // The same four videos, now ordered by month hits.
        waitUntil { activity.names(0) == listOf("夜行者", "星际远航", "山海之间", "归途") }
        activity.findViewById<TabLayout>(R.id.bV).getTabAt(1)!!.select()
        // A page first loaded after the switch also uses month, so the second type's order
        // reverses.
        waitUntil { activity.names(1) == listOf("长河", "风起时") }
    }

    @Test
    fun searchIconOpensSearchWithTheDefaultKeyword() {
        val activity = launchMain().get()
        activity.findViewById<View>(R.id.ax).performClick()
        // Robolectric records the started intent without launching it, so the test builds
        // SearchActivity from that intent.
        val intent = shadowOf(activity).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val box = search.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as EditText
        assertEquals("热门", box.text.toString())
    }

    @Test
    fun overlayShowsWithoutNetworkAndTypesAndHidesWhenTheNetworkReturns() {
        // With both the default URL and the server list on the dead port, the types can never
        // load, so no tabs exist.
        AppStore.defaultApiUrls = listOf(dead)
        AppStore.serverListUrl = dead
        val activity = launchMain().get()
        val overlay = activity.findViewById<View>(R.id.bI)
        // Fires onLost on every registered callback, BaseApp's among them, so BusEvents.network
        // posts false.
        activity.networkCallbacks().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitUntil { overlay.visibility == View.VISIBLE }
        overlay.performClick()
        assertEquals("无网络", ShadowToast.getTextOfLatestToast())
        // onAvailable posts true, and the overlay hides even though the types still cannot load.
        activity.networkCallbacks().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitUntil { overlay.visibility == View.GONE }
    }

    @Test
    fun overlayStaysHiddenOnNetworkLossOnceTypesExist() {
        val activity = launchMain().get()
        // The child pages exist only once the types have loaded, so this waits for the types.
        waitUntil { activity.rankingFragment().childFragments.isNotEmpty() }
        activity.networkCallbacks().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        // waitUntil { true } idles the looper for one round, so the posted false is delivered
        // before the check.
        waitUntil { true }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bI).visibility)
    }

    @Test
    fun pageBannerShowsOnResumeIsRemovedOnStopAndCloses() {
        val controller = launchMain()
        val fragment = controller.get().rankingFragment()
        // Right after setup the banner already exists and sits in R.id.c.
        val banner = fragment.bannerView!!
        assertSame(controller.get().findViewById<FrameLayout>(R.id.c), banner.parent)
        // Stopping empties the banner and removes it from its parent.
        controller.pause().stop()
        assertEquals(0, banner.childCount)
        assertNull(banner.parent)
        controller.start().resume()
        // Read again from bannerView because resuming may have made a new banner; R.id.c must hold
        // exactly one child.
        val again = fragment.bannerView!!
        assertEquals(1, controller.get().findViewById<FrameLayout>(R.id.c).childCount)
        again.closeView.performClick()
        assertNull(again.parent)
    }
}
