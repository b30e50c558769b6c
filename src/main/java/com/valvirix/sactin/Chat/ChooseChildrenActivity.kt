/*
 * Shows a paged, searchable and filterable list of students loaded through Retrofit, and opens a
 * chat screen for the student that is tapped. getStudents is the only loader. Swipe-to-refresh,
 * the scroll listener, the search box and the filter dialog callbacks each reset or advance
 * current_page and the loading flags, then call it. Its callback appends each page to the adapter
 * and decides whether more pages remain. loaddata cancels the request held in api_call before
 * clearing, and a floating button runs DownloadTask to save each listed student's photo while
 * driving the progress bar.
 */
package com.valvirix.sactin.Chat

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import es.dmoral.toasty.Toasty
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.URL
import kotlinx.android.synthetic.main.activity_choosechildren.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the filter dialog's Listener so chosen class and division ids come back here and
 * trigger a reload.
 */
class ChooseChildrenActivity : AppCompatActivity(), AdvancedFiltersDialogFragment.Listener {

    private var studentList = ArrayList<StudentModel>()
    private lateinit var mAdapter: ChooseChildrenAdapter
    /**
     * isLoading and isLastPage are read by the scroll listener to decide whether another page may
     * be requested.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * page_count is the page size reported by the server; a page shorter than it marks the end of
     * the list.
     */
    var page_count: Int = 0
    var current_page: Int = 1
    var last_page: Int = 0
    /**
     * Both filters start empty and are sent with every request exactly as they stand.
     */
    var mClassId: String = ""
    var mDivisionId: String = ""

