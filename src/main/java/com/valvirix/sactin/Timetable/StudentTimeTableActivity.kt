/*
 * Fetches the parent's children through the cached API client. It then puts
 * StudentTimeTableFragment in the container, with the child that SMSUtils.findSelectedStudent
 * picks from the list and the student_id extra. A progress bar covers the wait and is hidden on
 * either outcome. An empty or missing list, or a network failure, ends with an error toast and no
 * fragment.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Hosts StudentTimeTableFragment for the child "student_id", handing it the child as "selected_student"
class StudentTimeTableActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_timetable)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        // The toolbar's navigation icon acts like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // This is -1 when the launching intent has no student_id, and it is passed to
        // findSelectedStudent as is.
        val student_id = intent.getIntExtra("student_id", -1)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java).getChildren()
            .enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // A null body, which is what an unsuccessful response gives, is treated as an
                    // empty list.
                    val children = response.body()?.data ?: arrayListOf()
                    if (children.isEmpty()) {
                        Toasty.error(this@StudentTimeTableActivity, "No Children Data Found....Try to refresh or contact us for support", Toast.LENGTH_LONG).show()
                        return
                    }
                    val fragment = StudentTimeTableFragment.newInstance()
                    fragment.arguments = Bundle().apply { putSerializable("selected_student", SMSUtils.findSelectedStudent(children, student_id)) }
                    // The response can arrive after the activity has been destroyed, and the
                    // transaction is skipped in that case.
                    if (isDestroyed) return
                    // commitAllowingStateLoss avoids the exception a plain commit throws when the
                    // response arrives after the activity's state has been saved.
                    supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@StudentTimeTableActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
