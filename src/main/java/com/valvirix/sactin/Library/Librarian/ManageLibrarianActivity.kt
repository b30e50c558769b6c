/*
 * Lets a librarian search library members and page through the books a selected member still has
 * issued. Typing more than two characters, or submitting a query, cancels any running member
 * search and starts a new getLibraryMembers call, whose response goes to
 * ManageLibrarianActivityGetMemberListClosure2. getIssuedBookList loads issued books one page at a
 * time. It shares isLoading, isLastPage and current_page with the PaginationScrollListener and
 * with both reload paths. A swipe refresh, or an OK result from the issue screen, clears the
 * adapter, resets those three fields and requests page 1 again for selected_member.
 */
package com.valvirix.sactin.Library.Librarian

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLibrarianActivity : AppCompatActivity() {

    /**
     * Holds only the latest member search, so that getMemberList can cancel it when a newer query
     * arrives; issued-book requests are not kept here.
     */
    var call: Call<APIInterface.Model.GetLibraryMembers>? = null
    lateinit var progressBar: ProgressBar
    lateinit var textViewViewHistory: TextView
    lateinit var toolBarStudent: Toolbar
    lateinit var imageViewStudent: ImageView
    lateinit var textViewIssueBook: TextView
    lateinit var textViewStudentName: TextView
    lateinit var textViewAdmissionNo: TextView
    lateinit var textViewClassNameDivision: TextView
    lateinit var layout_student_details: LinearLayout
    /**
     * The member whose books are listed, and the "student" extra sent to the issue and history
     * screens. The refresh and result paths dereference it with !!, so they require it to be set
     * first.
     */
    var selected_member: LibraryMemberModel? = null
    lateinit var searchView: SearchView
    lateinit var recyclerViewSuggestions: RecyclerView
    var studentsSearchAdapter: MemberSearchAdapter? = null
    lateinit var recyclerViewIssuedBook: RecyclerView
    var manageLibrarianNotReturnBookListAdapter: ManageLibrarianNotReturnBookListAdapter? = null
    /**
     * Replaced by each response's page of items rather than accumulated; the adapter receives
     * every page through addData.
     */
    var bookIssue: ArrayList<BookIssueModel> = ArrayList<BookIssueModel>()
    /**
     * The scroll listener reads isLastPage and isLoading to decide whether to ask for another
     * page.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * page_count, current_page and last_page are overwritten from each successful response;
     * current_page starts at 1.
     */
    var page_count = 0
    var current_page = 1
    var last_page = 0
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var layoutIssueBook: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_librarian)

        progressBar = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        textViewViewHistory = findViewById(R.id.textViewViewHistory)
        toolBarStudent = findViewById<Toolbar>(R.id.toolBarStudent)
        toolBarStudent.setNavigationOnClickListener { view -> onBackPressed() }
        imageViewStudent = findViewById<ImageView>(com.valvirix.sactin.depaulnh.R.id.imageViewStudent)
        textViewIssueBook = findViewById<TextView>(R.id.textViewIssueBook)
        textViewStudentName = findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewStudentName)
        textViewAdmissionNo = findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewAdmissionNumber)
        textViewClassNameDivision = findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClassNameDivision)
        layout_student_details = findViewById<LinearLayout>(R.id.layout_student_details)
        searchView = findViewById<SearchView>(R.id.searchView)
        recyclerViewSuggestions = findViewById<RecyclerView>(R.id.recyclerViewSuggestions)
        recyclerViewIssuedBook = findViewById<RecyclerView>(R.id.recyclerViewIssuedBook)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        layoutIssueBook = findViewById<ConstraintLayout>(R.id.layoutIssueBook)
        // Request code 127 is what onActivityResult matches to reload the list after a book is
        // issued.
        layoutIssueBook.setOnClickListener {
            val intent = Intent(this@ManageLibrarianActivity,ManageLibrarianIssueBookActivity::class.java)
            intent.putExtra("student",selected_member as Serializable?)
            startActivityForResult(intent, 127)
        }
        // Started without a result, so coming back from the history screen does not reload
        // anything.
        textViewViewHistory.setOnClickListener {
            val intent = Intent(this@ManageLibrarianActivity,ManageLibrarianViewHistoryActivity::class.java)
            intent.putExtra("student",selected_member as Serializable?)
            startActivity(intent)
        }
        // Clears the existing rows before resetting to page 1; otherwise page 1 would be appended
        // after the rows already shown.
        swipeRefreshLayout.setOnRefreshListener {

            if(manageLibrarianNotReturnBookListAdapter != null)
            {
                manageLibrarianNotReturnBookListAdapter!!.clearData()
            }
            isLastPage = false
            isLoading = false
            current_page = 1
            getIssuedBookList(selected_member!!)

        }


        // Paging state is reset before the scroll listener is attached, so the first
        // scroll-triggered load asks for page 2.
        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()
        recyclerViewSuggestions.setLayoutManager(LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false))
        searchView.requestFocus()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submitted query is searched at any length, even one or two characters.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    if (studentsSearchAdapter != null) {
                        studentsSearchAdapter!!.clearData()
                    }
                    getMemberList(query)

                }
                return true
            }

            // Searches only from three characters on: "ab" does nothing, and "abc" clears the
            // suggestions and searches. Returning false lets the SearchView also run its default
            // handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null && newText.length > 2) {
                    if (studentsSearchAdapter != null) {
                        studentsSearchAdapter!!.clearData()
                    }
                    getMemberList(newText)
                }
                return false
            }
        })
    }

    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // Flags 0 request a plain hide with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the issue screen triggers the same reset-and-reload as a swipe
        // refresh; a cancelled result leaves the list unchanged.
        if (requestCode == 127) {
            if (resultCode == Activity.RESULT_OK) {
                if(manageLibrarianNotReturnBookListAdapter != null)
                {
                    manageLibrarianNotReturnBookListAdapter!!.clearData()
                }
                isLastPage = false
                isLoading = false
                current_page = 1
                getIssuedBookList(selected_member!!)
            }
        }
    }

    /**
     * Cancelling the previous call keeps a slow, older response from being delivered after a newer
     * query's response.
     */
    fun getMemberList(query: String) {
        if (call != null) {
            call!!.cancel()
        }
        progressBar.setVisibility(android.view.View.VISIBLE)
        call = applicationContext?.let {
            APIClient.instance!!.getClient(it)!!
                .create<APIInterface>(
                    APIInterface::class.java
                )
                .getLibraryMembers(query)
        }
        call?.enqueue(ManageLibrarianActivityGetMemberListClosure2(this))
    }

    /**
     * Builds the issued-book list once. The adapter gets a listener that holds this activity, and
     * the scroll listener drives pagination through the shared flags.
     */
    fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        val listener = ManageLibrarianActivitySetUpRecyclerViewListenerClosure(this)
        recyclerViewIssuedBook.setLayoutManager(layoutManager)
        manageLibrarianNotReturnBookListAdapter =
            ManageLibrarianNotReturnBookListAdapter(listener)
        recyclerViewIssuedBook.setAdapter(manageLibrarianNotReturnBookListAdapter)
        recyclerViewIssuedBook.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }
            override fun isLoading(): Boolean {
                return isLoading
            }
            // current_page is increased before the request is made. If the request fails,
            // onFailure undoes the increase, so page 2 failing sets current_page back to 1 and the
            // next scroll asks for page 2 again.
            override fun loadMoreItems() {
                isLoading = true
                current_page++
                if(selected_member != null)
                {
                    getIssuedBookList(selected_member!!)
                }
            }
        }
        )
    }

    /**
     * Requests current_page for the member's member_id and sets isLoading until the response
     * arrives, which stops the scroll listener from starting overlapping loads.
     */
    fun getIssuedBookList(item: LibraryMemberModel) {
        val callBookList: Call<APIInterface.Model.GetIssuedBookListResult>?


        hideKeyboard(this)
        isLoading = true
        // The pull-to-refresh spinner is shown only for page 1; later pages load without it.
        if(current_page == 1)
        {
            swipeRefreshLayout.isRefreshing = true
        }


        callBookList = applicationContext?.let {
            APIClient.instance!!.getClient(it)!!
                .create<APIInterface>(
                    APIInterface::class.java
                )
                .getIssuedBookList(
                    item.member_id,current_page
                )
        }
        callBookList?.enqueue(object : Callback<APIInterface.Model.GetIssuedBookListResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetIssuedBookListResult?>,
                response: Response<APIInterface.Model.GetIssuedBookListResult?>
            ) {
                // Page 1 is checked before current_page is replaced from the response, so the
                // spinner is hidden for the same request that turned it on.
                if(current_page == 1)
                {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful()) {
                    bookIssue =
                        response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    // The page number reported by the server replaces the local counter, so the
                    // next loadMoreItems continues from that value.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // With page_count 10 on page 2 of 5, a response of 10 items keeps the
                    // adapter's loading row on. A response of 7 items marks the last page.
                    // Reaching last_page marks the last page whatever the size.
                    if (current_page != last_page) {
                        if (bookIssue.size >= page_count) {
                            manageLibrarianNotReturnBookListAdapter?.hasLoading = true
                        }
                        else {
                            isLastPage = true
                            manageLibrarianNotReturnBookListAdapter?.hasLoading = false
                        }
                    } else {
                        isLastPage = true
                        manageLibrarianNotReturnBookListAdapter?.hasLoading = false
                    }
                    // hasLoading is set before the items are added, so the new rows and the
                    // loading row are drawn together.
                    manageLibrarianNotReturnBookListAdapter?.addData(
                        response.body()!!.data.data
                    )
                }
                else
                {
                    // An unsuccessful response ends paging and refreshes the item at position
                    // getItemCount(), so the loading row stops showing.
                    isLastPage = true
                    manageLibrarianNotReturnBookListAdapter?.hasLoading = false
                    if (manageLibrarianNotReturnBookListAdapter != null) {
                        manageLibrarianNotReturnBookListAdapter!!.notifyItemChanged(
                            manageLibrarianNotReturnBookListAdapter!!.getItemCount()
                        )
                    }
                }
            }

            // Unlike onResponse, this hides the spinner for any page. It rolls back the page
            // increase made in loadMoreItems and reports the network error in a toast.
            override fun onFailure(call: Call<APIInterface.Model.GetIssuedBookListResult?>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                isLoading = false; if (current_page > 1) current_page--
                Toasty.error(this@ManageLibrarianActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }
        })
    }


}
