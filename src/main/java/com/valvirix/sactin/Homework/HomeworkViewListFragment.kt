/*
 * Shows who has viewed a homework entry. The homework id comes from the fragment's arguments, a
 * Retrofit call fetches the viewers, and each response rebuilds the list adapter and the toolbar
 * title. The same fetch runs once when the activity is created and again on each swipe-to-refresh.
 * Failures only stop the spinner and show an error toast.
 */
package com.valvirix.sactin.Homework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.fragment_homework_views.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * A fragment representing a list of Items.
 */
class HomeworkViewListFragment : Fragment() {
    private var listener: OnListClickListener? = null
    private lateinit var mAdapter: HomeWorkViewListAdapter
    /**
     * Holds the last successful result, so an unsuccessful response leaves the previous list in
     * place.
     */
    private var mValues: ArrayList<ViewedByModel> = ArrayList()
    private var homeworkid: Int = 0

    interface OnListClickListener {
        fun onListClick(item:ViewedByModel)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_homework_views, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments nothing is fetched, and the refresh listener is never set.
        if (arguments == null)
            return

        // Falls back to 0 when the key is missing.
        homeworkid = arguments!!.getInt("homework_id",0)

        getHomeworkViewList(homeworkid)

        swipeRefreshLayout.setOnRefreshListener {
            getHomeworkViewList(homeworkid)
        }
    }
    private fun getHomeworkViewList( id: Int){
        // Hides the empty message and shows the spinner before the request; the safe calls skip
        // views that are already gone.
        textViewNoData?.visibility = View.GONE
        swipeRefreshLayout?.isRefreshing = true
        val retrofit: Retrofit? = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)

        apiService.getHomeworkViews(id).enqueue(object : Callback<APIInterface.Model.HomeworkViewsResult> {
            override fun onResponse(call: Call<APIInterface.Model.HomeworkViewsResult>, response: Response<APIInterface.Model.HomeworkViewsResult>) {
                swipeRefreshLayout?.isRefreshing = false
                if (response.isSuccessful) {
                    mValues = response.body()!!.data
                }
                // An empty body, or a failed first response, shows the no-data text, but the list
                // is still rebuilt below.
                if(mValues.size == 0) {
                    textViewNoData?.visibility = View.VISIBLE
                }

                listener = HomeworkViewListFragmentGetHomeworkViewListOnResponseClosure1x1()

                // Set the adapter
                recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                recyclerView?.setHasFixedSize(true)
                // Builds a new adapter on every response instead of updating the old one.
                mAdapter = HomeWorkViewListAdapter(mValues, listener)
                recyclerView?.adapter = mAdapter
                activity?.let{
                    // For example, three viewers set the title to "3 People Viewed".
                    it.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.title = "${mValues.size} People Viewed"
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.HomeworkViewsResult>, t: Throwable) {
                swipeRefreshLayout?.isRefreshing = false
                context?.let { ctx ->
                    Toasty.error(ctx, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }
    companion object {

        fun newInstance() =
                HomeworkViewListFragment()
    }
}
