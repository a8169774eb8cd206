/*
 * Hosts the ranking page: on a fresh start it puts a RankingFragment in the content view, and
 * after a recreation the fragment manager restores that fragment instead.
 */
package cn.melnoto.main.page.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.melnoto.main.page.main.ranking.RankingFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, RankingFragment()).commit()
        }
    }
}
