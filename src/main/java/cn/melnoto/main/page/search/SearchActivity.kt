/*
 * Shows a search screen whose only view is a text box filled from the "keyword" intent extra;
 * start() builds that intent, and the ranking page's search icon passes defaultKeyword().
 */
package cn.melnoto.main.page.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class SearchActivity : AppCompatActivity() {

    companion object {
        fun defaultKeyword() = "热门"

        fun start(context: Context, keyword: String) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("keyword", keyword))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //搜索框
        setContentView(EditText(this).apply { setText(intent.getStringExtra("keyword")) })
    }
}
