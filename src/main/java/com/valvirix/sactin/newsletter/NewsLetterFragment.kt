/*
 * Shows a paged list of newsletters, loaded from the server, and lets the user refresh it, load
 * more pages by scrolling, open a create screen, switch an entry between published and
 * unpublished, and delete an entry after confirming. getNewsLetter fetches the page in
 * current_page through Retrofit and passes the rows to NewsLetterAdapter. It shares current_page,
 * isLoading and isLastPage with the swipe-refresh handler and the scroll listener, which use them
 * to decide when to fetch. setUpRecyclerView must run before the first fetch, because responses
 * reach the list only through mAdapter, and while mAdapter is null they are dropped. Publish and
 * delete requests show the progress bar while they run and report the result in Toasty messages.
 */
package com.valvirix.sactin.newsletter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsLetterFragment : Fragment()
{

    /**
     * These views are assigned in onCreateView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar
    lateinit var toolbarLayout: Toolbar

    /**
     * This is the page size reported by the server. It is compared with the number of rows
     * returned to decide whether another page may exist.
     */
    var page_count=0
    /**
     * This is the 1-based page to request. Refresh resets it to 1 and the scroll listener
     * increments it, then each successful response overwrites it with the page number the server
     * reports.
     */
    var current_page=1
    var last_page=0
    /**
     * The scroll listener reads these two flags through its isLoading() and isLastPage()
     * overrides.
     */
    var isLoading=false
    var isLastPage=false
    /**
     * This stays null until setUpRecyclerView runs, so every earlier adapter call goes through ?.
     * and has no effect.
     */
    var mAdapter: NewsLetterAdapter?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_news_letter, container, false)
        recyclerView=view.findViewById(R.id.recyclerView)
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout)
        progressBar=view.findViewById(R.id.progressBar)
        toolbarLayout=view.findViewById(R.id.toolbarLayout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        view!!.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            findNavController().navigate(R.id.action_newsLetterFragment_to_createNewsLetterFragment)
        }

        // A refresh resets all paging state and clears the rows before fetching page 1 again.
        // Without clearing isLastPage, a list that had already reached its end would never page
        // again.
        swipeRefreshLayout.setOnRefreshListener {
            isLastPage=false
            isLoading=false
            current_page=1
            mAdapter?.hasLoading = false
            mAdapter?.clearData()
            getNewsLetter()
        }

        // On first creation mAdapter is still null, so these adapter calls do nothing and only the
        // field resets take effect.
        isLastPage=false
        isLoading=false
        current_page=1
        mAdapter?.hasLoading = false
        mAdapter?.clearData()

        // The adapter must exist before getNewsLetter, or the first page's rows would be dropped.
        setUpRecyclerView()
        getNewsLetter()

    }

    /**
     * Fetches current_page asynchronously and hands the result to the adapter in the callback. The
     * request is only sent while the fragment is attached to an activity.
     */
    fun getNewsLetter()
    {
        isLoading=true
        // Only the first page shows the pull-to-refresh spinner. Later pages are signalled through
        // the adapter's hasLoading flag instead.
        if(current_page==1)
        {
            swipeRefreshLayout.isRefreshing=true
        }

        activity?.let {
           val api= APIClient.getInstance()!!.getClient(it)!!.create(
                APIInterface::class.java)
            api.getNewsLetter(current_page).enqueue(object :Callback<APIInterface.Model.GetNewsLetterResult>
            {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetNewsLetterResult>,
                    response: Response<APIInterface.Model.GetNewsLetterResult>
                ) {
                    if(current_page==1)
                    {
                        swipeRefreshLayout.isRefreshing=false
                    }

                    isLoading=false
                    if (response.isSuccessful) {
                        val data = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // The server's page number replaces the requested one, so the next scroll
                        // continues from the page the server confirmed.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // With page_count 10, current_page 2 and last_page 5, a batch of 10 rows
                        // keeps paging on. A batch of 7 rows, or current_page equal to 5, marks
                        // the list as finished.
                        if (current_page != last_page && data.size >= page_count) {
                            mAdapter?.hasLoading = true

                        } else {
                            isLastPage = true
                            mAdapter?.hasLoading = false

                        }

                        mAdapter?.addData(response.body()!!.data.data)

                    } else {
                        // An unsuccessful HTTP response is treated as the end of the list, so
                        // scrolling stops requesting pages until the next refresh.
                        isLastPage = true
                        mAdapter?.hasLoading = false
                        mAdapter?.notifyItemChanged(mAdapter!!.itemCount)


                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetNewsLetterResult>, t: Throwable) {

                    // The spinner is cleared whatever page failed. isLastPage is left unchanged,
                    // so a later scroll can try the same page again.
                    swipeRefreshLayout.isRefreshing=false
                    isLoading=false
                    context?.let { cnt ->
                        Toasty.error(
                            cnt,
                            R.string.no_network_message,
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }

                    call.cancel()
                }
            })

        }

    }

    /**
     * Sends the new publish state for one newsletter. Only toasts report the result; the list rows
     * are not changed here.
     */
    fun publishNews(newsId: Int ,status: Int)
    {
        progressBar.visibility=View.VISIBLE
        val client = activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }

        client!!.create(
                APIInterface::class.java).publishNews(newsId,status).enqueue(object :Callback<APIInterface.Model.CreateNewsResult>{
                    override fun onResponse(
                        call: Call<APIInterface.Model.CreateNewsResult>,
                        response: Response<APIInterface.Model.CreateNewsResult>
                    ) {
                        // The progress bar is hidden before the body is checked, so it closes on
                        // every response.
                        progressBar.visibility=View.GONE
                        // An unsuccessful HTTP response shows no message at all.
                        if(response.isSuccessful)
                        {

                            if(response.body()!!.success)
                            {
                                // A status of 1 reports "Published"; any other value reports
                                // "UnPublished".
                                if(status==1)
                                {
                                    context?.let { cnx ->  Toasty.success(cnx,"Published",Toasty.LENGTH_SHORT).show() }
                                }
                                else
                                {
                                    context?.let { cnx ->  Toasty.success(cnx,"UnPublished",Toasty.LENGTH_SHORT).show() }

                                }

                            }
                            else
                            {
                                context?.let { cnx ->  Toasty.warning(cnx,"Failed to Publish",Toasty.LENGTH_SHORT).show() }

                            }

                        }

                    }

                    override fun onFailure(call: Call<APIInterface.Model.CreateNewsResult>, t: Throwable) {
                        progressBar.visibility=View.GONE
                        context?.let { cnxt -> Toasty.error(cnxt,R.string.no_network_message,Toasty.LENGTH_SHORT,true).show() }
                        call.cancel()
                    }
                })
    }

    /**
     * pos is the adapter position captured at long-press time. That row is removed only after the
     * server confirms the delete.
     */
    fun deleteNewsLetter(id: Int,pos: Int)
    {
        progressBar.visibility=View.VISIBLE
        val client = activity?.let { a->
            APIClient.getInstance()!!.getClient(a)
        }

        client!!.create(APIInterface::class.java).deleteNewsLetter(id)
                .enqueue(object :Callback<APIInterface.

                Model.DeleteNews>{
                    override fun onResponse(
                        call: Call<APIInterface.Model.DeleteNews>,
                        response: Response<APIInterface.Model.DeleteNews>
                    ) {
                        if(response.isSuccessful)
                        {
                            // Success is decided by a case-sensitive match of the status string
                            // against "success"; any other value counts as a failed delete.
                            if(response.body()!!.status.equals("success"))
                            {
                                // If this branch is not reached, the row stays visible.
                                mAdapter?.removeNews(pos)
                                progressBar.visibility=View.GONE
                                context?.let { Toasty.success(it,"Deleted Successfully",Toasty.LENGTH_SHORT).show()
                                }
                            }
                            else
                            {
                                context?.let { Toasty.warning(it,"Deleted Failed",Toasty.LENGTH_SHORT).show() }
                                progressBar.visibility=View.GONE
                            }
                        }
                        else
                        {
                            // An unsuccessful HTTP response only hides the progress bar and shows
                            // no message.
                            progressBar.visibility=View.GONE
                        }
                    }

                    override fun onFailure(call: Call<APIInterface.Model.DeleteNews>, t: Throwable) {
                        progressBar.visibility=View.GONE
                        context?.let { Toasty.error(it,R.string.no_network_message,Toasty.LENGTH_SHORT,true).show() }
                        call.cancel()
                    }
                })
    }

    /**
     * Asks for confirmation before deleting. Only the positive button calls deleteNewsLetter, with
     * the item's id and its list position.
     */
    fun showDeleteAlert(context: Context,item: NewsLettersModel, pos: Int) {
        AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?")
            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(
                android.R.string.yes
            ) { _, _ ->
                // Continue with delete operation
                deleteNewsLetter(item.id,pos)

            }

            // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    fun setUpRecyclerView()
    {
        // The same layout manager is passed to the scroll listener below, so both work from one
        // scroll position.
        val linearLayoutManager= LinearLayoutManager(context,RecyclerView.VERTICAL,false)

        recyclerView.layoutManager=linearLayoutManager
        // A tap does nothing, a long press opens the delete dialog, and the switch callback
        // forwards the chosen status to publishNews.
        mAdapter=NewsLetterAdapter(object : NewsLetterAdapter.OnListClickListener{
            override fun onlistclicked(item: NewsLettersModel)
            {

            }

            override fun onListLongPress(item: NewsLettersModel,pos: Int) {
                // The dialog needs a Context, so nothing is shown when the fragment is not
                // attached.
                if(context!=null)
                    showDeleteAlert(context!!,item,pos)

            }

        },object : NewsLetterAdapter.switchListener{
            override fun publishnews(item: NewsLettersModel, status: Int) {
                publishNews(item.id,status)
            }

        })
        recyclerView.adapter=mAdapter

        recyclerView.addOnScrollListener(object :PaginationScrollListener(linearLayoutManager)
        {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // isLoading is set before the page number is advanced, so isLoading() already reports
            // true while the next page is being requested.
            override fun loadMoreItems() {
                isLoading=true
                current_page += 1
                getNewsLetter()

            }

        })
    }


}
