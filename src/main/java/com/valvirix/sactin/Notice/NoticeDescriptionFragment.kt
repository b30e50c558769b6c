/*
 * Shows one notice: it takes a NotificationModel from the fragment arguments, fetches its full
 * details by id over Retrofit, and fills the title, the date and a WebView. The description goes
 * to a bundled HTML page through a JavaScript setData call, not into a TextView. onViewCreated
 * starts the request and the page load together. The response replaces notificationData and fills
 * the views only if the view still exists. Links other than asset pages are handed to other apps.
 */
package com.valvirix.sactin.Notice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetNotificationDetailsResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R

import kotlinx.android.synthetic.main.notice_description_fragment.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

import retrofit2.Call
import retrofit2.Response

class NoticeDescriptionFragment : Fragment() {

    lateinit var message: String
    /**
     * Set from the arguments, then overwritten by the server's details on success; setValues reads
     * only this field.
     */
    lateinit var notificationData: NotificationModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.notice_description_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The next line throws if the activity has no such toolbar. Its listener is set, but the
        // toolbar is then hidden, so back navigation on this screen comes from imageViewBack.
        val toolbar: Toolbar? = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }
        })
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.visibility = View.GONE


        // Throws if the arguments are missing or hold no NotificationModel under this key.
        notificationData = requireArguments().getSerializable("Notification_Model") as NotificationModel

        getNotifictaionsDetails(notificationData)


        webViewNotification.settings.javaScriptEnabled = true
        webViewNotification.settings.setAppCacheEnabled(true)
        webViewNotification.settings.setBuiltInZoomControls(true)
        webViewNotification.settings.setCacheMode(WebSettings.LOAD_DEFAULT)

        webViewNotification.settings.allowFileAccess = true
        webViewNotification.settings.allowContentAccess = true
        webViewNotification.webViewClient = MyWebViewClient()
        webViewNotification.loadUrl("file:///android_asset/quill_view.html")


        imageViewBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })


    }

    /**
     * Uses the id from the notificationData field, which onViewCreated has set to the same object
     * as item. Throws if the fragment has no context. On failure the views keep their layout
     * values.
     */
    fun getNotifictaionsDetails(item: NotificationModel) {
        val apii: APIInterface = context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java)
        apii.getNotifictaionsDetails(notificationData.id)
            .enqueue(object : retrofit2.Callback<GetNotificationDetailsResult?> {
                override fun onFailure(call: Call<GetNotificationDetailsResult?>, t: Throwable) {
                    call.cancel()
                }

                override fun onResponse(
                    call: Call<GetNotificationDetailsResult?>,
                    response: Response<GetNotificationDetailsResult?>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with no body throws here. The view check keeps
                        // setValues, whose synthetic accessors need the view, from running after
                        // the user has left.
                        notificationData = response.body()!!.data
                        if (view != null) setValues()
                    }
                }
            })
    }

    private fun setValues() {

        textViewTitle.text = notificationData.title
        textViewDate.text =
            SMSUtils.changeDateFormat(
                "dd/MM/yyyy",
                "dd MMM, yyyy",
                notificationData.notice_date
            )
        val description = notificationData.description



        webViewNotification.evaluateJavascript("setData(${toScriptLiteral(description)})", null)

    }

    /**
     * Builds a JavaScript literal. Null gives null, and text that parses as JSON keeps its JSON
     * form, so [1,2] stays [1,2]. A parsed string is re-quoted with escapes, and a JSON null falls
     * to else. Text the tokenizer rejects is quoted whole, so its quotes cannot end the literal
     * early.
     */
    private fun toScriptLiteral(text: String?): String {
        if (text == null) return "null"
        return try {
            when (val value = JSONTokener(text).nextValue()) {
                is JSONObject, is JSONArray -> value.toString()
                is String -> JSONObject.quote(value)
                is Number, is Boolean -> value.toString()
                else -> "null"
            }
        } catch (e: JSONException) {
            JSONObject.quote(text)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            // Addresses containing android_asset, such as the bundled page, stay in this WebView
            // by returning false.
            if (url!!.contains("android_asset"))
                return false

            // Other addresses go to an app that handles ACTION_VIEW. If that throws, super is
            // called but true is still returned, so the WebView never loads them.
            try {
                var i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            } catch (e: Exception) {
                super.shouldOverrideUrlLoading(view, url)
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Runs for every finished page, so the spinner can disappear before setData has been
            // called if the response is still pending.
            progressBar.visibility = View.GONE
        }
    }


}
