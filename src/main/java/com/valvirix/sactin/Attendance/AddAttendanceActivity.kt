/*
 * Loads today's attendance for the signed-in teacher's class and division, lets the teacher change
 * each student's mark and remark, and sends everything in one request. onCreate fills the toolbar
 * and calls getAttendance. If any student already has a record, those marks are shown and update
 * is set; otherwise getStudents loads the class with everyone present. showStudents stores the
 * list in students, which both the adapter and submitAttendance use. Each request starts only from
 * the previous response, so they never overlap.
 */
package com.valvirix.sactin.Attendance

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The class teacher marks today's attendance of their class: the day's marks if taken (getAttendanceList),
// else the class list (getStudentListAttendance), all present; saved by createAttendance
class AddAttendanceActivity : AppCompatActivity() {
    /**
     * Empty until a response arrives, and it stays empty after a failed load. Pressing submit in
     * that state only shows the "No students to mark" error.
     */
    var students: ArrayList<StudentModel> = arrayListOf()
    /**
     * Set once a saved record for today is found, and sent along with createAttendance.
     */
    var update = false
    /**
     * Fixed when the activity is created, from the device clock and time zone, as a four-digit
     * year, month and day joined by hyphens. Locale.ENGLISH keeps the digits ASCII whatever the
     * device language is. A screen left open past midnight still uses the earlier day.
     */
    val attendance_date: String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_attendance)

        val user = SharedPrefManager.getInstance(this).user
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = "Attendance"
        // A null class or division name becomes an empty string in the subtitle.
        toolbar.subtitle = "${user.class_name ?: ""} ${user.divname_name ?: ""}, $attendance_date"
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<Button>(R.id.buttonSubmit).setOnClickListener { submitAttendance() }

        // The class and division ids come from the stored user, so the teacher can only mark their
        // own class here.
        getAttendance(user.class_id, user.div_id)
    }

    /**
     * Creates a service proxy on each call from the client that APIClient caches.
     */
    private fun api() = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)

    private fun getAttendance(class_id: Int, division_id: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        api().getAttendanceList(true, class_id, division_id, attendance_date).enqueue(object : Callback<APIInterface.Model.AttendanceStudentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.AttendanceStudentsResult>, response: Response<APIInterface.Model.AttendanceStudentsResult>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // A non-success status counts as an empty list, which falls through to
                // getStudents.
                val list = if (response.isSuccessful) response.body()!!.data else arrayListOf()
                // One student with any entry is enough to switch the whole class to update mode.
                // For example, with 30 students and only one entry, the other 29 show as present.
                if (list.any { !it.attendances.isNullOrEmpty() }) {
                    update = true
                    for (student in list) {
                        // Only the first entry counts. No entry, or any code other than "A", shows
                        // the student as present.
                        val marked = student.attendances?.firstOrNull()
                        student.isChecked = marked?.attendance_type_code != "A"
                        student.remark = marked?.remarks ?: ""
                    }
                    showStudents(list)
                } else {
                    // The plain class list is fetched only when no marks exist for the date.
                    getStudents(class_id, division_id)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.AttendanceStudentsResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                call.cancel()
                Toasty.error(this@AddAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun getStudents(class_id: Int, division_id: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        api().getStudentListAttendance(true, class_id, division_id, attendance_date).enqueue(object : Callback<APIInterface.Model.AttendanceStudentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.AttendanceStudentsResult>, response: Response<APIInterface.Model.AttendanceStudentsResult>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val list = if (response.isSuccessful) response.body()!!.data else arrayListOf()
                for (student in list) {
                    // A fresh list starts with everyone present and no remarks, so the teacher
                    // only needs to untick the absentees.
                    student.isChecked = true
                    student.remark = ""
                }
                showStudents(list)
            }

            override fun onFailure(call: Call<APIInterface.Model.AttendanceStudentsResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                call.cancel()
                Toasty.error(this@AddAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Replaces both the list and the adapter. The adapter receives the same list object that
     * submitAttendance later reads.
     */
    private fun showStudents(list: ArrayList<StudentModel>) {
        students = list
        findViewById<TextView>(R.id.textViewNoData).visibility = if (students.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).adapter = AddAttendanceAdapter(students)
    }

    private fun submitAttendance() {
        if (students.isEmpty()) {
            Toasty.error(this, "No students to mark", Toast.LENGTH_SHORT).show()
            return
        }
        // Form fields are keyed by student id: students[id] holds "P" or "A", and remarks[id] is
        // added only for non-blank remarks. For example, student 12 absent with remark "sick" adds
        // students[12]=A and remarks[12]=sick.
        val marks = HashMap<String, String>()
        for (student in students) {
            marks["students[${student.id}]"] = if (student.isChecked) "P" else "A"
            if (student.remark.isNotBlank()) marks["remarks[${student.id}]"] = student.remark
        }
        // The holiday flag is sent alongside the marks; the marks are built either way.
        val holiday = findViewById<CheckBox>(R.id.checkBoxHoliday).isChecked
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        api().createAttendance(attendance_date, update, holiday, marks).enqueue(object : Callback<APIInterface.Model.CreateAttendanceResult> {
            override fun onResponse(call: Call<APIInterface.Model.CreateAttendanceResult>, response: Response<APIInterface.Model.CreateAttendanceResult>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {
                    // On success the server's message is shown and the activity closes without
                    // returning a result.
                    Toasty.success(this@AddAttendanceActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                    finish()
                } else {
                    // An error status keeps the screen and its marks, so the teacher can submit
                    // again.
                    Toasty.error(this@AddAttendanceActivity, "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateAttendanceResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                call.cancel()
                Toasty.error(this@AddAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
