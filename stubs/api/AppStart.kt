// The start command (see README): runs the launcher MainActivity under Robolectric, the host, against
// the stub API server, waits for the loads and prints what the screen shows.
package stubs.api

import android.widget.TextView
import cn.melnoto.main.AppTest
import cn.melnoto.main.R
import cn.melnoto.main.rows
import cn.melnoto.main.text
import cn.melnoto.main.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Test

class AppStart : AppTest() {

    @Test
    fun start() {
        val activity = launchMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.bV)
        waitUntil { activity.rows(0).size > 1 }
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        val period = listOf(R.id.dz, R.id.dA, R.id.dB).map { activity.findViewById<TextView>(it) }
            .first { it.currentTextColor == 0xFFFFFFFF.toInt() }
        println("Period: " + period.text)
        activity.rows(0).drop(1).forEachIndexed { i, row ->
            println("#${i + 1} ${row.text(R.id.dK)}  ${row.text(R.id.dL)}  ${row.text(R.id.dJ)}")
        }
    }
}
