/*
 * Loads a child's e-diary page by page into EDiaryAdapter and lets the parent reply to an entry.
 * When student_id is 0, getFirstChild asks for the parent's children and uses the first one before
 * any page is fetched. The scroll listener, getEdiaryList and its callbacks share current_page,
 * isLoading and isLastPage to drive paging, and swipe-to-refresh resets them and starts again from
 * page 1. Tapping an entry fetches its replies and shows them in a dialog, from which a non-empty
 * reply is posted with today's date.
 */
package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A parent reads a child's e-diary and replies to an entry (extra student_id; without it, the first child)
class E_DiaryStudentActivity : AppCompatActivity() {

    /**
     * 0 means no student was given; getFirstChild replaces it with the first child's id.
     */
    var student_id = 0
    /**
     * The page being requested or last received. It is raised before a load-more call, overwritten
     * from the server on a response and lowered again on failure.
     */
    var current_page = 1
    var isLastPage = false
    /**
     * Set before each request and cleared in both callbacks, so the scroll listener asks for no
     * second page while one is in flight.
     */
    var isLoading = false
    lateinit var mAdapter: EDiaryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ediary_student)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = intent.getStringExtra("title") ?: "E-Diary"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        student_id = intent.getIntExtra("student_id", 0)
        setUpRecyclerView()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Clears the list and the adapter's temp_date and resets paging before reloading page
            // 1, because getEdiaryList reads current_page.
            mAdapter.clearData()
            mAdapter.temp_date = ""
            isLastPage = false
            current_page = 1
            getEdiaryList()
        }
        // Without a student id, the list waits for getFirstChild to choose one.
        if (student_id == 0) getFirstChild() else getEdiaryList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUpRecyclerView() {
        mAdapter = EDiaryAdapter(object : EDiaryAdapter.OnListClickListener {
            override fun onListClick(item: EdiaryModel, pos: Int) {
                getReplies(item)
            }
        })
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                isLoading = true
                // For example, page 2 becomes 3 here; onResponse then takes the server's
                // current_page, and onFailure turns it back into 2.
                current_page += 1
                getEdiaryList()
            }

            override fun isLastPage(): Boolean = this@E_DiaryStudentActivity.isLastPage

            override fun isLoading(): Boolean = this@E_DiaryStudentActivity.isLoading
        })
    }

    private fun getFirstChild() {
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getChildren()
            .enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>,
                                        response: Response<APIInterface.Model.ParentStudentListResult>) {
                    // An unsuccessful response or an empty child list shows the no-data text
                    // instead of loading anything.
                    val children = response.body()?.data
                    if (response.isSuccessful && !children.isNullOrEmpty()) {
                        // Uses the first child in the order the server returns them.
                        student_id = children[0].id
                        getEdiaryList()
                    } else {
                        findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                    // On a network failure only a toast is shown, and no diary page is requested.
                    Toasty.error(this@E_DiaryStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun getEdiaryList() {
        isLoading = true
        // The refresh spinner is shown only for page 1; later pages are loaded without it.
        if (current_page == 1) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // Hidden while a request runs, then shown again after the response if the list is still
        // empty.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .getEdiaryListStudent(student_id, current_page)
            .enqueue(object : Callback<APIInterface.Model.GetEDiaryList> {
                override fun onResponse(call: Call<APIInterface.Model.GetEDiaryList>, response: Response<APIInterface.Model.GetEDiaryList>) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    if (response.isSuccessful && response.body()!!.success) {
                        val page = response.body()!!.data
                        // Takes the page number from the server so the local and server paging
                        // agree.
                        current_page = page.current_page
                        // Paging ends when the server reports the last page or a page comes back
                        // short: 7 entries with a page_count of 10 end paging even if last_page is
                        // larger.
                        isLastPage = page.current_page >= page.last_page || page.data.size < page.page_count
                        // The adapter learns whether more pages may follow before the new entries
                        // are added.
                        mAdapter.hasLoading = !isLastPage
                        mAdapter.addData(page.data)
                    } else {
                        // An unsuccessful response or success false stops paging until a refresh
                        // resets isLastPage.
                        isLastPage = true
                    }
                    // Checked after every response, so an empty first page shows the no-data text.
                    if (mAdapter.getCount() == 0) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.GetEDiaryList>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    // Undoes the increment from loadMoreItems so the next scroll retries the same
                    // page; page 1 stays at 1.
                    if (current_page > 1) current_page -= 1
                    Toasty.error(this@E_DiaryStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun getReplies(item: EdiaryModel) {
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getReplyParents(item.id)
            .enqueue(object : Callback<APIInterface.Model.GetViewReply> {
                override fun onResponse(call: Call<APIInterface.Model.GetViewReply>, response: Response<APIInterface.Model.GetViewReply>) {
                    // An unsuccessful response still opens the dialog, with no replies listed.
                    val replies = if (response.isSuccessful) response.body()!!.data else ArrayList()
                    showReplyDialog(item, replies)
                }

                override fun onFailure(call: Call<APIInterface.Model.GetViewReply>, t: Throwable) {
                    Toasty.error(this@E_DiaryStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun showReplyDialog(item: EdiaryModel, replies: List<EdiaryStudentListModel>) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_ediary_reply, null)
        view.findViewById<TextView>(R.id.textViewDetails).text = item.description
        view.findViewById<TextView>(R.id.textViewReplies).text =
            replies.joinToString("\n") { it.student_name + ": " + it.description }
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton("Reply", null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // The positive button exists only once the dialog is shown, so its click is replaced here.
        // This handler does not dismiss, so the dialog stays open while the reply is empty or
        // being sent.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val editText = view.findViewById<EditText>(R.id.editTextReply)
                val reply = editText.text.toString().trim()
                if (reply.isEmpty()) {
                    editText.error = "Reply Required!"
                    return@setOnClickListener
                }
                // The dialog closes only when the server accepts the reply.
                sendReply(item, reply, dialog)
            }
        }
        dialog.show()
    }

    private fun sendReply(item: EdiaryModel, reply: String, dialog: AlertDialog) {
        val calendar = Calendar.getInstance()
        // Builds today's date from Calendar fields without zero padding, adding 1 because MONTH
        // counts from 0. It then passes that date through changeDateFormat with the same pattern
        // on both sides.
        val date = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd-MM-yyyy",
            "${calendar.get(Calendar.DAY_OF_MONTH)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.YEAR)}")
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .ediaryReplyParent(date, student_id, item.id, reply)
            .enqueue(object : Callback<APIInterface.Model.GetEDiaryReply> {
                override fun onResponse(call: Call<APIInterface.Model.GetEDiaryReply>, response: Response<APIInterface.Model.GetEDiaryReply>) {
                    // Only a successful response with success true dismisses the dialog; otherwise
                    // it stays open with the typed text for another try.
                    if (response.isSuccessful && response.body()!!.success) {
                        Toasty.success(this@E_DiaryStudentActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        dialog.dismiss()
                    } else {
                        Toasty.error(this@E_DiaryStudentActivity, "Failed to send the reply", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetEDiaryReply>, t: Throwable) {
                    // A network failure leaves the dialog open with the reply still typed.
                    Toasty.error(this@E_DiaryStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
