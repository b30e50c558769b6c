/*
 * Shows a paged, searchable list of students fetched from the API, and opens a details screen when
 * one is tapped. Typing, submitting, voice input, the filter dialog and pull-to-refresh all reset
 * the paging state and the adapter, then request page 1 through getStudentList. The scroll
 * listener asks for later pages by raising current_page. These paths share current_page,
 * isLoading, isLastPage and api_call, so a new query cancels the request in flight before starting
 * another.
 */
package com.valvirix.sactin.Student

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Chat.AdvancedFiltersDialogFragment
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_student_search.*

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentSearchActivity : AppCompatActivity(), AdvancedFiltersDialogFragment.Listener,
    RecognitionListener {
    /**
     * Created once in onCreate and shown again each time the filter menu item is picked; its
     * choices come back through onClassIdChoosed and onDivisionIdChoosed.
     */
    lateinit var filterDilog: AdvancedFiltersDialogFragment

    /**
     * Matched in onActivityResult to recognise the speech recognizer's reply.
     */
    private val REQ_CODE_SPEECH_INPUT = 123
    private lateinit var mAdapter: StudentSearchAdapter
    /**
     * The most recent request, kept so a new search or refresh can cancel it before its response
     * is added to the cleared adapter.
     */
    var api_call: Call<APIInterface.Model.GetStudentsResult>? = null

    /**
     * page_count, current_page and last_page are overwritten from each successful response;
     * current_page is also set to 1 before a fresh search and raised by the scroll listener.
     */
    var page_count: Int = 0
    var current_page: Int = 1
    var last_page: Int = 0
    /**
     * Read by the pagination listener through its overrides to decide whether another page may be
     * requested.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false

    /**
     * Holds only the latest page received, not the whole list; the adapter accumulates the rows.
     */
    private var studentList: ArrayList<StudentModel> = ArrayList<StudentModel>()

    /**
     * The search text and filter ids are sent with every page request, as empty strings until set.
     */
    var mSearchQuery = ""
    var mClassId = ""
    var mDivisionId = ""

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_search)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        // Same reset as loaddata, except that the adapter's loading footer is not switched off
        // here.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    api_call?.cancel()
                    mAdapter.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getStudentList()
                }
            })

        setUpRecyclerView()
        getStudentList()

        filterDilog = AdvancedFiltersDialogFragment.newInstance()

        // The voice button stays wired up even when recognition is unavailable; the toast only
        // warns.
        if (!SpeechRecognizer.isRecognitionAvailable(this))
            Toast.makeText(this, "Voice Search Not Possible", Toast.LENGTH_LONG).show()

        fabVoiceSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                askSpeechInput();
            }
        })
    }

    /**
     * Uses the free-form model in the device locale; the reply arrives in onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private fun askSpeechInput() {
        val target = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        target.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        target.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
        target.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi speak something");

        startActivityForResult(target, REQ_CODE_SPEECH_INPUT)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        when (requestCode) {
            REQ_CODE_SPEECH_INPUT -> {
                if (resultCode == RESULT_OK) {
                    var result: ArrayList<String>? = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    Log.d("TAG-R", result?.toString())
                    // The first entry of the recognizer's result list becomes the search query,
                    // and loaddata then reloads from page 1.
                    mSearchQuery = result?.get(0).toString()
                    Log.d("TagR",mSearchQuery)
                    loaddata();
                }
            }
        }
    }

    private fun setUpRecyclerView() {
        val onListClickListener = object : OnListClickListener {
            override fun onListClick(item: StudentModel) {
                val intent = Intent(this@StudentSearchActivity, StudentDetailsActivity::class.java)
                // The model travels as an intent extra, so StudentModel must be Parcelable or
                // Serializable for this overload to compile.
                intent.putExtra("student", item)
                startActivity(intent)
            }
        }

        mAdapter = StudentSearchAdapter(onListClickListener)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@StudentSearchActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@StudentSearchActivity.isLoading
            }

            // Setting isLoading before raising the page number marks a request as in flight while
            // the next page is fetched.
            override fun loadMoreItems() {
                this@StudentSearchActivity.isLoading = true
                current_page += 1
                getStudentList()
            }
        })
    }

    /**
     * Requests current_page with the current query and filters, then appends the returned rows to
     * the adapter and updates the paging fields from the response.
     */
    private fun getStudentList() {
        isLoading = true
        // Only the first page shows the pull-to-refresh spinner and hides the no-data label; later
        // pages rely on the adapter's loading footer.
        if (current_page == 1) {
            swipeRefreshLayout!!.isRefreshing = true
            textViewNoData.visibility = View.GONE
        }
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api_call =
            apiService.getStudentList(current_page, mSearchQuery, mClassId, mDivisionId)
        api_call?.enqueue(object : Callback<APIInterface.Model.GetStudentsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetStudentsResult>,
                response: Response<APIInterface.Model.GetStudentsResult>
            ) {
                if (current_page == 1)
                    swipeRefreshLayout.isRefreshing = false

                isLoading = false
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        studentList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // More pages remain only if this is not the last page and a full page came
                        // back. With current_page 2, last_page 5, page_count 10 and 10 rows, the
                        // footer is shown; with current_page 5 of 5, or 7 rows against a
                        // page_count of 10, paging stops. On page 1 the footer is not turned on
                        // even when more pages exist.
                        if (current_page != last_page && studentList.size >= page_count) {
                            if (current_page != 1)
                                mAdapter.setHasLoading(true)
                        } else {
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        }
                        mAdapter.addData(studentList)
                    }
                } else {
                    // An unsuccessful HTTP status ends paging and shows the no-data label.
                    isLastPage = true
                    mAdapter.setHasLoading(false)
                    textViewNoData.visibility = View.VISIBLE;
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetStudentsResult>, t: Throwable) {
                if (current_page == 1)
                    swipeRefreshLayout.isRefreshing = false

                isLoading = false
                // Cancellation is expected whenever a new search or refresh replaces the call, so
                // it is logged rather than shown to the user.
                if (call.isCanceled) {
                    Log.e("Call", "request was cancelled")
                } else {
                    Toasty.error(this@StudentSearchActivity,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
                call.cancel()
            }
        })
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenu = menu!!.findItem(R.id.action_search)
        val searchView = searchMenu.actionView as androidx.appcompat.widget.SearchView
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView.setSearchableInfo(searchableInfo)
        searchView.queryHint = "Search Student"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submitted query is used even if it is shorter than three characters, unlike typed
            // text.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    mSearchQuery = query
                    loaddata()
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typed text triggers a search only when it has more than two characters or is
                // cleared, and differs from the current query. For example "ab" is ignored, "abc"
                // searches, and clearing the box reloads with an empty query.
                if (newText != null && (newText.length > 2 || newText.length == 0) && mSearchQuery != newText) {
                    api_call?.cancel()
                    mSearchQuery = newText
                    loaddata()
                    return true
                }
                return false
            }
        })
        return true
    }

    /**
     * Cancels the pending call, empties the adapter, resets the paging flags and footer, then
     * fetches page 1. Every change of query or filter goes through here.
     */
    fun loaddata() {
        api_call?.cancel()
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        mAdapter.setHasLoading(false)
        getStudentList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        // Opens the filter dialog, then still lets the superclass handle the item.
        if (item.itemId == R.id.action_filter)
            filterDilog.show(supportFragmentManager, "dialog")

        return super.onOptionsItemSelected(item)

    }


    override fun onClassIdChoosed(classId: Int) {
        // The id is stored as text because getStudentList passes the filters as strings; the list
        // reloads at once with the new filter.
        mClassId = classId.toString()
        loaddata()
    }

    override fun onDivisionIdChoosed(divisionId: Int) {
        mDivisionId = divisionId.toString()
        loaddata()
    }

    override fun onReadyForSpeech(params: Bundle?) {
        TODO("not implemented")
    }

    override fun onRmsChanged(rmsdB: Float) {
        TODO("not implemented")
    }

    override fun onBufferReceived(buffer: ByteArray?) {
        TODO("not implemented")
    }

    override fun onPartialResults(partialResults: Bundle?) {
        TODO("not implemented")
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        TODO("not implemented")
    }

    override fun onBeginningOfSpeech() {
        TODO("not implemented")
    }

    override fun onEndOfSpeech() {
        TODO("not implemented")
    }

    override fun onError(error: Int) {
        TODO("not implemented")
    }

    override fun onResults(results: Bundle?) {
        Log.d("hello", "onReadyForSpeech")

        val matches: ArrayList<String>? =
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Toast.makeText(this, matches.toString(), Toast.LENGTH_SHORT).show()

    }

}
