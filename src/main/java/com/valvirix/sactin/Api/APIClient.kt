/*
 * Builds and caches the Retrofit clients for the backend and the other hosts, and derives the
 * storage, bucket and streaming addresses from settings. Each setting is read once, when the
 * object is first initialized, so changing the property later has no effect. getClient and
 * getCacheClient build their client on first use with an interceptor that adds the stored token to
 * every request; clean drops both so the next call builds them again. authClient, trackClient and
 * the voice client carry no token. Every client goes through retrofit, so callbacks are posted to
 * the main thread.
 */
package com.valvirix.sactin.Api

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.valvirix.sactin.Common.SharedPrefManager

import java.io.File

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The Retrofit clients of the school's backend and of the two other hosts the app calls,
// with the storage and streaming addresses. Every host is a setting (a system property),
// pointing at this machine unless set otherwise.
object APIClient {

    /**
     * System.getProperty returns null for an unset name, so the default is used. For example, an
     * unset sactin.storage_url gives BASE_URL followed by "/storage".
     */
    private fun setting(name: String, default: String): String = System.getProperty(name) ?: default

    /**
     * Declared first because the other addresses read it in their initializers. Setting only
     * sactin.base_url therefore moves the track, voice, storage and streaming hosts with it,
     * unless each of those is set on its own.
     */
    @JvmField val BASE_URL = setting("sactin.base_url", "http://localhost:8000")
    private val TRACK_URL = setting("sactin.track_url", BASE_URL)
    private val VOICE_URL = setting("sactin.voice_url", BASE_URL)
    private val STORAGE_URL = setting("sactin.storage_url", "$BASE_URL/storage")
    private val STREAMING_URL = setting("sactin.streaming_url", "$BASE_URL/streaming")

    // S3-compatible storage
    @JvmField val accesskey = setting("sactin.storage_key", "sactin")
    @JvmField val secretkey = setting("sactin.storage_secret", "sactin-secret")
    @JvmField val spaceregion_endpoint = STORAGE_URL
    @JvmField val FILE_UPLOAD_BUCKET_NAME = "sactin-files"
    /**
     * The bucket addresses end in "/", so a file name can be appended directly after the bucket
     * name.
     */
    @JvmField val FILE_UPLOAD_BUCKET = "$STORAGE_URL/$FILE_UPLOAD_BUCKET_NAME/"
    @JvmField val UPLOAD_BUCKET_NAME = "sactin-streams"
    @JvmField val UPLOAD_BUCKET_POOL_ID = setting("sactin.storage_pool", "local:sactin")
    @JvmField val FEED_UPLOAD_SOURCE_BUCKET_NAME = "sactin-feeds-source"
    @JvmField val FEED_UPLOAD_DESTINATION_BUCKET_NAME = "sactin-feeds"
    @JvmField val FEED_BUCKET_URL = "$STORAGE_URL/$FEED_UPLOAD_DESTINATION_BUCKET_NAME/"
    @JvmField val BUCKET_VIDEO_BASE_URL = "$STORAGE_URL/$UPLOAD_BUCKET_NAME/streams/"

    // live streaming
    @JvmField val HLS_URL = "$STREAMING_URL/hls/"
    @JvmField val OLD_STREAMING_BASE_URL = "$STREAMING_URL/LiveApp/streams/"
    @JvmField val OLD_VIDEO_PREVIEW_BASE_URL = "$STREAMING_URL/LiveApp/previews/"
    @JvmField val RTMP_URL = setting("sactin.rtmp_url", "rtmp://localhost/LiveApp/")
    @JvmField val WEBRTC_LIVE_APP_BASE_URL = setting("sactin.webrtc_url", "ws://localhost:5080/WebRTCAppEE/websocket")

    /**
     * Null until first requested. clean resets the first two, which are the only ones that carry
     * the token.
     */
    private var client: Retrofit? = null
    private var cacheClient: Retrofit? = null
    private var voiceClient: Retrofit? = null

    /**
     * Both getInstance and instance return the object itself, so neither is ever null despite the
     * nullable type.
     */
    fun getInstance(): APIClient? = this

    val instance: APIClient?
        @JvmName("instance") get() = this

    // login and user details: no stored token, the caller passes it
    val authClient: Retrofit? by lazy { retrofit(BASE_URL, OkHttpClient()) }

    val trackClient: Retrofit? by lazy { retrofit(TRACK_URL, OkHttpClient()) }

    @Synchronized
    fun getClient(context: Context?): Retrofit? {
        // On the first call the context must be non-null, or the !! throws. Later calls return the
        // cached client and ignore the context.
        if (client == null) client = retrofit(BASE_URL, authorized(context!!).build())
        return client
    }

    @Synchronized
    fun getCacheClient(context: Context?): Retrofit? {
        if (cacheClient == null) {
            // Responses are cached in an http-cache directory under the app's cache dir, capped at
            // 10 × 1024 × 1024 = 10,485,760 bytes.
            val cache = Cache(File(context!!.cacheDir, "http-cache"), 10L * 1024 * 1024)
            cacheClient = retrofit(BASE_URL, authorized(context).cache(cache).build())
        }
        return cacheClient
    }

    @Synchronized
    fun getVoiceClient(): Retrofit? {
        if (voiceClient == null) voiceClient = retrofit(VOICE_URL, OkHttpClient())
        return voiceClient
    }

    // forget the clients built for the signed-in user
    @Synchronized
    fun clean() {
        // voiceClient is kept because it carries no token tied to the user.
        client = null
        cacheClient = null
    }

    private fun authorized(context: Context): OkHttpClient.Builder {
        // The interceptor keeps the application context, so the long-lived client does not hold on
        // to the caller's Activity.
        val appContext = context.applicationContext
        return OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The token is read on every request, so a newly stored token takes effect even on a
            // cached client. When no token is stored, the request goes out without an
            // Authorization header.
            SharedPrefManager.getInstance(appContext).getToken()?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
    }

    // callbacks run on the main thread
    private fun retrofit(url: String, http: OkHttpClient): Retrofit =
        Retrofit.Builder().baseUrl("$url/").client(http)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build()
}
