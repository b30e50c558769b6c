/*
 * Activity that shows the newsletter screen by inflating activity_news_letter and adds no logic of
 * its own.
 */
package com.valvirix.sactin.newsletter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R

class NewsLetterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_letter)
    }
}
