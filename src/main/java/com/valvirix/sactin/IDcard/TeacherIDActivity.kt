/*
 * Shows the teacher's ID card by fetching the details once in onCreate and filling the card's
 * views from the reply. The spinner is shown before the request and hidden in both callbacks.
 * Retrofit runs these callbacks on the main thread on Android, so they can set the views directly.
 */
package com.valvirix.sactin.IDcard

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

// The signed-in teacher's ID card, from getTeacherDetails
class TeacherIDActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_id)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        // The spinner is visible only while the single request is in flight, and each callback
        // below hides it first.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getTeacherDetails()
            .enqueue(object : Callback<APIInterface.Model.TeacherDetailsResult> {
                override fun onResponse(call: Call<APIInterface.Model.TeacherDetailsResult>, response: Response<APIInterface.Model.TeacherDetailsResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // A non-2xx reply leaves the card empty with no message; only a transport
                    // failure reaches onFailure and its toast.
                    if (response.isSuccessful) {
                        val teacher = response.body()!!.data
                        findViewById<TextView>(R.id.textViewName).text = teacher.name
                        findViewById<TextView>(R.id.textViewDesignation).text = teacher.designation
                        // The labels get their prefixes in code, so an employee code of 1024 shows
                        // as "Emp No. 1024", and a mobile number shows after "PH: ".
                        findViewById<TextView>(R.id.textViewEmployeeCode).text = "Emp No. " + teacher.employee_code
                        findViewById<TextView>(R.id.textViewMobileNumber).text = "PH: " + teacher.mobile
                        // The photo field is a path joined to APIClient.BASE_URL, and the
                        // empty_profile drawable shows until the image loads.
                        Glide.with(this@TeacherIDActivity).load(APIClient.BASE_URL + teacher.photo)
                            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                            .into(findViewById<CircleImageView>(R.id.imageViewProfile))
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TeacherDetailsResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@TeacherIDActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
