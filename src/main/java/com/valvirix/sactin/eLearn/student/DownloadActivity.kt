/*
 * Passes a file download from intent extras to the system DownloadManager and then closes itself
 * at once. onCreate reads the URL and file name, plus a MIME type when the download_from_api extra
 * is present, then calls saveToDownloads and finish. saveToDownloads picks the MIME type, builds a
 * request that saves under Downloads/SACTIN, adds bearer-token headers for API downloads and
 * enqueues it. The download keeps running in the system service after the activity is gone.
 */
package com.valvirix.sactin.eLearn.student

import android.app.DownloadManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import java.io.File

class DownloadActivity : AppCompatActivity() {

    var fileUrl: String? = null
    var filename: String? = null
    var download_from_api = false
    var mimetype : String=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        fileUrl=intent.getStringExtra("url")
        filename=intent.getStringExtra("filename")

        if(intent.hasExtra("download_from_api")){
            download_from_api=intent.getBooleanExtra("download_from_api",false)
            // The mime extra is read only when the download_from_api extra exists; otherwise
            // mimetype stays empty and saveToDownloads derives the type from the URL instead.
            mimetype=intent.getStringExtra("mime")!!
        }

        saveToDownloads()
        // The activity finishes right after enqueueing, so only the toast and the system
        // notification remain visible.
        finish()

    }
    
    fun saveToDownloads() {

        try {
            // With no "url" extra this cast throws, and the catch below means nothing is enqueued.
            val url = fileUrl as String

            var fileType =""
            if(download_from_api){
                fileType=mimetype
            }else{
                fileType=SMSUtils.getMimeType(url)
            }

            val downloadManager =
                getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(
                Uri.parse(url)
            )
            Log.d("download", url)

            // Wi-Fi or mobile data is allowed but not roaming; a filename of "notes.pdf" lands at
            // Downloads/SACTIN/notes.pdf.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or
                    DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                .setTitle(filename)
                .setMimeType(fileType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS.toString(),
                    File.separator + "SACTIN" + File.separator + filename
                )

            // API downloads send the stored session token as a Bearer header, along with the JSON
            // and XMLHttpRequest headers.
            if(download_from_api){
                val token = SharedPrefManager.getInstance(this).getToken()

                request.addRequestHeader("Content-Type", "application/json")
                request.addRequestHeader("X-Requested-With", "XMLHttpRequest")
                request.addRequestHeader("Authorization", "Bearer $token")
            }

            downloadManager.enqueue(request)
            Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show()

        } catch (ex: Exception) {
            // Any failure, including a missing URL, is only logged, and the "Downloading..." toast
            // is not shown.
            ex.printStackTrace()
        }


    }

}
