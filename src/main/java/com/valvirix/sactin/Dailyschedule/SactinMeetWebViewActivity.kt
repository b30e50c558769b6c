/*
 * Opens a video meeting in a WebView. onCreate reads the base URL, room, token and role from the
 * launching Intent. It builds meeting_url with the token as a jwt query parameter and the meeting
 * options in the fragment, then loads it. The WebViewClient logs page and resource loads and
 * closes the activity on link navigation. The WebChromeClient answers media permission requests
 * through isMeetingOrigin, which compares each origin against meeting_url, so meeting_url must be
 * built before the page loads.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import kotlinx.android.synthetic.main.activity_sactin_meet_web.*

class SactinMeetWebViewActivity : AppCompatActivity() {


    lateinit var student: StudentModel
    var is_teacher = true
    var meeting_url : String = ""
    // Base address used only when the Intent carries no "url" extra.
    var url : String = "https://meet.example"
    var token : String = ""
    var room : String = ""
    var role : Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sactin_meet_web)
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")!!
        }
        // The room and token extras are required; if either is absent, the !! throws and onCreate
        // fails before anything loads.
        room = intent.getStringExtra("room")!!

        token = intent.getStringExtra("token")!!
        // Role falls back to 1 when the extra is missing, which selects the video-muted branch
        // below.
        role = intent.getIntExtra("role",1)

        // Role 2 joins with video on; everyone else starts with video muted
        if (role == 2){
            meeting_url = url+"/"+room+"?jwt="+token+"#config.disableDeepLinking=true&config.resolution=360"
        }else{
            meeting_url = url+"/"+room+"?jwt="+token+"#config.disableDeepLinking=true&config.resolution=360&config.startWithVideoMuted=true&config.startVideoMuted=true"
        }

        val mobileAppPromoBottomSheetFrag = MobileAppPromoBottomSheet.newInstance()
        // The promo sheet is shown every time onCreate runs, on top of the meeting page.
        mobileAppPromoBottomSheetFrag.show(supportFragmentManager, "dialog")
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Only the part before "?" is logged, so the jwt query parameter stays out of this
                // log line.
                Log.d("WebView", "your current url when webpage loading.." + url?.substringBefore("?"))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("WebView", "your current url when webpage loading.. finish" + url?.substringBefore("?"))

                super.onPageFinished(view, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                Log.d("WebView", "Loading Resource :-" + url?.substringBefore("?"))
                super.onLoadResource(view, url)

            }

            // Navigating away from the meeting page closes the screen
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Log.d("WebView", "when you click on any interlink on webview that time you got url :-" + url)
                finish()

                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.setAppCacheEnabled(true)
        // Lets the meeting's audio and video start playing without a tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = object : WebChromeClient() {
            // Grants the meeting page's camera/microphone requests; other origins are denied
            override fun onPermissionRequest(request: PermissionRequest) {
                // Below Lollipop, the request is neither granted nor denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isMeetingOrigin(request.origin)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }
        }
        webView.loadUrl(meeting_url)
    }

    private fun isMeetingOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        // Uri.getPort returns -1 when no port is written, so an origin matches only if both URLs
        // give the same explicit port or both omit it.
        val meeting = Uri.parse(meeting_url)
        return origin.scheme.equals(meeting.scheme, ignoreCase = true) &&
                origin.host != null &&
                origin.host.equals(meeting.host, ignoreCase = true) &&
                origin.port == meeting.port
    }

    private fun isPackageInstalled(
        packageName: String,
        packageManager: PackageManager
    ): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false; any other exception propagates to the caller.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
