/*
 * Shows the student passed in the "student" extra and lets the user replace the photo. The button
 * opens a system picker for any image; the chosen URI comes back through onActivityResult and is
 * uploaded by updatePhoto as one multipart part together with the student's id. On success the
 * picked image is shown directly from the URI rather than fetched again, and RESULT_OK tells the
 * caller that something changed. The activity never fetches student data itself; everything on
 * screen comes from the extra.
 */
package com.valvirix.sactin.Student

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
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
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A student's profile ("student"); a new photo is sent by updateChildrenPhoto
class StudentProfileActivity : AppCompatActivity() {
    /**
     * Request code that lets onActivityResult tell the picker's reply apart from other results.
     */
    private val PICK_IMAGE = 102
    lateinit var student: StudentModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_profile)
        // The cast throws if the extra is absent or of another type, so callers must always pass a
        // StudentModel.
        student = intent.getSerializableExtra("student") as StudentModel

        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.textViewStudentName).text = student.student_name
        // Class and division are joined with one space, for example "10" and "A" give "10 A".
        findViewById<TextView>(R.id.textViewClassName).text = "${student.class_name} ${student.division_name}"
        findViewById<TextView>(R.id.textViewAdmissionNumber).text = student.admission_no
        findViewById<TextView>(R.id.textViewDob).text = student.dob
        findViewById<TextView>(R.id.textViewParentName).text = student.father_name
        // photo is a path appended to BASE_URL; the placeholder is shown while the image loads.
        Glide.with(this).load(APIClient.BASE_URL + student.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(findViewById<CircleImageView>(R.id.imageViewProfile))

        findViewById<Button>(R.id.buttonChangePhoto).setOnClickListener {
            val gallery = Intent(Intent.ACTION_GET_CONTENT)
            gallery.type = "image/*"
            startActivityForResult(gallery, PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with a URI triggers an upload; cancelling the picker changes
        // nothing.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data?.data != null) updatePhoto(data.data!!)
    }

    private fun updatePhoto(uri: Uri) {
        // Reads the whole file into memory; use closes the stream, and the !! throws if the
        // resolver cannot open the URI.
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // Form field "image" with the fixed file name "photo.jpg"; the real content type comes
        // from SMSUtils.getMimeType for this URI.
        val part = MultipartBody.Part.createFormData("image", "photo.jpg",
            RequestBody.create(MediaType.parse(SMSUtils.getMimeType(this, uri)), bytes))
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).updateChildrenPhoto(student.id, part)
            .enqueue(object : Callback<APIInterface.Model.UpdateTeacherPhotoResult> {
                override fun onResponse(call: Call<APIInterface.Model.UpdateTeacherPhotoResult>, response: Response<APIInterface.Model.UpdateTeacherPhotoResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // On a 2xx reply the body is assumed present for its message; the local URI is
                    // shown instead of reloading the server copy.
                    if (response.isSuccessful) {
                        Toasty.success(this@StudentProfileActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        Glide.with(this@StudentProfileActivity).load(uri)
                            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                            .into(findViewById<CircleImageView>(R.id.imageViewProfile))
                        // The caller receives RESULT_OK only after a successful upload, and can
                        // use it to refresh its list.
                        setResult(Activity.RESULT_OK)
                    } else {
                        Toasty.error(this@StudentProfileActivity, "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                // The spinner is hidden on every outcome, so a failed upload never leaves it
                // running.
                override fun onFailure(call: Call<APIInterface.Model.UpdateTeacherPhotoResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@StudentProfileActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
