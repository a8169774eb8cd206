package cn.melnoto.main.page.main.ranking

import android.graphics.Typeface
import android.widget.TextView
import cn.melnoto.main.AppTest
import cn.melnoto.main.R
import cn.melnoto.main.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class RankingFragmentTest : AppTest() {

    private fun TabLayout.label(i: Int) = getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.ds)

    @Test
    fun opensWithOneTabPerType() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bV)
        waitUntil { tabs.tabCount == 2 }
        assertEquals(listOf("电影", "剧集"), (0..1).map { tabs.label(it).text.toString() })
        assertEquals(0xFF0085FF.toInt(), tabs.label(0).currentTextColor)
        assertEquals(Typeface.BOLD, tabs.label(0).typeface.style)
        assertEquals("周榜", activity.findViewById<TextView>(R.id.dz).text)
    }
}
