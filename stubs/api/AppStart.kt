// The start command (see README): runs the launcher MainActivity under Robolectric, the host, against
// the stub API server, waits for the loads and prints what the screen shows.
package stubs.api

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.melnoto.main.AppTest
import cn.melnoto.main.R
import cn.melnoto.main.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h1600dp")
class AppStart : AppTest() {

    @Test
    fun start() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bV)
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil { (list()?.childCount ?: 0) > 1 }
        val text = { id: Int, row: Int -> list().getChildAt(row).findViewById<TextView>(id).text }
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        println("Period: " + activity.findViewById<TextView>(listOf(R.id.dz, R.id.dA, R.id.dB).first {
            activity.findViewById<TextView>(it).currentTextColor == 0xFFFFFFFF.toInt()
        }).text)
        for (row in 1 until list().childCount) {
            println("#$row ${text(R.id.dK, row)}  ${text(R.id.dL, row)}  ${text(R.id.dJ, row)}")
        }
    }
}
