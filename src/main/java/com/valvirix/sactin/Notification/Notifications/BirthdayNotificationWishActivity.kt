/*
 * Shows the text passed in the launching intent's "notification_content" extra in a single text
 * view, and the toolbar's navigation button returns to the previous screen.
 */
package com.valvirix.sactin.Notification.Notifications

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.R

class BirthdayNotificationWishActivity : AppCompatActivity() {
    lateinit var toolbarLayout: Toolbar
    lateinit var textViewBirthdayDescription: TextView
    var notification_content:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthday_notification_wish)
        toolbarLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        textViewBirthdayDescription = findViewById(R.id.textViewBirthdayDescription)

        toolbarLayout.setNavigationOnClickListener{
            onBackPressed()
        }

        // When the extra is absent this is null, and the text view then shows empty text.
        notification_content = intent.getStringExtra("notification_content")

        textViewBirthdayDescription.text = notification_content
    }
}
