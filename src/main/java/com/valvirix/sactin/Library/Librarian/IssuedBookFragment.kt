/*
 * Shows a paged, searchable list of issued books fetched from the server, and can export the
 * loaded rows to a CSV report. onCreateView builds the view only once and caches it in bookView.
 * It wires up the toolbar, search, swipe refresh and FAB, then calls setUpRecyclerView before the
 * first getIssuedList. Refresh, search and scrolling all share current_page, search_query,
 * isLoading and isLastPage: refresh and search clear the adapter and restart at page 1, while
 * scrolling moves to the next page. getIssuedList cancels any pending request before sending a new
 * one, and ExportCSVTask writes the adapter's rows to external storage off the main thread.
 */
package com.valvirix.sactin.Library.Librarian

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IssuedBookFragment : Fragment() {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view with its listeners,
     * adapter and loaded rows intact.
     */
    var bookView : View? = null

    /**
     * The page to request next; onResponse overwrites it with the server's page, and onFailure
     * steps it back when a later page fails.
     */
    var current_page = 1;
    /**
     * Compared with the size of each returned page to decide whether more pages may follow.
     */
    var page_count = 0
    var last_page = 0;

    /**
     * Read by PaginationScrollListener, together with isLoading, to decide whether scrolling may
     * trigger loadMoreItems.
     */
    var isLastPage = false
    var isLoading = false

    var search_query = "";

    /**
     * The pending request, kept so getIssuedList can cancel it before starting another.
     */
    var call: Call<APIInterface.Model.GetIssuedResult>? = null

    /**
     * Holds only the most recent page from the server; the adapter accumulates rows across pages.
     */
    var issuedList = arrayListOf<BookIssueModel>()

    var issuedBookAdapter: IssuedBookAdapter? = null;
    lateinit var swipeRefreshLayout : SwipeRefreshLayout
    lateinit var recyclerView : RecyclerView

    lateinit var toolBarLayout : Toolbar
    lateinit var fab : FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Setup runs only on the first call; a cached view skips all of it, including the initial
        // fetch.
        if (bookView == null) {

            bookView = inflater.inflate(R.layout.fragment_issued_boook, container, false)

            swipeRefreshLayout = bookView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
            recyclerView = bookView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)

            toolBarLayout = bookView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            toolBarLayout.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.onBackPressed()
                }
            })

            toolBarLayout.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if(item!!.getItemId() == R.id.action_qrcode){
                        findNavController().navigate(R.id.action_issuedBookFragment2_to_bookScannerFragment)
                    }

                    // Exports the adapter's list, so it covers every row loaded so far across
                    // pages; if the context or the list is null, the let yields null and execute
                    // is never called.
                    if(item!!.getItemId() == R.id.action_excel){
                        context?.let { ctx ->
                            issuedBookAdapter?.list?.let { ExportCSVTask(ctx, "Issuedbooks", it) }
                        }?.execute()
                    }
                    return true;
                }
            })

            fab = bookView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.fab)

            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

            swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    // Pull-to-refresh drops the shown rows and reloads from page 1 with the
                    // current search_query.
                    issuedBookAdapter?.clearData()
                    isLastPage = false
                    isLoading = false;
                    current_page = 1;
                    getIssuedList()
                }
            })

            // Resets the paging state and runs the first fetch; setUpRecyclerView must come first
            // because the response adds to issuedBookAdapter.
            isLastPage = false
            isLoading = false;
            current_page = 1;
            setUpRecyclerView()
            getIssuedList()

            val searchItem = toolBarLayout.menu.findItem(R.id.action_search)
            val searchView = searchItem.actionView as SearchView

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if(query != null){

                        // Submitting a query replaces search_query and restarts paging at page 1,
                        // so rows from the old query are discarded.
                        issuedBookAdapter?.clearData()
                        search_query = query

                        isLastPage = false
                        isLoading = false;
                        current_page = 1;
                        getIssuedList()

                    }

                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {

                    // Every non-null text change, including clearing the field, reloads from page
                    // 1. Returning false leaves the SearchView's default handling in place.
                    if(newText != null){

                        if(newText!!.length > 0 || newText!!.length == 0){
                            issuedBookAdapter?.clearData()
                            search_query = newText

                            isLastPage = false
                            isLoading = false;
                            current_page = 1;
                            getIssuedList()
                        }
                    }

                    return false
                }

            })

            fab.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    findNavController().navigate(R.id.action_issuedBookFragment2_to_librarianBookSearchFragment2)
                }
            })

        }

        return bookView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_qrcode_book,menu)
    }

    fun setUpRecyclerView(){
        var layoutManager : LinearLayoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        recyclerView.layoutManager = layoutManager
        issuedBookAdapter = IssuedBookAdapter(object  : IssuedBookAdapter.OnListClickListener{
            override fun onlistclicked(item: BookIssueModel) {

                var bundle = Bundle()

                bundle.putSerializable("book", item)
                findNavController().navigate(R.id.action_issuedBookFragment2_to_issuedBookDetailFragment2, bundle)
            }
        })

        recyclerView.adapter  = issuedBookAdapter

        // loadMoreItems sets isLoading before moving to the next page, so the listener does not
        // fire again until that page's response or failure clears the flag.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager){
            override fun isLastPage(): Boolean {
                return isLastPage;
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                isLoading = true;
                current_page++
                getIssuedList()

            }
        })
    }

    fun getIssuedList(){

        // Cancelling the previous request makes its onFailure see isCanceled, so that stale
        // request does not reset isLoading or current_page.
        if (call != null){
            call!!.cancel()
        }

        isLoading = true

        // The spinner is used only for the first page; later pages rely on the adapter's
        // hasLoading footer.
        if(current_page == 1)
            swipeRefreshLayout.isRefreshing = true

        // Becomes null when the fragment has no activity; the enqueue below is then skipped and
        // isLoading stays true.
        call = this.activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
        }?.getIssuedList(current_page,search_query)

        call?.enqueue(object : Callback<APIInterface.Model.GetIssuedResult>{
            override fun onResponse(call: Call<APIInterface.Model.GetIssuedResult>, response: Response<APIInterface.Model.GetIssuedResult>) {

                if(current_page == 1)
                    swipeRefreshLayout.isRefreshing = false

                isLoading = false;
                if(response.isSuccessful){
                    // The server's paging values replace the local ones. Example: page_count 10,
                    // 10 rows on page 2 of 5 keeps paging with a footer; 7 rows, or page 5 of 5,
                    // marks the last page.
                    issuedList = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page

                    if(current_page!=(last_page) && issuedList.size >= page_count){
                        issuedBookAdapter?.hasLoading = true
                    }else{
                        isLastPage = true;
                        issuedBookAdapter?.hasLoading = false
                    }

                    issuedBookAdapter?.addData(response.body()!!.data.data)

                }else {
                    // On an unsuccessful HTTP status, paging stops and the footer row at itemCount
                    // is refreshed to hide it.
                    isLastPage = true;
                    issuedBookAdapter?.hasLoading = false
                    issuedBookAdapter?.notifyItemChanged(issuedBookAdapter!!.itemCount)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetIssuedResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                // On a real failure, the page is stepped back so the next scroll retries it.
                // Example: page 3 fails, current_page returns to 2, and loadMoreItems asks for 3
                // again.
                if (!call.isCanceled) { isLoading = false; if (current_page > 1) current_page-- }
                call.cancel()
            }

        })
    }

    /**
     * Runs the export on a background thread with a progress dialog; doInBackground returns an
     * error text, which onPostExecute checks.
     */
    class ExportCSVTask(private val context : Context, book : String, private var results: ArrayList<BookIssueModel>)
        : AsyncTask<String, String, String>() {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private val dialog = ProgressDialog(context)
        /**
         * Set in doInBackground and read later by the Open button, so it only holds a value after
         * a run reaches the file-naming step.
         */
        lateinit var file : File;

        override fun onPreExecute() {
            dialog.setMessage("Exporting database...")
            dialog.show()

        }

        override fun doInBackground(vararg params: String?): String {
            // Reports go in a folder named after the app under the external storage root; mkdirs
            // creates any missing parent folders.
            val exportDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) +"/Reports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            // Pick the first report file name that is not taken yet
            file = File(exportDir, "Library_report.csv".replace(" ","_"))
            // Example: if Library_report.csv and Library_report__1.csv exist, the loop stops at
            // Library_report__2.csv, so earlier reports are never overwritten.
            var count = 0;
            while (file.exists()){
                count++;
                file = File(exportDir, "Library_report__$count.csv".replace(" ","_"))
            }

            try {
                val writer = BufferedWriter(FileWriter(file.absoluteFile))
                // The header has seven columns, and each row below writes the same seven fields,
                // each wrapped in double quotes.
                writer.write("Book Title, Student Name, Class, Issue Date, Acc No, Return Date, Returned \n")

                for (model in results){
                    // int_is_returned of 1 gives "Returned" in the last column; any other value
                    // gives "Not Returned". The return date column is written in both cases.
                    if(model.int_is_returned == 1){

                        val line = "\"" + model.vchr_book_title.toString() + "\",\"" + model.vchr_student_name.toString()
                            .toString() + "\",\"" + model.vchr_class_name.toString() +  "\",\"" +
                                model.date_book_issue_date.toString() +  "\",\"" + model.vchr_book_acc_no.toString() +
                                "\",\"" + model.date_book_return_date.toString() + "\",\"Returned\"" + "\n"

                        writer.write(line)

                        Log.d("data",line)

                    }else{
                        writer.write("\"" + (model.vchr_book_title.toString()) + "\",\"" + model.vchr_student_name.toString()
                            .toString() + "\",\"" + model.vchr_class_name.toString() +  "\",\"" +
                                model.date_book_issue_date.toString() +  "\",\"" + model.vchr_book_acc_no.toString() + "\",\"" +
                                model.date_book_return_date.toString() + "\",\"Not Returned\"" + "\n")
                    }

                }

                writer.close()

            } catch (e: IOException) {
                Log.e("MainActivity", e.message, e)
                // On an IOException, the exception text is returned so onPostExecute takes the
                // failure branch; a run with no exception returns a zero-length string.
                return e.toString()
            }

            return ""
        }


        override fun onPostExecute(error: String) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }

            // A zero-length result means the file was written, so the dialog offers to open it;
            // otherwise only a short toast appears.
            if(error.length == 0){
                AlertDialog.Builder(context).setMessage("Export Successful !").setPositiveButton("Open",object :
                    DialogInterface.OnClickListener{
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {

                        // FileProvider.getUriForFile throws IllegalArgumentException if the file
                        // is not under a path configured for this authority.
                        var uri  = FileProvider.getUriForFile(context, "com.valvirix.sactin.depaulnh.provider", file);

                        openAttachement(context, uri)

                    }

                }).show()
            }else{
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }

        }

        private fun openAttachement(context: Context, attachment: Uri) {
            val type: String? = SMSUtils.getMimeType(context, attachment);

            Log.d("uri",type + "   " + attachment.toString())

            try {
                // An ACTION_VIEW intent with a read grant lets the chosen app open the content
                // URI; any exception, such as no app able to handle it, shows a toast instead.
                val myIntent = Intent()
                myIntent.action = Intent.ACTION_VIEW
                myIntent.setDataAndType(attachment, type)
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(myIntent)
            } catch (e: Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            IssuedBookFragment().apply {
                // Creates the fragment with an empty arguments bundle; param1 and param2 are not
                // stored.
                arguments = Bundle().apply {
                }
            }
    }
}
