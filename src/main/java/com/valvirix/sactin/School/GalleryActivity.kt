/*
 * Loads the gallery list once in onCreate and shows it in a two-column grid. The enqueue callback
 * replaces mValues when the response is successful, switches the progress bar and no-data text,
 * and installs a new GalleryAdapter. A tap creates a PhotoFullPopupWindow anchored to the tapped
 * image view; the popup shows itself on construction, and its reference is kept in photoPopup.
 */
package com.valvirix.sactin.School

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The school's photo gallery (getGalleyImages); a photo opens full size
class GalleryActivity : AppCompatActivity() {
    /**
     * Starts empty, so an unsuccessful response leaves an empty list and shows the no-data text.
     */
    var mValues: ArrayList<GalleryModel> = arrayListOf()
    /**
     * Holds the popup opened most recently; each tap replaces it.
     */
    var photoPopup: PhotoFullPopupWindow? = null

    interface OnListClickListener {
        fun onListClick(item: GalleryModel, view: ImageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = "Gallery"
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The layout manager is set before the request, so the grid is ready when the adapter
        // arrives.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        getGallery()
    }

    private fun getGallery() {
        // The no-data text is hidden at the start of each load and shown again only if the result
        // is empty.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getGalleyImages()
            .enqueue(object : Callback<APIInterface.Model.GalleryResult> {
                override fun onResponse(call: Call<APIInterface.Model.GalleryResult>, response: Response<APIInterface.Model.GalleryResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // A non-2xx response keeps the previous list. A successful one is assumed to
                    // have a body.
                    if (response.isSuccessful) mValues = response.body()!!.data
                    if (mValues.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    // The adapter is set even when the list is empty, and it replaces any earlier
                    // adapter.
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = GalleryAdapter(mValues, object : OnListClickListener {
                        override fun onListClick(item: GalleryModel, view: ImageView) {
                            // The image URL is BASE_URL plus the item's relative path. No bitmap
                            // or uri is given, so the popup loads from the URL.
                            photoPopup = PhotoFullPopupWindow(this@GalleryActivity, R.layout.popup_photo_full, view,
                                APIClient.BASE_URL + item.image, null, null)
                        }
                    })
                }

                override fun onFailure(call: Call<APIInterface.Model.GalleryResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@GalleryActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
