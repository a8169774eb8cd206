/*
 * Checks the list page under the first tab: the rows it draws from the stub catalog, the ad row
 * with and without login type 0, a pull-down reload, and a tap that starts the device's video
 * player.
 */
package cn.melnoto.main.page.main.ranking

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.melnoto.main.AppTest
import cn.melnoto.main.R
import cn.melnoto.main.rankingFragment
import cn.melnoto.main.rows
import cn.melnoto.main.text
import cn.melnoto.main.waitUntil
import com.anythink.banner.api.ATBannerView
import com.tencent.mmkv.MMKV
import com.welvovel.base.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class RankingChildFragmentTest : AppTest() {

    /**
     * Gives the resource id of the drawable in the ImageView R.id.at, so rank icons can be
     * compared by id.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.at).drawable).createdFromResId

    @Test
    fun rowsShowTheRankingWithRankIconsUnderAnAdRow() {
        val activity = launchMain().get()
        // Five rows means the "ph_ad" row from RankingFragmentViewModel plus the stub catalog's
        // four videos of the first type.
        waitUntil { activity.rows(0).size == 5 }
        val (ad, first, second, third, fourth) = activity.rows(0)
        assertEquals(View.GONE, ad.findViewById<View>(R.id.p).visibility)
        val banner = ad.findViewById<ViewGroup>(R.id.W).getChildAt(0) as ATBannerView
        // The banner's minimum height must be a sixth of the screen width in pixels.
        assertEquals(activity.resources.displayMetrics.widthPixels / 6, banner.minimumHeight)
        assertEquals(listOf("山海之间", "2023 | 正片 | 香港", "周宁"), listOf(R.id.dK, R.id.dL, R.id.dJ).map { first.text(it) })
        assertNotNull(first.findViewById<ImageView>(R.id.aa).drawable)
        assertEquals(View.GONE, first.findViewById<View>(R.id.dd).visibility)
        // Ranks 1 to 4 use icons a, b, c and e; the text R.id.dd is hidden on the first video row
        // and reads 2 to 4 below it.
        assertEquals(listOf(R.mipmap.a, R.mipmap.b, R.mipmap.c, R.mipmap.e), listOf(first, second, third, fourth).map { it.icon() })
        assertEquals(listOf("2", "3", "4"), listOf(second, third, fourth).map { it.text(R.id.dd) })
        banner.closeView.performClick()
        // Closing the banner hides the whole R.id.W container, not just the banner.
        assertEquals(View.GONE, ad.findViewById<View>(R.id.W).visibility)
    }

    @Test
    fun bindingTheAdRowAgainReplacesItsBanner() {
        val activity = launchMain().get()
        waitUntil { activity.rows(0).size == 5 }
        val container = activity.rows(0)[0].findViewById<ViewGroup>(R.id.W)
        val old = container.getChildAt(0) as ATBannerView
        // Rebinding every row makes the ad row build a new banner; the old banner must end up
        // empty, with only the new one left in R.id.W.
        activity.rankingFragment().childFragments[0].recyclerAdapter!!.notifyDataSetChanged()
        waitUntil { container.getChildAt(0) != old }
        assertEquals(1, container.childCount)
        assertEquals(0, old.childCount)
    }

    @Test
    fun adRowStaysEmptyWithoutLoginTypeZero() {
        // Set before launch, so the very first binding already sees it.
        AppStore.loginType = 1
        val activity = launchMain().get()
        waitUntil { activity.rows(0).size == 5 }
        assertEquals(0, activity.rows(0)[0].findViewById<ViewGroup>(R.id.W).childCount)
        assertEquals(View.GONE, activity.rows(0)[0].findViewById<View>(R.id.p).visibility)
        // R.id.c, which holds the page banner, stays empty as well.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.c).childCount)
    }

    @Test
    fun pullingTheListDownReloadsIt() {
        val activity = launchMain().get()
        waitUntil { activity.rows(0).size == 5 }
        // The adapter is emptied first, so the final wait can only pass if the reload refilled it.
        activity.rankingFragment().childFragments[0].recyclerAdapter!!.setList(emptyList())
        waitUntil { activity.rows(0).isEmpty() }
        // The listener a pull-down gesture calls
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(activity.findViewById(R.id.refreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { activity.rows(0).size == 5 }
    }

    @Test
    fun tappingAVideoPlaysItThroughTheSecondParser() {
        val activity = launchMain().get()
        waitUntil { activity.rows(0).size == 5 }
        // Row 1 is the first video, id 12 in the stub catalog, whose first parser fails so that
        // the second one answers.
        activity.rows(0)[1].performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/*", intent.type)
        assertEquals("https://media.example/12-b.mp4", intent.dataString)
        // The played URL is also stored under the MMKV key "url".
        assertEquals(intent.dataString, MMKV.defaultMMKV().getString("url", null))
    }
}
