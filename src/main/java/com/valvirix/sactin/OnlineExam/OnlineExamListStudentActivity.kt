/*
 * Shows a student's online exams page by page: it loads the next page as the list scrolls and
 * restarts from page 1 on swipe-to-refresh. The paging state (current_page, isLastPage, isLoading)
 * is shared by the scroll listener, the refresh listener and the request callbacks in
 * getOnlineExams. Each page is appended to the adapter, and a loading row stays at the end while
 * pages remain. Tapping an exam opens OnlineExamStudentActivity with the exam and the student id.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Intent
import android.os.Bundle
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
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A child's online exams (extra "student_id"), page by page; tapping one opens it to be answered
class OnlineExamListStudentActivity : AppCompatActivity() {

    private lateinit var mAdapter: OnlineExamsTeacherAdapter
    /**
     * Stays -1 when the extra is missing; it is passed as is to the request and to the next
     * screen.
     */
    private var student_id = -1
    var current_page: Int = 1
    /**
     * isLastPage stops the scroll listener once the server reports the final page.
     */
    var isLastPage = false
    /**
     * While true, the scroll listener does not ask for another page, so only one request is in
     * flight.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exam_list_student)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        toolbar.title = "Online Exams"
        toolbar.setNavigationOnClickListener { onBackPressed() }

        student_id = intent.getIntExtra("student_id", -1)

        // Reuses the teacher's list adapter and its click interface; the student id is forwarded
        // so the next screen knows who is answering.
        mAdapter = OnlineExamsTeacherAdapter(object : ExamListTeacherFragment.OnListClickListener {
            override fun onListClick(item: OnlineExamModel) {
                val intent = Intent(this@OnlineExamListStudentActivity, OnlineExamStudentActivity::class.java)
                intent.putExtra("online_exam", item)
                intent.putExtra("student_id", student_id)
                startActivity(intent)
            }
        })
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@OnlineExamListStudentActivity.isLastPage

            override fun isLoading(): Boolean = this@OnlineExamListStudentActivity.isLoading

            override fun loadMoreItems() {
                // Set before the page number moves so further scroll events don't trigger a second
                // load of the same page.
                this@OnlineExamListStudentActivity.isLoading = true
                // The page is advanced before the request, and onFailure steps it back so a later
                // scroll retries the same page.
                current_page++
                getOnlineExams()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The refresh resets items and paging, then reloads from page 1.
            mAdapter.clearData()
            isLastPage = false
            current_page = 1
            getOnlineExams()
        }
        getOnlineExams()
    }

    private fun getOnlineExams() {
        isLoading = true
        // The swipe spinner shows only for page 1; later pages rely on the adapter's loading row.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = current_page == 1
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .getOnlineExamsStudent(student_id, current_page)
            .enqueue(object : Callback<APIInterface.Model.OnlineExamsPaginatedResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                    response: Response<APIInterface.Model.OnlineExamsPaginatedResult>
                ) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    if (response.isSuccessful && response.body()!!.success) {
                        val page = response.body()!!.data
                        // Takes the page number from the server's reply rather than trusting the
                        // local counter.
                        current_page = page.current_page
                        // E.g. page 3 of last_page 3 counts as the last page, so the loading row
                        // is removed.
                        isLastPage = page.current_page >= page.last_page
                        mAdapter.setHasLoading(!isLastPage)
                        mAdapter.addData(page.data)
                    } else {
                        // A rejected reply ends paging, so further scrolling stops requesting
                        // pages.
                        isLastPage = true
                    }
                    // The no-data text appears only when nothing at all has loaded, not when a
                    // later page comes back empty.
                    if (mAdapter.getCount() == 0)
                        findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.OnlineExamsPaginatedResult>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    // E.g. if page 3 fails, the counter returns to 2 so the next scroll asks for 3
                    // again; page 1 never drops below 1.
                    if (current_page > 1) current_page--
                    Toasty.error(this@OnlineExamListStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
