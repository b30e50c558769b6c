/*
 * Loads the parent's children and then, for the selected child, that child's teachers into two
 * spinners. The chosen pair and the typed text are sent as one feedback, after which the
 * sent-feedback list below is cleared and fetched again from page 1. That list is paged: a scroll
 * listener raises current_page and calls getFeedbacks, which appends each returned page to
 * FeedbacksAdapter. childrenList and teachers are what the spinner positions index into, so each
 * is replaced together with its spinner's adapter. current_page, isLoading and isLastPage are
 * shared by the scroll listener, getFeedbacks and the reset after a send.
 */
package com.valvirix.sactin.Feedback

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A parent writes feedback to one of the child's teachers (sendParentFeedback) and sees what they sent (getFeedBacks, paged)
class FeedbacksActivity : AppCompatActivity() {
    /**
     * Parent-mode adapter (teacherView false, no click listener), so rows read "To <teacher>" and
     * taps do nothing.
     */
    lateinit var mAdapter: FeedbacksAdapter
    /**
     * Index-aligned with the student spinner: spinner position n is childrenList[n].
     */
    var childrenList: ArrayList<StudentModel> = arrayListOf()
    /**
     * Index-aligned with the teacher spinner and replaced whenever another child is selected, so a
     * teacher position is only valid for the last loaded list.
     */
    var teachers: ArrayList<TeacherModel> = arrayListOf()
    /**
     * Page last requested; starts at 1, is raised before a scroll load and is lowered back when
     * that load fails.
     */
    var current_page = 1
    /**
     * isLoading is true while a page request is in flight, and isLastPage once the server's
     * current_page reached last_page; the scroll listener reads both through its overrides.
     */
    var isLoading = false
    var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedbacks)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        mAdapter = FeedbacksAdapter(arrayListOf(), false, null)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@FeedbacksActivity.isLastPage
            override fun isLoading(): Boolean = this@FeedbacksActivity.isLoading
            override fun loadMoreItems() {
                // The page is raised before the call so getFeedbacks asks for the next one; its
                // failure paths undo this.
                current_page += 1
                getFeedbacks()
            }
        })

        findViewById<Spinner>(R.id.spinnerStudent).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Setting the adapter in getChildren makes the spinner select position 0, so the
                // first child's teachers load without a tap; each new selection replaces the
                // teacher list.
                getTeachers(childrenList[position].id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Button>(R.id.buttonSend).setOnClickListener { sendFeedback() }

        // Both requests run in parallel: children fill the spinners, feedbacks fill the list, and
        // neither waits for the other.
        getChildren()
        getFeedbacks()
    }

    private fun getChildren() {
        APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java).getChildren()
            .enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                    if (response.isSuccessful) {
                        // A missing body leaves an empty list, so the spinner stays empty and
                        // sendFeedback's bounds check blocks sending.
                        childrenList = response.body()?.data ?: arrayListOf()
                        findViewById<Spinner>(R.id.spinnerStudent).adapter = ArrayAdapter(this@FeedbacksActivity,
                            android.R.layout.simple_spinner_dropdown_item, childrenList.map { it.student_name })
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                    call.cancel()
                    Toasty.error(this@FeedbacksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun getTeachers(student_id: Int) {
        APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java).getTeacherList(student_id)
            .enqueue(object : Callback<APIInterface.Model.TeacherListResult> {
                override fun onResponse(call: Call<APIInterface.Model.TeacherListResult>, response: Response<APIInterface.Model.TeacherListResult>) {
                    if (response.isSuccessful) {
                        teachers = response.body()!!.data
                        findViewById<Spinner>(R.id.spinnerTeacher).adapter = ArrayAdapter(this@FeedbacksActivity,
                            android.R.layout.simple_spinner_dropdown_item, teachers.map { "${it.teacher_name} (${it.subject_name})" })
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TeacherListResult>, t: Throwable) {
                    call.cancel()
                    Toasty.error(this@FeedbacksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    /**
     * Checks the text first, then both spinner positions, then posts; on success the list is
     * rebuilt from page 1 so the new feedback shows.
     */
    private fun sendFeedback() {
        val editText = findViewById<EditText>(R.id.editTextFeedback)
        val text = editText.text.toString().trim()
        val studentIndex = findViewById<Spinner>(R.id.spinnerStudent).selectedItemPosition
        val teacherIndex = findViewById<Spinner>(R.id.spinnerTeacher).selectedItemPosition
        if (text.isEmpty()) {
            editText.error = "Enter your feedback"
            return
        }
        // An empty spinner reports -1, and a teacher position can exceed a newer, shorter teachers
        // list (e.g. position 3 after a reload to 2 teachers); both cases stop here.
        if (studentIndex < 0 || teacherIndex < 0 || studentIndex >= childrenList.size || teacherIndex >= teachers.size) {
            Toasty.error(this, "Choose the child and the teacher", Toast.LENGTH_SHORT).show()
            return
        }
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .sendParentFeedback(childrenList[studentIndex].id, teachers[teacherIndex].teacher_id, text)
            .enqueue(object : Callback<APIInterface.Model.SendFeedBackResult> {
                override fun onResponse(call: Call<APIInterface.Model.SendFeedBackResult>, response: Response<APIInterface.Model.SendFeedBackResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (response.isSuccessful) {
                        Toasty.success(this@FeedbacksActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        editText.setText("")
                        // Clearing before resetting the page and fetching makes the fresh page 1
                        // append to an empty list rather than after the old rows.
                        mAdapter.clearData()
                        current_page = 1
                        isLastPage = false
                        getFeedbacks()
                    } else {
                        Toasty.error(this@FeedbacksActivity, "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.SendFeedBackResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@FeedbacksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun getFeedbacks() {
        // Marked as loading before the request so that scroll events during it do not start
        // another page.
        isLoading = true
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getFeedBacks(current_page)
            .enqueue(object : Callback<APIInterface.Model.ParentFeedbacksResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentFeedbacksResult>, response: Response<APIInterface.Model.ParentFeedbacksResult>) {
                    isLoading = false
                    if (response.isSuccessful) {
                        val page = response.body()!!.data
                        // E.g. current_page 2 of last_page 2 ends paging, while 1 of 3 leaves more
                        // to load.
                        isLastPage = page.current_page >= page.last_page
                        mAdapter.addData(page.data)
                    } else if (current_page > 1) current_page -= 1
                    // The empty-state text is shown only when nothing is listed after a reply,
                    // including an unsuccessful one; a network failure leaves it hidden.
                    if (mAdapter.itemCount == 0) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentFeedbacksResult>, t: Throwable) {
                    isLoading = false
                    // Rolls back the page raised by loadMoreItems, e.g. 3 back to 2, so the next
                    // scroll retries page 3; page 1 is never lowered.
                    if (current_page > 1) current_page -= 1
                    call.cancel()
                    Toasty.error(this@FeedbacksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
