/*
 * Pages through the school's teachers and opens ChatsActivty with the tapped one. The scroll
 * listener, the search box and getTeachers share four fields. current_page names the page to
 * request and mSearchQuery is sent with it. isLoading and isLastPage are reported to
 * PaginationScrollListener. A new search cancels the running call, empties the list and restarts
 * at page 1. Each successful reply appends its rows to teachers, minus the signed-in user.
 */
package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Teacher.TeacherModel

import es.dmoral.toasty.Toasty

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// New chat of the principal with a member of staff: the school's teachers (searchable, paged)
class TeachersListAdminChatActivity : AppCompatActivity() {

    /**
     * Backing list of TeachersListAdapter; it is the same object the adapter reads, so each change
     * here is followed by a notify call.
     */
    private val teachers = ArrayList<TeacherModel>()
    private lateinit var mAdapter: TeachersListAdapter
    /**
     * True from the start of getTeachers until its reply or failure arrives; the scroll listener
     * reads it through isLoading().
     */
    var isLoading = false
    /**
     * Set once a page is reported last or comes back short; only a new search clears it.
     */
    var isLastPage = false
    /**
     * Next page to request, counted from 1; raised before each scroll load and lowered again if
     * that load fails.
     */
    var current_page = 1
    /**
     * Trimmed text last sent as the search; starts empty, which is what the first request sends.
     */
    var mSearchQuery = ""
    /**
     * The request in flight, kept so a new search can cancel it.
     */
    private var api_call: Call<APIInterface.Model.GetCompleteTeachers>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teachers_list_chat)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        mAdapter = TeachersListAdapter(teachers, object : TeachersListAdapter.OnListClickListener {
            override fun onListClick(item: TeacherModel) {
                val intent = Intent(this@TeachersListAdminChatActivity, ChatsActivty::class.java)
                // The teacher goes to ChatsActivty as a Serializable extra under the key "staff".
                intent.putExtra("staff", item as Serializable)
                startActivity(intent)
                // RESULT_OK reaches a caller that started this for a result. finish removes the
                // picker, so Back from the chat does not return here.
                setResult(RESULT_OK)
                finish()
            }
        })
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@TeachersListAdminChatActivity.isLastPage
            override fun isLoading(): Boolean = this@TeachersListAdminChatActivity.isLoading
            override fun loadMoreItems() {
                // Marks loading and advances the page before requesting it; onFailure steps the
                // page back so the next scroll asks for it again.
                this@TeachersListAdminChatActivity.isLoading = true
                current_page++
                getTeachers()
            }
        })

        findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                // Unchanged text is ignored, and so is a query of one or two characters, which
                // leaves the old results. For example, deleting from "abc" to "ab" keeps the "abc"
                // results, while clearing the box to "" reloads with an empty query.
                if (text == mSearchQuery || (text.length in 1..2)) return
                mSearchQuery = text
                // The previous query's call is cancelled so its reply is not appended to the new
                // list. Its onFailure sees isCanceled and shows no toast.
                api_call?.cancel()
                teachers.clear()
                mAdapter.notifyDataSetChanged()
                isLastPage = false
                current_page = 1
                getTeachers()
            }
        })
        // First load: page 1 with an empty query.
        getTeachers()
    }

    private fun getTeachers() {
        isLoading = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Today's date as yyyy-MM-dd; Locale.ENGLISH keeps the digits ASCII whatever the device
        // language.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api_call = apiService.getCompleteTeachers(today, current_page, mSearchQuery)
        api_call?.enqueue(object : Callback<APIInterface.Model.GetCompleteTeachers> {
            override fun onResponse(call: Call<APIInterface.Model.GetCompleteTeachers>, response: Response<APIInterface.Model.GetCompleteTeachers>) {
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val result = response.body()
                if (response.isSuccessful && result != null && result.success) {
                    val page = result.data
                    // Either test ends paging. With per_page 20, a page of 13 rows is last even if
                    // last_page is larger, and page 5 of 5 is last even when full. The size is
                    // taken before the signed-in user is filtered out, so dropping that row does
                    // not end paging.
                    if (page.current_page == page.last_page || page.data.size < page.page_count) isLastPage = true
                    // The insert position is read before adding. With 40 rows held and 19 kept,
                    // notifyItemRangeInserted covers positions 40 to 58.
                    val start = teachers.size
                    // the school's list holds the principal too: no chat with oneself
                    val others = page.data.filter { it.teacher_user_id != SharedPrefManager.getInstance(this@TeachersListAdminChatActivity).user.id }
                    teachers.addAll(others)
                    mAdapter.notifyItemRangeInserted(start, others.size)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetCompleteTeachers>, t: Throwable) {
                isLoading = false
                // Undoes the increment made by loadMoreItems so the failed page is requested
                // again; page 1 is never lowered.
                if (current_page > 1) current_page--
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // A call cancelled by a new search also arrives here, but it shows no toast.
                if (!call.isCanceled) {
                    Toasty.error(this@TeachersListAdminChatActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }
}
