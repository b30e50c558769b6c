/*
 * Loads the teacher's subjects into SubjectsAdapter and lets the teacher pick one to start a new
 * homework. A pick opens AddHomeworkActivity for a result, with the subject as the
 * selected_subject extra. When that screen returns RESULT_OK, this screen passes the same result
 * data on to its own caller and closes, so the caller sees the added homework as this screen's
 * result. Swipe-to-refresh repeats the load, and each reply installs a new adapter.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The teacher picks one of their subjects (by class division) for a new homework (AddHomeworkActivity)
class ChooseSubjectsActivity : AppCompatActivity() {

    /**
     * The request code for AddHomeworkActivity. onActivityResult only acts when this code comes
     * back.
     */
    val ADD_REQ_CODE = 1

    /**
     * Called by SubjectsAdapter with the tapped subject.
     */
    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_subjects)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getSubjects() }
        getSubjects()
    }

    private fun getSubjects() {
        // Hides the empty label before each load, so a label shown by an earlier empty result does
        // not remain during a refresh.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // An unsuccessful response is shown like an empty list, with the empty label and
                // no error toast.
                val subjects = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (subjects.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = SubjectsAdapter(subjects, object : OnListClickListener {
                    override fun onListClick(item: SubjectModel) {
                        val intent = Intent(this@ChooseSubjectsActivity, AddHomeworkActivity::class.java)
                        // SubjectModel is Serializable, which lets it travel as an intent extra.
                        intent.putExtra("selected_subject", item)
                        startActivityForResult(intent, ADD_REQ_CODE)
                    }
                })
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@ChooseSubjectsActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add, or any other request code, keeps this screen open so another subject
        // can be picked.
        if (requestCode == ADD_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // Passes AddHomeworkActivity's result intent through unchanged. HomeWorkListActivity,
            // which starts this screen, reloads on any RESULT_OK.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * The toolbar's home arrow acts as back. Every menu item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
