/*
 * Shows the signed-in teacher's profile, first from the optional "teacher" extra, then always from
 * getTeacherDetails, whose reply replaces the screen and stores the photo path through
 * SharedPrefManager.updatePhoto. Changing the photo goes from the picker through onActivityResult
 * to updatePhoto, which uploads the image as one multipart part with no teacher id. A successful
 * upload sets RESULT_OK for the caller and fetches the details again, so the new photo reaches
 * both the screen and the stored user only through that second fetch.
 */
package com.valvirix.sactin.Teacher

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
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The signed-in teacher's profile ("teacher" shown first, then getTeacherDetails); a new photo is sent by
// updateTeacherPhoto, saved with SharedPrefManager.updatePhoto, and the home gets RESULT_OK to reload it
class TeacherProfileActivity : AppCompatActivity() {
    /**
     * Request code checked in onActivityResult to recognise the picker's reply.
     */
    private val PICK_IMAGE = 101
    /**
     * Null until the extra or the server fills it; the server copy replaces the extra's one.
     */
    var teacher: TeacherModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_profile)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.buttonChangePhoto).setOnClickListener {
            val gallery = Intent(Intent.ACTION_GET_CONTENT)
            gallery.type = "image/*"
            startActivityForResult(gallery, PICK_IMAGE)
        }
        // The nullable cast lets the screen open without an extra; it then stays empty until the
        // details arrive.
        teacher = intent.getSerializableExtra("teacher") as TeacherModel?
        teacher?.let { showTeacher(it) }
        getTeacherDetails()
    }

    /**
     * Null fields simply leave their TextViews blank.
     */
    private fun showTeacher(item: TeacherModel) {
        findViewById<TextView>(R.id.textViewName).text = item.name
        findViewById<TextView>(R.id.textViewDesignation).text = item.designation
        findViewById<TextView>(R.id.textViewMobile).text = item.mobile
        findViewById<TextView>(R.id.textViewEmail).text = item.email
        Glide.with(this).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(findViewById<CircleImageView>(R.id.imageViewProfile))
    }

    /**
     * Called at start and after each successful upload, so two requests can overlap after a quick
     * upload, and the last one to answer wins.
     */
    private fun getTeacherDetails() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getTeacherDetails()
            .enqueue(object : Callback<APIInterface.Model.TeacherDetailsResult> {
                override fun onResponse(call: Call<APIInterface.Model.TeacherDetailsResult>, response: Response<APIInterface.Model.TeacherDetailsResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // A non-2xx reply shows no message and leaves whatever was on screen; a 2xx
                    // one assumes both body and data are present.
                    if (response.isSuccessful) {
                        teacher = response.body()!!.data
                        showTeacher(teacher!!)
                        // A null photo path leaves the stored photo unchanged.
                        teacher!!.photo?.let { SharedPrefManager.getInstance(this@TeacherProfileActivity).updatePhoto(it) }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TeacherDetailsResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@TeacherProfileActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with a URI starts an upload; a cancelled picker changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data?.data != null) updatePhoto(data.data!!)
    }

    private fun updatePhoto(uri: Uri) {
        // Reads the whole image into memory; use closes the stream, and the !! throws if the URI
        // cannot be opened.
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // Sent under the field name "file", unlike the student upload, which uses "image"; the
        // file name is always "photo.jpg".
        val part = MultipartBody.Part.createFormData("file", "photo.jpg",
            RequestBody.create(MediaType.parse(SMSUtils.getMimeType(this, uri)), bytes))
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).updateTeacherPhoto(part)
            .enqueue(object : Callback<APIInterface.Model.UpdateTeacherPhotoResult> {
                override fun onResponse(call: Call<APIInterface.Model.UpdateTeacherPhotoResult>, response: Response<APIInterface.Model.UpdateTeacherPhotoResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // The upload's own reply is not displayed; the refresh that follows shows the
                    // new photo and saves it to prefs.
                    if (response.isSuccessful) {
                        Toasty.success(this@TeacherProfileActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        setResult(Activity.RESULT_OK)
                        getTeacherDetails()
                    } else {
                        Toasty.error(this@TeacherProfileActivity, "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.UpdateTeacherPhotoResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@TeacherProfileActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
