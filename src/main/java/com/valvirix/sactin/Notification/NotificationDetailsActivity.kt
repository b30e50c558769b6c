/*
 * Shows one notification's title, date and rich-text description, or passes the record to
 * NotificationMediaPlayerActivity when it has a video link. The id comes either from a
 * "notification_id" extra, which sets fromnotification, or from the companion's seletedNotice,
 * whose title and date are shown at once. A Retrofit request fetches the details while a WebView
 * loads the bundled quill_view.html. showDescription is called both when the page finishes and
 * when the response is applied, and only the later of the two pushes the description into the
 * page.
 */
package com.valvirix.sactin.Notification

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetNotificationDetailsResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationDetailsActivity : AppCompatActivity() {
    var notification_id = 0
    var fromnotification = false
    lateinit var notificationData: NotificationModel
    lateinit var message: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)
        // With the extra, the title and date wait for the response. A missing value reads as 0.
        if (intent.hasExtra("notification_id")) {
            notification_id = intent.getIntExtra("notification_id", 0)
            fromnotification = true
        } else {
            val notice = seletedNotice
            // With no extra and no selected notice there is nothing to show, so it returns before
            // starting any request.
            if (notice == null) {
                finish()
                return
            }
            notification_id = notice.id
            fromnotification = false
            // finish() does not return, so the rest of onCreate still runs after the player is
            // started.
            if (!seletedNotice!!.video_link.isNullOrEmpty()) {
                val intent = Intent(this, NotificationMediaPlayerActivity::class.java)
                intent.putExtra("video_link", seletedNotice!!.video_link)
                intent.putExtra("notification_title", seletedNotice!!.title)
                startActivity(intent)
                finish()
            }
            findViewById<TextView>(R.id.textViewTitle).text = seletedNotice!!.title
            findViewById<TextView>(R.id.textViewDate).text =
                SMSUtils.changeDateFormat("dd/MM/yyyy", "dd MMM, yyyy", seletedNotice!!.notice_date)
        }
        // The request may finish before or after the page loads. showDescription checks both
        // flags, so either order works.
        getNotifictaionsDetails()
        // JavaScript is needed for the setData call made in showDescription.
        findViewById<WebView>(R.id.webViewNotification).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webViewNotification).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.webViewNotification).settings.setAppCachePath(cacheDir.path)
        findViewById<WebView>(R.id.webViewNotification).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webViewNotification).settings.cacheMode =
            WebSettings.LOAD_DEFAULT
        findViewById<WebView>(R.id.webViewNotification).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webViewNotification).settings.allowContentAccess = true
        findViewById<WebView>(R.id.webViewNotification).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.webViewNotification).loadUrl("file:///android_asset/quill_view.html")
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }
    }

    fun getNotifictaionsDetails() {
        // Each !! throws if APIClient has no instance or getClient returns null.
        APIClient.instance!!.getClient(this)!!.create(
            APIInterface::class.java
        )
            .getNotifictaionsDetails(notification_id)
            .enqueue(object : Callback<GetNotificationDetailsResult> {
            override fun onResponse(
                call: Call<GetNotificationDetailsResult>,
                response: Response<GetNotificationDetailsResult>
            ) {
                // A non-successful response leaves the screen without a description. A null body
                // or data throws.
                if (response.isSuccessful) {
                    notificationData = response.body()!!.data!!
                    setValues()
                }
            }

            override fun onFailure(
                call: Call<GetNotificationDetailsResult>,
                t: Throwable
            ) {
                // On failure nothing is shown. The progress bar is hidden only by the page load.
                call.cancel()
            }
        })
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            pageLoaded = true
            showDescription()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Pages under android_asset load inside the WebView. Any other URL, such as an https
            // link, goes to an ACTION_VIEW intent, and returning true stops the WebView from
            // navigating.
            if (url!!.contains("android_asset")) {
                return false
            }
            try {
                val `in` = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(`in`)
            } catch (e: java.lang.Exception) {
                // If starting the intent throws, the default handler is called, but its result is
                // dropped and true is still returned.
                super.shouldOverrideUrlLoading(view, url)
            }
            return true
        }
    }

    private fun setValues() {
        // Only the extra-based path checks the video link here. The other path checked
        // seletedNotice in onCreate.
        if (fromnotification) {
            if (!notificationData.video_link.isNullOrEmpty()) {
                val intent = Intent(this, NotificationMediaPlayerActivity::class.java)
                intent.putExtra("video_link", notificationData.video_link)
                intent.putExtra("notification_title", notificationData.title)
                startActivity(intent)
                finish()
            }
        }
        findViewById<TextView>(R.id.textViewTitle).text = notificationData.title
        findViewById<TextView>(R.id.textViewDate).text =
            SMSUtils.changeDateFormat("dd/MM/yyyy", "dd MMM, yyyy", notificationData.notice_date)
        showDescription()
    }

    private var pageLoaded = false

    // quill_view.html defines setData only once it has loaded: whichever comes last, the page or the answer, shows the text
    private fun showDescription() {
        // The isInitialized check avoids reading the lateinit field before the response arrives.
        if (!pageLoaded || !::notificationData.isInitialized) return
        val html =
            notificationData.description
        // The description is placed unquoted inside the script, so it must already be a valid
        // JavaScript expression. evaluateJavascript is used from KitKat on, and a javascript: URL
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.webViewNotification).evaluateJavascript(
                "setData($html)",
                null
            )
        } else {
            findViewById<WebView>(R.id.webViewNotification).loadUrl("javascript:setData($html)")
        }
    }

    companion object {
        /**
         * This static field outlives any single activity. It must be set before the activity is
         * started without the extra, or onCreate finishes immediately.
         */
        var seletedNotice: NotificationModel? = null
    }
}
