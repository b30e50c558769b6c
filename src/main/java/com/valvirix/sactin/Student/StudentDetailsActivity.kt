/*
 * Shows one student received under the "student" extra, with photo, name, class and admission
 * number, and opens the marks, attendance or profile screens with that same student. Principals
 * also get a reset-password card. Confirming its dialog calls resetPassword, which sends the
 * student's parent_user_id to the API asynchronously and keeps a progress bar visible until a
 * callback arrives. On success it shows the returned credentials in a dialog that can share them
 * as plain text.
 */
package com.valvirix.sactin.Student

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentDetailsActivity : AppCompatActivity() {

    /**
     * Set once in onCreate. resetPassword and the click handlers read it, so they depend on
     * onCreate having run first.
     */
    lateinit var student: StudentModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_details)

        // Callers must put a StudentModel under "student"; if that extra is missing, this cast
        // throws.
        student = intent.getSerializableExtra("student") as StudentModel

        // Copies studentid into id, so the "student_id" attendance extra and every object
        // forwarded from here carry the same value in id.
        student.id = student.studentid

        // photo is a path appended to APIClient.BASE_URL. The placeholder stays in view until the
        // image loads.
        Glide.with(this).load(APIClient.BASE_URL + student.photo).apply(
            RequestOptions().placeholder(R.drawable.empty_profile)
        ).into(findViewById<CircleImageView>(R.id.imageViewProfile))

        findViewById<TextView>(R.id.textViewStudentName).text = student.student_name
        // Joins class and division with one space, so class "5" and division "A" display as "5 A".
        findViewById<TextView>(R.id.textViewClassName).text = student.class_name + " " + student.division_name

        findViewById<TextView>(R.id.textViewAdmissionNumber).apply {
            text = student.admission_no
        }

        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<CardView>(R.id.layoutExamMark).setOnClickListener {
            val intent = Intent(this, StudentMarksActivity::class.java)
            intent.putExtra("student", student)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.layoutAttendance).setOnClickListener {

            // AttendanceViewActivity gets a one-element list under "childrenList" as well as the
            // id, so a single student is passed in the same list shape.
            val students = ArrayList<StudentModel>()
            students.add(student)

            val intent = Intent(this, AttendanceViewActivity::class.java)
            intent.putExtra("student_id", student.id)
            intent.putExtra("childrenList", students)
            startActivity(intent)

        }

        findViewById<CardView>(R.id.layoutProfile).setOnClickListener {
            val intent = Intent(this, StudentProfileActivity::class.java)
            intent.putExtra("student", student)
            startActivity(intent)
        }

        // The reset card is made visible and clickable only for principal users. For everyone else
        // it keeps its layout visibility and has no listener.
        if (SharedPrefManager.getInstance(this).user.isUserPrincipal) {

            findViewById<CardView>(R.id.layoutResetPassword).visibility = View.VISIBLE

            findViewById<CardView>(R.id.layoutResetPassword).setOnClickListener {

                val builder = AlertDialog.Builder(this)
                builder.setTitle("Reset")
                builder.setMessage("Are you sure you want to reset password?")

                // Only "Yes" starts the network call; "No" just dismisses the dialog.
                builder.setPositiveButton("Yes") {
                    dialog, which ->
                    resetPassword()
                }
                builder.setNegativeButton("No") { dialog, id -> }
                val dialog: AlertDialog = builder.create()
                dialog.show()

            }
        }

    }

    /**
     * The progress bar shown here is hidden in both onResponse and onFailure. The `!!` on
     * getInstance and getClient throws if either returns null.
     */
    fun resetPassword() {

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val apiClient: APIClient = APIClient.getInstance()!!

        val apiInterface = apiClient.getClient(this)!!.create(APIInterface::class.java)

        // Retrofit's enqueue runs the request in the background and delivers the callbacks on the
        // main thread, which lets them update views.
        apiInterface.resetStudentPassword(student.parent_user_id).enqueue(object : Callback<APIInterface.Model.ResetResult> {

            override fun onResponse(call: Call<APIInterface.Model.ResetResult>, response: Response<APIInterface.Model.ResetResult>) {

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                // isSuccessful means an HTTP 2xx status. The body is then read with `!!`, so an
                // empty 2xx body would throw.
                if (response.isSuccessful) {
                    Toasty.success(this@StudentDetailsActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()

                    val builder = AlertDialog.Builder(this@StudentDetailsActivity)
                    builder.setTitle("Password Reset Successful")
                    val message = "New Credentials are\nUsername : "+response.body()!!.username + "\nPassword :"+response.body()!!.username
                    builder.setMessage(message)

                    // "Share" sends the same message text through the system chooser as
                    // text/plain.
                    builder.setPositiveButton("Share") {
                        dialog, which ->
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                        sendIntent.type = "text/plain"

                        val shareIntent = Intent.createChooser(sendIntent, null)
                        startActivity(shareIntent)
                    }
                    builder.setNegativeButton("Cancel") { dialog, id -> }
                    val dialog: AlertDialog = builder.create()
                    dialog.show()

                } else {
                    // Non-2xx responses only show a generic error; the response body is not read.
                    Toasty.error(this@StudentDetailsActivity, "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.ResetResult>, t: Throwable) {
                // This runs for network or conversion failures. It always hides the progress bar
                // and shows the no-network message.
                call.cancel()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(this@StudentDetailsActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }

        })

    }
}
