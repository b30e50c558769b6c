/*
 * Loads one mark list by the marklist_id extra, then places a role-chosen fragment in the
 * container and passes it the first returned row as "selected_marklist". The request and placement
 * happen only on a fresh start; after recreation the restored fragment is kept and nothing is
 * fetched. A progress bar covers the request, and toasts report a failed or empty reply.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Exam.Teacher.ViewSubjectMarkFragment
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// One mark list (extras marklist_id, mark_name): the teacher corrects it (EditMarkFragment), the principal reads it (ViewSubjectMarkFragment)
class MarkListOverViewActivity : AppCompatActivity() {

    /**
     * 0 when the intent has no marklist_id extra; the value is still sent to getMarksToEdit as is.
     */
    var marklist_id = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_list_overview)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        marklist_id = intent.getIntExtra("marklist_id", 0)
        findViewById<TextView>(R.id.textViewTitle).text = intent.getStringExtra("mark_name")
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container, so the list is fetched only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) getMarkList()
    }

    private fun getMarkList() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getMarksToEdit(marklist_id)
            .enqueue(object : Callback<APIInterface.Model.GetStudentListExamMarkResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetStudentListExamMarkResult>,
                                        response: Response<APIInterface.Model.GetStudentListExamMarkResult>) {
                    // The reply can arrive after the activity is gone; returning here keeps it
                    // from touching views or the fragment manager.
                    if (isDestroyed) return
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    val rows = response.body()?.data
                    // Both an error status and a successful reply with null or empty data end
                    // here, because rows[0] below needs at least one row.
                    if (!response.isSuccessful || rows.isNullOrEmpty()) {
                        Toasty.error(this@MarkListOverViewActivity, "Failed to load the mark list", Toast.LENGTH_SHORT, true).show()
                        return
                    }
                    val fragment: Fragment = if (SharedPrefManager.getInstance(this@MarkListOverViewActivity).user.isUserPrincipal)
                        ViewSubjectMarkFragment() else EditMarkFragment()
                    // Only the first row goes to the fragment. For example, a reply with 30 rows
                    // passes just rows[0].
                    fragment.arguments = Bundle().apply { putSerializable("selected_marklist", rows[0]) }
                    // commitAllowingStateLoss lets the change go through even when the reply lands
                    // after the state was saved, where commit would throw.
                    supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
                }

                override fun onFailure(call: Call<APIInterface.Model.GetStudentListExamMarkResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    Toasty.error(this@MarkListOverViewActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
