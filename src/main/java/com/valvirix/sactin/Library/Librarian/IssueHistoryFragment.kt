/*
 * Shows the issue history for one library book. newInstance stores the book model in the
 * arguments, onCreateView inflates the layout and sets up a vertical list with dividers, and
 * onActivityCreated reads the book back and starts the request. getIssuedList asks the API
 * asynchronously for the book's issue records by its id. A successful response builds an adapter
 * and hands it the data, while a transport failure shows an error toast. Order matters:
 * recyclerView is assigned in onCreateView before the callback sets its adapter, and bookdetails
 * is read before getIssuedList uses its id.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IssueHistoryFragment : Fragment() {
    /**
     * Key under which newInstance stores the book and onActivityCreated reads it back, so both
     * sides must use this same string.
     */
    private val ARG_PARAM1 = "book_details"
    /**
     * lateinit, set in onActivityCreated; reading it before that throws.
     */
    lateinit var bookdetails: LibraryBookModel
    /**
     * Assigned in onCreateView; the response callback later sets its adapter, so it relies on the
     * view having been created first.
     */
    lateinit var recyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_issue_history, container, false)
        recyclerView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
            )
        )

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast uses as to a non-null type, so missing arguments throw here instead of
        // producing a null book.
        bookdetails = this.arguments?.getSerializable(ARG_PARAM1) as LibraryBookModel
        getIssuedList()
    }

    fun getIssuedList() {
        // If the fragment has no activity, let is skipped, call stays null and no request is sent.
        var call: Call<APIInterface.Model.GetBookIssuedResult>? =
            this.activity?.let {
                val apiClient = APIClient.getInstance()!!.getClient(it)
                val apii = apiClient!!.create(APIInterface::class.java)
                apii.getBookIssuedList(bookdetails.id)
            }


        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // or onFailure on the main thread.
        call?.enqueue(object : Callback<APIInterface.Model.GetBookIssuedResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetBookIssuedResult>,
                response: Response<APIInterface.Model.GetBookIssuedResult>
            ) {
                // Only 2xx responses fill the list; any other status code leaves it empty and
                // shows nothing.
                if (response.isSuccessful) {
                    // A new adapter is made for each response, and item clicks do nothing.
                    val adapter = IssueHistoryAdapter(object : IssueHistoryAdapter.OnListClickListener {
                        override fun onlistclicked(item: BookIssueModel) {

                        }

                    })
                    recyclerView.adapter = adapter
                    adapter.addData(response.body()!!.data)

                }

            }

            // Called for network or conversion errors. The toast is shown only while the fragment
            // still has an activity.
            override fun onFailure(call: Call<APIInterface.Model.GetBookIssuedResult>, t: Throwable) {
                activity?.run {
                    Toasty.error(this, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    companion object {
        /**
         * Lets Java callers use IssueHistoryFragment.newInstance without the Companion qualifier.
         */
        @JvmStatic
        fun newInstance(book_details: LibraryBookModel) =
            IssueHistoryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, book_details)
                }
            }
    }
}
