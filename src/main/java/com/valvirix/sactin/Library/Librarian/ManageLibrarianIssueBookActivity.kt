/*
 * Lets a librarian build a list of books for one library member and issue them with an issue date
 * and a return date. The member arrives as a serialized "student" extra. A book joins addedBooks
 * in one of two ways: the librarian taps a search suggestion, or the scanner screen returns one.
 * Either way the lower list is refreshed and the tick button is shown. Search text drives paged
 * suggestion requests, and the query listener, the scroll listener and the response callback all
 * share current_page, isLastPage and isLoading. The tick button checks the return date and asks
 * for confirmation, then posts the book ids as a JSON array and finishes with RESULT_OK on
 * success.
 */
package com.valvirix.sactin.Library.Librarian

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import es.dmoral.toasty.Toasty

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLibrarianIssueBookActivity : AppCompatActivity() {

    lateinit var progressBar: ProgressBar
    lateinit var toolbarBook: androidx.appcompat.widget.Toolbar
    lateinit var imageViewStudent: ImageView
    lateinit var textViewName: TextView
    lateinit var imageViewCodeScanner: ImageView
    lateinit var fabTick:FloatingActionButton
    /**
     * Filled from the intent in onCreate, and later supplies member_id and vchr_member_type to the
     * issue request, so nothing may read it before onCreate runs.
     */
    lateinit var studentdetails: LibraryMemberModel
    lateinit var recyclerViewSuggestionBooks: RecyclerView
    lateinit var searchView: SearchView
    lateinit var recyclerViewAddBook:RecyclerView
    /**
     * Holds only the page returned by the latest suggestion response; the suggestion adapter keeps
     * the accumulated rows through addData.
     */
    var book = ArrayList<LibraryBookModel>()
    /**
     * Passed to LibrarianAddBookManageAdapter in initBooksRecyclerView, so adding here and then
     * calling notifyDataSetChanged is what makes a new row appear; its size also decides whether
     * the tick button shows after a swipe.
     */
    var addedBooks = ArrayList<LibraryBookModel>()
    var search_query = ""
    /**
     * One-based page number for the suggestion request; each successful response overwrites it
     * with the page number the server reports.
     */
    var current_page = 1
    var last_page = 0
    var page_count = 0
    /**
     * Read by the pagination scroll listener; once true, scrolling to the end requests no further
     * pages until a new query resets it.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * Kept so that a new search can cancel the request still in flight, which stops an older
     * query's page from being appended after a newer one.
     */
    var call: Call<APIInterface.Model.GetLibrarianBookListResult>? = null
    var bookListManageAdapter: LibrarianBookListManageAdapter? = null
    var addBookManageAdapter: LibrarianAddBookManageAdapter? =null
    lateinit var editTextIssueDate:EditText
    lateinit var editTextReturnDate:EditText
    var mAlertDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Today's date as Calendar gives it, with a zero-based month; used only as the date each
     * picker opens on.
     */
    var day = 0
    var month: Int = 0
    var year: Int = 0
    /**
     * Last date picked in either picker, with the month already one-based; both listeners write
     * these same fields.
     */
    var myDay = 0
    var myYear = 0
    var myMonth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_librarian_issue_book)
        progressBar = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        toolbarBook = findViewById(R.id.toolbarBook)
        toolbarBook.setNavigationOnClickListener {
            onBackPressed()
        }
         imageViewStudent= findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewStudent)
        textViewName = findViewById(com.valvirix.sactin.depaulnh.R.id.textViewName)
        imageViewCodeScanner = findViewById(R.id.imageViewCodeScanner)
        // The scanner's answer comes back in onActivityResult under request code 3.
        imageViewCodeScanner.setOnClickListener {
            val intent = Intent(applicationContext, ManageLibrarianBookScannerActivity::class.java)
            startActivityForResult(intent, 3)
        }
        editTextIssueDate=findViewById(R.id.editTextIssueDate)
        editTextReturnDate=findViewById(R.id.editTextReturnDate)
        fabTick=findViewById(R.id.fabTick)
        // Only the return date is checked, because the issue date is always prefilled below.
        fabTick.setOnClickListener {
            val text=editTextReturnDate.text.toString()
            if(text.trim().isEmpty()){
                editTextReturnDate.error=""
                Toast.makeText(applicationContext,"enter date",Toast.LENGTH_SHORT).show()
            }else{
                showInfoDialog()
            }
        }
        val c = Calendar.getInstance()
        day = c[Calendar.DAY_OF_MONTH]
        month = c[Calendar.MONTH]
        year = c[Calendar.YEAR]
        // Shown as day-month-year with Calendar's zero-based month shifted up, so a Calendar.MONTH
        // of 2 is shown as 3.
        editTextIssueDate.setText("${day}" + "-" + "${month + 1}" + "-" + "${year}")
        editTextIssueDate.setOnClickListener {
            DatePickerDialog(
                this@ManageLibrarianIssueBookActivity,
                issueDateListener,
                year,
                month,
                day
            ).show()
        }
        // Reads the calendar again at click time, so the return picker opens on today's date too.
        editTextReturnDate.setOnClickListener{
            val c = Calendar.getInstance()
            day = c[Calendar.DAY_OF_MONTH]
            month = c[Calendar.MONTH]
            year = c[Calendar.YEAR]
            DatePickerDialog(
                this@ManageLibrarianIssueBookActivity,
                returnDateListener,
                year,
                month,
                day
            ).show()
        }
        recyclerViewSuggestionBooks=findViewById(R.id.recyclerViewSuggestionBooks)
        recyclerViewAddBook=findViewById(R.id.recyclerViewAddBook)
        searchView = findViewById(R.id.searchView)
        // The launching screen must put a LibraryMemberModel under "student"; if it is missing,
        // this cast throws.
        studentdetails= intent.getSerializableExtra("student") as LibraryMemberModel
        textViewName.text=studentdetails.vchr_student_name
        // The photo path from the member is appended to the API base URL; the empty profile image
        // shows until the photo loads or if it fails.
        Glide.with(this)
            .load(APIClient.BASE_URL + studentdetails.student_photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(imageViewStudent)
        isLastPage = false
        isLoading = false
        current_page = 1
        // Both adapters exist before the query listener is registered, so the first text change
        // already has a suggestion adapter to clear.
        setUpRecyclerView()
        initBooksRecyclerView()
        searchView!!.requestFocus()
        // Submit and change both clear the suggestions and reload page 1, but only
        // onQueryTextChange stores the text in search_query, so a submit requests the text that
        // the last change recorded.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The scanner icon shows only while the box is empty.
                if (query == null || query.length == 0) {
                    imageViewCodeScanner.visibility = View.VISIBLE
                } else {
                    imageViewCodeScanner.visibility = View.GONE
                }
                if (query != null) {
                    bookListManageAdapter?.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getLibrarianBookList()
                } else {
                    isLastPage = true
                    search_query=""
                    current_page = 0
                    bookListManageAdapter?.clearData()
                    recyclerViewSuggestionBooks?.visibility = View.GONE

                    imageViewCodeScanner.visibility = View.VISIBLE
                }
                // Returning true marks the submit as handled, so SearchView runs no default search
                // action.
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                if (query == null || query.length == 0) {
                    imageViewCodeScanner.visibility = View.VISIBLE
                } else {
                    imageViewCodeScanner.visibility = View.GONE
                }
                // An empty string is not null, so clearing the box still sends a page-1 request
                // with an empty search_query.
                if (query != null) {
                    bookListManageAdapter?.clearData()
                    search_query = query
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getLibrarianBookList()
                } else {
                    isLastPage = true
                    current_page = 0
                    search_query=""
                    bookListManageAdapter?.clearData()
                    recyclerViewSuggestionBooks?.visibility = View.GONE
                }
                return false
            }
        })
    }
    /**
     * DatePickerDialog reports a zero-based month, so one is added before display; for example
     * month 0 with day 9 gives "9-1-" followed by the year.
     */
    var issueDateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        editTextIssueDate.setText("${myDay}" + "-" + "${myMonth}" + "-" + "${myYear}")
    }
    private var returnDateListener =
        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            myDay = dayOfMonth
            myYear = year
            myMonth = month + 1
            editTextReturnDate.setText("${myDay}" + "-" + "${myMonth}" + "-" + "${myYear}")
        }
    /**
     * Only RESULT_OK with request code 3 is handled; other results are ignored, and a book that is
     * already listed is added again as a separate row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK){
            // Request code 3: book picked by the scanner screen
            if (requestCode==3){
                // A missing intent or "book" extra makes this cast throw.
                val  manageBook=data?.getSerializableExtra("book")as LibraryBookModel
                Log.d("data",manageBook.toString())
                addedBooks.add(manageBook)
                fabTick.visibility=View.VISIBLE
                    addBookManageAdapter?.notifyDataSetChanged()

            }
        }
    }

    /**
     * "Yes" starts the issue request but leaves the dialog open; if the request succeeds, the
     * activity finishes, and if it fails, the dialog stays up so the user can try again or cancel.
     */
    fun showInfoDialog(){
        val alertLayout = LayoutInflater.from(applicationContext).inflate(R.layout.issuebookcustomview, null)
        mAlertDialog = AlertDialog.Builder(this@ManageLibrarianIssueBookActivity)
            .setView(alertLayout).create()
        mAlertDialog!!.show()
        val ll_yes = alertLayout.findViewById<LinearLayout>(R.id.ll_yes)
        val ll_no = alertLayout.findViewById<LinearLayout>(R.id.ll_cancel)
        ll_no.setOnClickListener{
            mAlertDialog!!.dismiss()
        }
        ll_yes.setOnClickListener{
            manageBookIssue()
        }
    }

    /**
     * Book ids are sent as a JSON array of strings, so ids 12 and 40 become ["12","40"]. The dates
     * are sent exactly as shown in the fields, in day-month-year form.
     */
    fun manageBookIssue(){
        val bookid=ArrayList<String>()
        for (addedBook in addedBooks){
            bookid.add(addedBook.id.toString())
        }
        val gson =Gson()
        val bookIdsJson=gson.toJson(bookid)
        val returndate = editTextReturnDate.text.toString().trim()
        val issuedate = editTextIssueDate.text.toString().trim()
        progressBar.visibility=View.VISIBLE
        val call=
            this.applicationContext?.let {
                APIClient
                    .instance!!
                    .getClient(it)!!
                    .create(APIInterface::class.java)!!
                    .manageBookIssue(returndate,issuedate,bookIdsJson,0,studentdetails.member_id,studentdetails.vchr_member_type)
            }
        call?.enqueue(object : Callback<APIInterface.Model.ManageBookIssueResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ManageBookIssueResult>,
                response: Response<APIInterface.Model.ManageBookIssueResult>
            ) {
                progressBar.visibility=View.GONE
                // On success the server message is shown and an empty result intent with RESULT_OK
                // goes back to the caller; an unsuccessful response only hides the progress bar,
                // and the screen stays open.
                if (response.isSuccessful) {
                    val message = response.body()!!.message
                    Toast.makeText(this@ManageLibrarianIssueBookActivity.applicationContext, message, Toast.LENGTH_SHORT).show()
                    val result = Intent()
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }

            }

            override fun onFailure(
                call: Call<APIInterface.Model.ManageBookIssueResult>,
                t: Throwable
            ) {
                progressBar.visibility=View.GONE
                Log.d("data",t.message.toString() )
                Toasty.error(this@ManageLibrarianIssueBookActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }

        })


    }
    /**
     * Builds the list of chosen books over addedBooks. Tapping a row opens its detail screen, and
     * swiping a row removes it through the adapter.
     */
    fun initBooksRecyclerView() {
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        recyclerViewAddBook.layoutManager = layoutManager
        addBookManageAdapter = LibrarianAddBookManageAdapter(addedBooks, object : LibrarianAddBookManageAdapter.OnListClickListener  {
            override fun onlistclicked(item: LibraryBookModel) {
                val intent = Intent(applicationContext,ManageLibrarianBookDetailActivity::class.java)
                intent.putExtra("book",item)
                startActivity(intent)
            }
        })
        recyclerViewAddBook.adapter = addBookManageAdapter
        val swipeHandler = object : SwipeToDeleteCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = recyclerViewAddBook.adapter as LibrarianAddBookManageAdapter?
                adapter!!.removeAt(viewHolder.adapterPosition)
                // Hides the tick once no book is left, so this path never offers to submit an
                // empty list.
                if(addedBooks.size==0){
                    fabTick.visibility=View.GONE
                }else{
                    fabTick.visibility=View.VISIBLE
                }

            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerViewAddBook)
    }
    /**
     * Builds the suggestion list. Tapping a suggestion adds it to addedBooks and hides the
     * suggestions until the next successful response shows them again.
     */
    fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        recyclerViewSuggestionBooks.layoutManager = layoutManager
        bookListManageAdapter = LibrarianBookListManageAdapter(object : LibrarianBookListManageAdapter.OnListClickListener  {
            override fun onlistclicked(item: LibraryBookModel) {
                recyclerViewSuggestionBooks.visibility=View.GONE
                addedBooks.add(item)
                fabTick.visibility=View.VISIBLE
                addBookManageAdapter?.notifyDataSetChanged()
            }
        })
        recyclerViewSuggestionBooks.adapter = bookListManageAdapter
        // The listener calls loadMoreItems only while isLastPage and isLoading are both false.
        recyclerViewSuggestionBooks.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }
            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // Set before the request starts so that further scroll events cannot ask for the
                // same next page twice.
                isLoading = true
                current_page += 1
                getLibrarianBookList()
            }
        })
    }

    /**
     * Cancelling the previous call sends it to onFailure with isCanceled true, where the error
     * toast is skipped.
     */
    fun getLibrarianBookList() {
        if (call != null)
            call!!.cancel()
        isLoading = true
        call =
            this.applicationContext?.let {
                APIClient
                    .instance!!
                    .getClient(it)!!
                    .create(APIInterface::class.java)
                    .getLibrarianBookList(current_page,search_query!!)
            }

        call?.enqueue(object : Callback<APIInterface.Model.GetLibrarianBookListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetLibrarianBookListResult>,
                response: Response<APIInterface.Model.GetLibrarianBookListResult>
            ) {
                // Cleared on every response, whether or not it succeeded, so scrolling can trigger
                // the next page again.
                isLoading = false
                if (response.isSuccessful) {
                    fabTick.visibility=if (addedBooks.isEmpty()) View.GONE else View.VISIBLE
                    recyclerViewSuggestionBooks.visibility=View.VISIBLE
                      book = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // Paging continues only when this is not the last page and the page came back
                    // with at least page_count books; for example, with page_count 10, page 2 of 5
                    // and 10 books, the loading row stays, while 7 books would end paging.
                    if (current_page != last_page && book.size >= page_count) {
                        bookListManageAdapter?.hasLoading = true
                    } else {
                        isLastPage = true
                        bookListManageAdapter?.hasLoading = false
                    }
                    // addData appends, so pages accumulate until a query change calls clearData.
                    bookListManageAdapter?.addData(response.body()!!.data.data)
                } else {
                    // A response that was not successful ends paging and removes the loading flag
                    // from the adapter.
                    isLastPage = true
                    bookListManageAdapter?.hasLoading = false
                    if (bookListManageAdapter != null)
                        bookListManageAdapter!!.notifyItemChanged(bookListManageAdapter!!.itemCount)
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetLibrarianBookListResult>,
                t: Throwable
            ) {
                // A request that was cancelled by a newer search ends up here too, so the toast is
                // shown only for real network failures.
                if (!call.isCanceled) {
                    Log.d("data", t.message.toString())
                    Toasty.error(
                        this@ManageLibrarianIssueBookActivity,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
                call.cancel()
            }

        })

    }


}