    lateinit var filterDilog : AdvancedFiltersDialogFragment
    var mSearchQuery: String = ""
    /**
     * Holds the latest request so loaddata can cancel it before starting a new query.
     */
    var api_call: Call<APIInterface.Model.GetStudentsResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choosechildren)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        // Paging state is reset before reloading; without clearData, page 1 would be appended
        // under the rows already shown.
        swipeRefreshLayout.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getStudents()
            }
        })
        setUpRecyclerView()
        getStudents()
        filterDilog= AdvancedFiltersDialogFragment.newInstance()
        fabdownload.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the adapter's current list, so only students from pages loaded so far are
                // downloaded.
                DownloadTask().execute(mAdapter.list)
            }

        })

    }

    private fun setUpRecyclerView() {
        val onListClickListener = object : OnListClickListener{
            override fun onListClick(item: StudentModel) {
                val intent = Intent(this@ChooseChildrenActivity, ChatsActivty::class.java)
                intent.putExtra("parent", item as Serializable)
                startActivity(intent)
                // Finishing here means Back from the chat does not return to this picker.
                finish()
            }
        }
        mAdapter = ChooseChildrenAdapter(onListClickListener)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.hasFixedSize()

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            override fun isLastPage(): Boolean = this@ChooseChildrenActivity.isLastPage

            override fun isLoading(): Boolean = this@ChooseChildrenActivity.isLoading

            override fun loadMoreItems() {
                // The flag is set before the page is advanced, so further scrolling does not start
                // a second request while this one runs.
                this@ChooseChildrenActivity.isLoading = true
                this@ChooseChildrenActivity.current_page++

                this@ChooseChildrenActivity.getStudents()
            }
        }
        )
    }

    private fun getStudents() {

        isLoading = true
        // The pull-to-refresh spinner is shown only for the first page; later pages rely on the
        // adapter's loading row.
        if (this.current_page == 1) swipeRefreshLayout.isRefreshing = true

        val apiService = APIClient.instance!!.getClient(this)!!.create(APIInterface::class.java)
        val call = apiService.getStudentList(this.current_page, mSearchQuery, mClassId, mDivisionId)
        api_call = call

        call.enqueue(object: Callback<APIInterface.Model.GetStudentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetStudentsResult>, response: Response<APIInterface.Model.GetStudentsResult>) {
                if (current_page == 1) swipeRefreshLayout.isRefreshing = false

                isLoading = false
                if (response.isSuccessful && response.body()!!.success) {
                    studentList = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    // current_page is overwritten with the server's value, so the server's
                    // numbering wins over the local increment.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page

                    // Example: with page_count 20, a page of 12 students ends paging; page 3 with
                    // last_page 3 ends it too, even when that page is full.
                    if (current_page == last_page || studentList.size < page_count) {
                        isLastPage = true
                        mAdapter.setHasLoading(false)
                    } else {
                        //not the last page
                        if (current_page != 1) mAdapter.setHasLoading(true)

                    }
                    mAdapter.addData(studentList)
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.GetStudentsResult>, t: Throwable) {
                // A request cancelled by loaddata returns here without a toast and without rolling
                // back the page.
                if (call.isCanceled()) return
                if (current_page == 1) swipeRefreshLayout.isRefreshing = false
                isLoading = false
                // Rolls back so the next scroll retries the same page; for example, a failed page
                // 3 leaves current_page at 2, and loadMoreItems raises it to 3 again.
                if (current_page > 1) current_page -= 1
                Toasty.error(this@ChooseChildrenActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu!!.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = "Search Student"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    mSearchQuery = query
                    loaddata()
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null) {
                    // One- or two-character queries are ignored. An empty string passes, so
                    // clearing the box reloads the list without a search term.
                    if (newText.length <= 2 && newText.length != 0) {
                        return false
                    } else {
                        // The same text twice does not start another load.
                        if (mSearchQuery.equals(newText)) {
                            return false
                        } else {
                            mSearchQuery = newText
                            loaddata()
                            return true
                        }
                    }
                }

                return false
            }
        });
        return true
    }

    /**
     * Cancel first, then clear, so a response to the old query is not added to the new list.
     */
    fun loaddata() {
        api_call?.cancel()
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        mAdapter.setHasLoading(false)

        getStudents()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.action_filter) {
            // Falls through to super rather than returning true after showing the dialog.
            filterDilog.show(supportFragmentManager, "dialog")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClassIdChoosed(classId: Int) {
        mClassId=classId.toString()
        // Changing the class clears the division, so a division picked under the previous class is
        // not sent with the new one.
        mDivisionId=""
        loaddata()
    }

    override fun onDivisionIdChoosed(divisionId: Int) {
        mDivisionId=divisionId.toString()
        loaddata()
    }

    /**
     * Lets the adapter report a tapped student back to the activity without holding a reference to
     * it.
     */
    interface OnListClickListener{
        fun onListClick(item: StudentModel)
    }

    /*
    * Downloads the photo of each student in the list into the app's external files directory,
    * grouped by class and division, and reports progress on the progress bar.
    * */
     inner class DownloadTask: AsyncTask<ArrayList<StudentModel>, String, String>() {
        /**
         * 8 KiB buffer, used both for the buffered stream and for each read.
         */
        val BUFFER_SIZE = 1024 * 8
        override fun doInBackground(vararg student: ArrayList<StudentModel>): String? {
            val size = student[0].size
            val studentList = student[0]
            val imagesDir = File(getExternalFilesDir(null), SMSUtils.FILE_DIRECTORY_NAME + File.separator + "Images")
            for ((iters,studs) in studentList.withIndex()){
                val filename = "${studs.student_name}_${studs.admission_no}.jpg"
                // The folder name joins class name and division name with no separator between
                // them.
                val file = File(imagesDir, "" + studs.class_name + studs.division_name)
                val outputFile = File(file, filename)
                // Student fields go into the path, so any file whose resolved location falls
                // outside imagesDir is logged and skipped.
                if (!isInside(imagesDir, file) || !isInside(imagesDir, outputFile)) {
                    Log.d(SMSUtils.FILE_DIRECTORY_NAME, "Skipping image with invalid path: " + outputFile.path)
                    continue
                }
                try {
                val url =  URL(APIClient.BASE_URL+studs.photo)
                val connection = url.openConnection()
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                connection.connect()
                connection.contentLength
                val input = BufferedInputStream(url.openStream(), BUFFER_SIZE)
                // The class folder is created on demand; if that fails, the whole task stops and
                // later students are not downloaded.
                if (file.exists() || file.mkdirs()) {
                    val output = FileOutputStream(outputFile)
                    val data = ByteArray(BUFFER_SIZE)
                    var count: Int
                    do {
                        count = input.read(data)
                        if (count != -1) {
                            output.write(data, 0, count)
                        }
                    } while (count != -1)
                    output.flush()
                    // Integer division over the zero-based index: with 4 students the values are
                    // 0, 25, 50 and 75. An empty list never enters the loop, so size is never zero
                    // here.
                    val progress = (iters *100)/size
                    publishProgress(progress.toString())
                } else {
                    Log.d(SMSUtils.FILE_DIRECTORY_NAME, "Oops! Failed create " + SMSUtils.FILE_DIRECTORY_NAME + " directory");
                    return null
                }
                } catch (e: IOException) {
                    Log.d(SMSUtils.FILE_DIRECTORY_NAME, "Failed to download image: " + outputFile.path, e)
                }
            }
            return null
        }

        /**
         * canonicalPath resolves ".." and symbolic links. The separator is appended so a sibling
         * such as "Images2" does not pass as inside "Images".
         */
        private fun isInside(base: File, target: File): Boolean {
            val basePath = base.canonicalPath
            val targetPath = target.canonicalPath
            return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
        }

        override fun onProgressUpdate(vararg progress: String?) {
            super.onProgressUpdate(*progress)
            // Progress travels as the String progress type and is parsed back into the int the bar
            // needs.
            val prog = Integer.parseInt(progress[0]!!)
            progressBar.progress = prog
        }

        /**
         * Runs on the main thread before doInBackground, so the bar is reset and visible before
         * the first update.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            progressBar.max = 100
            progressBar.progress = 0
        }

        /**
         * Hides the bar once the task finishes, whether every file was saved or the task stopped
         * early.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            progressBar.visibility = View.GONE
        }
    }
}
