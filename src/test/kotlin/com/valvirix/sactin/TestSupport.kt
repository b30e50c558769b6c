package com.valvirix.sactin

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.FileProvider

import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager

import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend

// The backend stand-in, started once per test JVM; APIClient's hosts point at it.
object Backend {
    /**
     * The server starts on the first fresh(). Port 0 takes a free port, and base_url is set before
     * any APIClient is built.
     */
    private val server: SchoolBackend by lazy {
        SchoolBackend.start(0).also { System.setProperty("sactin.base_url", it.baseUrl) }
    }

    // fresh tables and a fresh app-side session
    fun fresh(): SchoolBackend {
        server.reset()
        // Clearing the singleton makes each test read its own application's preferences.
        SharedPrefManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the roots of the first test's files dir; each Robolectric test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Android creates the manifest's content providers at process start; Robolectric does not
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.valvirix.sactin.depaulnh.firebaseinitprovider")
        }
        return server
    }

    // fresh tables, then a user logged in
    fun login(username: String, password: String): SchoolBackend = fresh().also { switchUser(username, password) }
}

// logs in as LoginFragment does, keeping the tables: the token, then the user's details saved
fun switchUser(username: String, password: String) {
    // The previous test's clients are dropped before the auth client is built.
    APIClient.clean()
    val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
    val token = api.user_login(username, password, "aaa").execute().body()!!.access_token
    val prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
    prefs.saveToken(token)
    // The details call needs the token sent as a Bearer header.
    prefs.userLogin(api.user_details("Bearer $token").execute().body()!!)
}

// runs the main looper until the condition holds (network callbacks arrive from OkHttp's threads)
fun idleUntil(what: String, condition: () -> Boolean) {
    // The wait gives up after 20 seconds and sleeps 10 ms between passes.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        // Work already posted to the main looper is run before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

// no request of the app's REST client is still waiting for its answer
fun Activity.noRequestRunning() = (APIClient.getClient(this)!!.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * The looper is idled so the click's posted work has run before the caller continues.
 */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

// the colour of the solid shape an image shows; fails when it shows nothing
fun ImageView.shapeColour(): Int = (drawable as GradientDrawable).color!!.defaultColor.also { assertEquals(255, Color.alpha(it)) }
