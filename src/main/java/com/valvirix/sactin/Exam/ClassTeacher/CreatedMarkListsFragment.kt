/*
 * Shows the mark lists created for one subject and loads them from the server one page at a time.
 * onActivityCreated reads the "subject" argument, fills the host activity's toolbar, builds the
 * RecyclerView with a paging scroll listener and requests page 1. Further requests come from three
 * places: scrolling near the end, swipe-to-refresh, and a RESULT_OK return from AddMarksActivity.
 * The scroll listener and the network callbacks share current_page, isLoading and isLastPage, so
 * any reload must reset all three and clear the adapter before asking for page 1 again.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteResult
import com.valvirix.sactin.Api.APIInterface.Model.GetMarkListTeacherResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class CreatedMarkListsFragment : Fragment() {
    /**
     * Holds only the page returned by the latest response, not every loaded row; the adapter keeps
     * the accumulated list.
     */
    var markList:ArrayList<MarksModel> = ArrayList()
    lateinit var mAdapter: CreatedMarkListsAdapter
    /**
     * The first inflated view is kept, and later onCreateView calls return it again.
     */
    var mview: View? = null
    lateinit var selected_subject: SubjectModel
    var itemDecoration: DividerItemDecoration? =null
    /**
     * A 1-based page index sent to the server. A successful response overwrites it with the
     * server's value, and a failed request rolls it back.
     */
    var current_page: Int= 1
    private val ADD_REQ_CODE=102

    /**
     * The server's page size. A page shorter than this marks the end of the list.
     */
    var page_count=0
    var last_page=0
    var isLastPage=false
    var isLoading=false

    /**
     * setUpRecyclerView implements this interface and passes it to CreatedMarkListsAdapter to
     * handle row taps and long presses.
     */
    interface OnListClickListener {

        fun onListClick(item: MarksModel)

        fun onListLongPress(item: MarksModel, pos: Int)
    }

    companion object {


        fun newInstance(): CreatedMarkListsFragment {
            return CreatedMarkListsFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (mview == null)
            mview = inflater.inflate(R.layout.fragment_created_marklists, container, false)

        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no arguments nothing is set up, and selected_subject stays uninitialized.
        if (arguments == null)
            return

        val args = requireArguments()
        // "subject" must hold a serialized SubjectModel; with any other value the cast throws.
        selected_subject = args.getSerializable("subject") as SubjectModel


        setUpToolBar()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    // The adapter is cleared first because addData appends, so reloading page 1
                    // without clearing would duplicate the rows.
                    override fun onRefresh() {
                        mAdapter.clearData()
                        isLastPage=false
                         isLoading=false
                        current_page=1
                        getMarksAdded()
                    }
                })
        // markList is only non-empty after a page has loaded, so a second pass through here with
        // the kept view skips rebuilding the list and fetching it again.
        if (markList.size == 0) {

            setUpRecyclerView()
            getMarksAdded()

        }

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabCreate).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {

                val intent= Intent(activity, AddMarksActivity::class.java)
                intent.putExtra("subject",selected_subject)
                // onActivityResult handles the result by matching ADD_REQ_CODE.
                startActivityForResult(intent,ADD_REQ_CODE)
            }
        })

    }

    /**
     * Writes into views owned by the host activity. It hides the publish switch, batch and subject
     * lines, and it sets the class line to class and division joined by a space, e.g. "10" and "A"
     * become "10 A".
     */
    private fun setUpToolBar() {

        val hostActivity = activity
        if (hostActivity != null) {
            val subject_name = hostActivity.findViewById<TextView>(R.id.textViewTitleSubject)
            val textViewTitle = hostActivity.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
            val batch = hostActivity.findViewById<TextView>(R.id.textViewTitleBatch)
            val class_name = hostActivity.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
            val switchPublish=hostActivity.findViewById<SwitchCompat>(com.valvirix.sactin.depaulnh.R.id.switchPublish)
            val textViewPublish=hostActivity.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewPublish)

            switchPublish.visibility=View.GONE
            textViewPublish.visibility=View.GONE

            batch.visibility = View.GONE
            subject_name.visibility = View.GONE
            class_name.visibility = View.VISIBLE
            textViewTitle.setText(selected_subject.subject_name)
            class_name.setText(selected_subject.class_name + " " + selected_subject.division_name)
        }

    }

    private fun setUpRecyclerView() {

        val onListClickListener = object : OnListClickListener {

            override fun onListClick(item: MarksModel) {

                val intent=Intent(requireActivity(),MarkListOverViewActivity::class.java)
                intent.putExtra("marklist_id",item.id)
                intent.putExtra("mark_name",item.markname)
                startActivity(intent)
            }

            override fun onListLongPress(item: MarksModel, pos: Int) {

            }

        }

        mAdapter = CreatedMarkListsAdapter(onListClickListener)
        val mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =mLayoutManager

        // A decoration kept from an earlier setup is removed before it is added again, so the
        // divider is not drawn twice.
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.removeItemDecoration(itemDecoration!!)

        } else {

            itemDecoration= DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            itemDecoration!!.setDrawable(resources.getDrawable(R.drawable.table_divider))

        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(itemDecoration!!)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter=(mAdapter)

        // The listener receives this fragment's isLastPage and isLoading flags and calls
        // loadMoreItems to fetch the next page.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {


            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {

                // Set before the request goes out, so scroll events arriving in the meantime do
                // not ask for the same page again.
                isLoading = true

                //Increment page index to load the next one
                current_page += 1
                getMarksAdded()

            }
        })



    }


    /**
     * Requests page current_page of the mark lists for selected_subject.teacher_subject_id and
     * appends the result to the adapter. The refresh spinner is shown only for page 1.
     */
    private fun getMarksAdded() {


        isLoading = true

        if (this.current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }


        // The no-data text is hidden for every request and shown again only by the response
        // handling below.
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        val retrofit: Retrofit?

        retrofit = if (activity != null) {
            APIClient.instance!!.getClient((activity)!!)
        } else {
            null
        }


        val apiInterface = retrofit!!.create(APIInterface::class.java)

        val call = apiInterface.getMarkListSubjectTeacher( selected_subject.teacher_subject_id,current_page)

        call.enqueue(object : Callback<GetMarkListTeacherResult> {
            override fun onResponse(call: Call<GetMarkListTeacherResult>, response: Response<GetMarkListTeacherResult>) {

                // current_page is read when the response arrives, so the spinner is stopped only
                // for the first page.
                if (current_page == 1) {
                    val mSwipe = view?.findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
                    if (mSwipe != null)
                        mSwipe.isRefreshing = false
                }


                isLoading = false


                if (response.isSuccessful) {
                    if (response.body()!!.success) {

                        // The server's paging values replace the local ones. A request made with
                        // page 3 therefore continues from whatever page the server reports.
                        markList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // The list ends when the server reports the last page, or when a page
                        // holds fewer rows than page_count. For example, a page_count of 10 with 7
                        // rows returned ends paging even if last_page is higher.
                        if (current_page == last_page || markList.size < page_count) {
                            isLastPage=true
                            mAdapter.hasLoading = false
                        } else {

                            mAdapter.hasLoading = true
                        }

                        mAdapter.addData(markList)

                        // The empty-state text appears only when no rows were loaded at all and no
                        // further page remains.
                        if (mAdapter.count == 0 && isLastPage) {
                            view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                        }

                    }

                } else if (response.code() == 500) {
                    // The callback may arrive after the fragment is detached, when requireContext
                    // would throw, so context is checked first.
                    if (context != null)
                        Toasty.error(requireContext(), "Server Error", Toast.LENGTH_SHORT, true).show()
                } else {

                    // Any other unsuccessful HTTP status is treated as no data.
                    view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<GetMarkListTeacherResult>, t: Throwable) {

                if (current_page == 1) {

                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing=(false)
                }


                isLoading = false
                // Rolling the page back lets the next scroll request the same page again. Page 1
                // is never decremented.
                if (current_page > 1) current_page -= 1
                if (context != null)
                    Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                call.cancel()
            }
        })
    }

    /**
     * Sends a delete for mark_id and removes row pos from the adapter only after the server
     * reports success. pos must still point at the same row when the response arrives.
     */
    fun deleteMarkList(mark_id:Int,pos:Int){
        val retrofit: Retrofit?
        retrofit = if (context != null) {
            APIClient.instance!!.getClient((context)!!)
        } else {
            null
        }

        val apiInterface = retrofit!!.create(APIInterface::class.java)

        val call = apiInterface.deleteMarkList(mark_id)

        call.enqueue(object : Callback<DeleteResult> {
            override fun onResponse(call: Call<DeleteResult>, response: Response<DeleteResult>) {

                if (response.isSuccessful) {

                    if (response.body()!!.success) {
                       mAdapter.removeMarkListAt(pos)
                    } else {
                        // If the server returns success false, its own message is shown instead of
                        // a fixed text.
                        Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onFailure(call: Call<DeleteResult>, t: Throwable) {
                if (context != null)
                    Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

            }
        })

    }

    /**
     * A RESULT_OK return from AddMarksActivity resets paging and reloads from page 1 so the new
     * mark list shows. Any other result leaves the list as it is.
     */
    override fun  onActivityResult(requestCode:Int,resultCode:Int,data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ADD_REQ_CODE && resultCode== Activity.RESULT_OK){

            mAdapter.clearData()
            isLastPage=false
            isLoading=false
            current_page=1
            getMarksAdded()
        }
    }
}
