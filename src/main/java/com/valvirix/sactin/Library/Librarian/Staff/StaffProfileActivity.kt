/*
 * Loads the staff profile once when the screen opens and fills the name, designation, mobile,
 * email and photo from it. The request shows the spinner, and both Retrofit callbacks hide it on
 * the main thread. A successful reply also stores the profile in staff.
 */
package com.valvirix.sactin.Library.Librarian.Staff

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The signed-in staff member's (librarian's) profile, from getStaffDetails
class StaffProfileActivity : AppCompatActivity() {
    /**
     * Null until a successful reply arrives; it stays null if the request fails or the server
     * answers with an error.
     */
    var staff: StaffModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_profile)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        // Called once per creation, so a configuration change that recreates the activity sends
        // the request again.
        getStaffDetails()
    }

    private fun getStaffDetails() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getStaffDetails()
            .enqueue(object : Callback<APIInterface.Model.StaffDetailsResult> {
                override fun onResponse(call: Call<APIInterface.Model.StaffDetailsResult>, response: Response<APIInterface.Model.StaffDetailsResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Only a 2xx reply fills the screen; any other status leaves the views as the
                    // layout has them, with no message.
                    if (response.isSuccessful) {
                        val item = response.body()!!.data
                        staff = item
                        findViewById<TextView>(R.id.textViewName).text = item.name
                        findViewById<TextView>(R.id.textViewDesignation).text = item.designation
                        findViewById<TextView>(R.id.textViewMobile).text = item.mobile
                        findViewById<TextView>(R.id.textViewEmail).text = item.email
                        // The photo path is appended to APIClient.BASE_URL, and empty_profile
                        // shows while the image loads.
                        Glide.with(this@StaffProfileActivity).load(APIClient.BASE_URL + item.photo)
                            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                            .into(findViewById<CircleImageView>(R.id.imageViewProfile))
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.StaffDetailsResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Every failure, not only a lost connection, shows the no-network message.
                    call.cancel()
                    Toasty.error(this@StaffProfileActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
