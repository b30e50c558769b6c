/*
 * Shows a paged list of online class links, fetched from the API one page at a time into a
 * TeacherOnlineClassLinksAdapter, with actions to add, edit, mark finished and delete links.
 * Principals get every link and other users get the teacher list, chosen by the stored user. The
 * fields isLoading, isLastPage and current_page are shared by the scroll listener, the refresh
 * handlers and the Retrofit callbacks; every path that restarts the list resets all three and then
 * asks for page 1. Row actions come back through one listener: edit and add navigate to the add
 * screen, finish opens a bottom sheet, and delete asks for confirmation before calling the API and
 * dropping the row by position.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.widget.PopupMenu
import android.widget.ImageView
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteResult
import com.valvirix.sactin.Api.APIInterface.Model.GetOnlineLinksResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_teacher_online_links_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps its paging state in plain mutable fields, so list state after a fragment recreation comes
 * only from reloading page 1.
 */
class OnlineClassLinksTeacherFragment : Fragment() {

    /**
     * Built in setupRecylerView and handed to the adapter; the menu's delete entry calls back into
     * this same object.
     */
    private lateinit var listener: TeacherOnlineClassLinksAdapter.OnListClickListener
    /**
     * Holds only the rows of the most recent page; each successful response replaces it before it
     * is appended to the adapter.
     */
    private var mValues: ArrayList<OnlineClassLinkModel> = ArrayList()
    private lateinit var mAdapter: TeacherOnlineClassLinksAdapter

    lateinit var selected_subject: SubjectModel
    /**
     * Set before a request is sent and cleared in both callbacks; the scroll listener reads it to
     * avoid starting a second page request.
     */
    var isLoading = false
    /**
     * Becomes true once a response shows no further pages and is reset only by swipe refresh or
     * reload.
     */
    var isLastPage = false

    /**
     * One-based page to request: the scroll listener increments it, refreshes reset it to 1, a
     * response overwrites it with the server's value, and a failed later page steps it back.
     */
    var current_page = 1
    /**
     * Page size reported by the server, used to spot a short final page.
     */
    var page_count = 0
    var last_page = 0

    lateinit var user: SharedPrefManager.User

    companion object {

        fun newInstance(): OnlineClassLinksTeacherFragment {
            val fragment = com.valvirix.sactin.OnlineClassLinks.OnlineClassLinksTeacherFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_teacher_online_links_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must be read before the first fetch, because getOnlineClassLinks picks its endpoint from
        // user.isUserPrincipal.
        user = SharedPrefManager.getInstance(requireContext()).user
        getOnlineClassLinks()

        // Pull to refresh empties the adapter and resets paging so the list rebuilds from page 1.
        swipeRefreshLayout.setOnRefreshListener {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getOnlineClassLinks()
        }

        toolbarLayout.setNavigationOnClickListener { activity?.onBackPressed() }

        setupRecylerView()
        // Opens the add screen with no arguments, whereas the edit menu entry passes the link
        // under "class_link".
        fabAdd.setOnClickListener {
            findNavController().navigate(R.id.action_onlineClassLinksTeacherFragment_to_addOnlineClassLinkFragment)
        }
    }

    private fun setupRecylerView() {
        listener = object : TeacherOnlineClassLinksAdapter.OnListClickListener {
            override fun onDeleteClick(item: OnlineClassLinkModel, pos: Int) {
                showDeleteConfirmDialog(item, pos)
            }

            override fun onListClick(item: OnlineClassLinkModel, position: Int) {
            }

            // the item's menu: edit (AddOnlineClassLinkFragment with "class_link"), finish, delete
            override fun onMoreClicked(item: OnlineClassLinkModel, position: Int, imageView: ImageView) {
                val popup = PopupMenu(requireContext(), imageView)
                popup.menu.add(0, 1, 0, "Edit")
                // The finish entry is offered only when online_class_status is not 0; a link with
                // status 0 shows just Edit and Delete.
                if (item.online_class_status != 0) popup.menu.add(0, 2, 1, "Mark as finished")
                popup.menu.add(0, 3, 2, "Delete")
                popup.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        1 -> {
                            val bundle = Bundle()
                            bundle.putSerializable("class_link", item)
                            findNavController().navigate(R.id.action_onlineClassLinksTeacherFragment_to_addOnlineClassLinkFragment, bundle)
                        }
                        // After the sheet reports a change, only the row at the captured position
                        // is refreshed, not the whole list.
                        2 -> ChangeStatusBottomSheet.newInstance(item, object : ChangeStatusBottomSheet.OnClickListener {
                            override fun onStatusChanged() {
                                mAdapter.updateValue(position)
                            }
                        }).show(childFragmentManager, "ChangeStatus")
                        // Sends the menu's delete through the same confirmation dialog as the
                        // row's delete button.
                        3 -> onDeleteClick(item, position)
                    }
                    // Returning true marks every menu click as handled.
                    true
                }
                popup.show()
            }
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        mAdapter = TeacherOnlineClassLinksAdapter(listener)
        recyclerView?.adapter = mAdapter

        // Requests the next page on scroll unless a load is running or the last page was reached.
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // isLoading is set before the page number moves so repeated scroll events cannot
                // request the same next page twice.
                isLoading = true
                current_page++
                getOnlineClassLinks()
            }
        })
    }

    private fun getOnlineClassLinks() {
        isLoading = true
        // The refresh spinner is shown only for the first page; later pages rely on the adapter's
        // own loading state.
        if (current_page == 1)
            swipeRefreshLayout.isRefreshing = true

        textViewNoData?.visibility = View.GONE

        // Principals get the full list and other users the teacher list; both take the same page
        // number.
        val call = if (user.isUserPrincipal) {
            APIClient.instance!!.getClient(context!!)!!.create(APIInterface::class.java).getAllOnlineLinks(current_page)
        } else {
            APIClient.instance!!.getClient(context!!)!!.create(APIInterface::class.java).getOnlineLinksTeacher(current_page)
        }
        call.enqueue(object : Callback<GetOnlineLinksResult> {
            override fun onResponse(call: Call<GetOnlineLinksResult>, response: Response<GetOnlineLinksResult>) {
                // isLoading is cleared on any response, successful or not, so scrolling can
                // trigger another request.
                if (current_page == 1)
                    swipeRefreshLayout?.isRefreshing = false
                isLoading = false
                if (response.isSuccessful) {
                    val d = response.body()!!
                    if (d.success) {
                        mValues = d.data.data
                        page_count = d.data.page_count
                        // The server's paging numbers override the local ones, so current_page
                        // tracks the page actually returned.
                        current_page = d.data.current_page
                        last_page = d.data.last_page

                        // A short page or the last page means there is nothing more to load
                        if (current_page == last_page || mValues.size < page_count) {
                            isLastPage = true
                            // On the last page the adapter is told there is nothing more to load.
                            mAdapter.hasLoading = false
                        } else {
                            mAdapter.hasLoading = true
                        }
                        mAdapter.addData(mValues)

                        // The empty message appears only when no rows exist and no further page
                        // can bring any.
                        if (mAdapter.count == 0 && isLastPage)
                            textViewNoData?.visibility = View.VISIBLE
                    }
                } else {
                    // An unsuccessful HTTP response leaves isLastPage unchanged and shows the
                    // empty message only if nothing was loaded before.
                    if (mAdapter.count == 0)
                        textViewNoData?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<GetOnlineLinksResult>, t: Throwable) {
                if (current_page == 1)
                    swipeRefreshLayout?.isRefreshing = false
                else
                    current_page--
                isLoading = false
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })

    }

    /**
     * pos is the adapter position captured when the dialog opened; the row at that position is
     * removed once the server accepts the delete.
     */
    fun deleteOnlineClassLink(item: OnlineClassLinkModel, pos: Int) {
        progressBar?.visibility = View.VISIBLE
        // Unlike the list fetch, this call is built from getCacheClient.
        APIClient.instance!!.getCacheClient(context!!)!!.create(APIInterface::class.java).deleteOnlineClassLink(item.id)
                .enqueue(object : Callback<DeleteResult> {
                    override fun onResponse(call: Call<DeleteResult>, response: Response<DeleteResult>) {
                        progressBar?.visibility = View.GONE
                        if (response.isSuccessful) {
                            // The success toast shows the message text from the server's response
                            // body.
                            context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                            mAdapter.removeValue(pos)
                        } else {
                            context?.let { Toasty.error(it, "Failed To Delete !", Toast.LENGTH_SHORT, true).show() }
                        }
                    }

                    override fun onFailure(call: Call<DeleteResult>, t: Throwable) {
                        call.cancel()
                        progressBar?.visibility = View.GONE
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    }
                })
    }

    /**
     * Same reset as pull to refresh, for callers outside the swipe gesture.
     */
    fun reload() {
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getOnlineClassLinks()
    }

    var subjectList = ArrayList<SubjectModel>()

    fun showDeleteConfirmDialog(item: OnlineClassLinkModel, pos: Int) {
        // The item is deleted only on the positive button; cancel just dismisses the dialog.
        AlertDialog.Builder(context)
                .setMessage("Are sure to delete this class ? \n " + item.class_title)
                .setPositiveButton(android.R.string.yes) { _, _ -> deleteOnlineClassLink(item, pos) }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * Request code that onActivityResult compares against before reloading.
     */
    val REQ_CODE = 123

    private fun setupSpinner() {
        val list = arrayOfNulls<String>(subjectList.size + 1)
        list[0] = "Select Subject"
        for (i in subjectList.indices)
            list[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"

        val adapter = context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, list) }
        adapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.setAdapter(adapter)
        appCompatSpinnerSubject?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })
    }

    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE
        APIClient.instance!!.getClient(context!!)!!.create(APIInterface::class.java).getTeacherSubjectList()
                .enqueue(object : Callback<TeacherSubjectResult> {
                    override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                        progressBar.visibility = View.GONE
                        if (response.isSuccessful) {
                            subjectList = response.body()!!.data
                            setupSpinner()
                        }
                    }

                    override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                        progressBar?.visibility = View.GONE
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    }
                })
    }

    var appCompatSpinnerSubject: AppCompatSpinner? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only for this request code with RESULT_OK and an intent carrying
        // "create_status"; the extra's value is not read.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.hasExtra("create_status"))
                reload()
        }
        // The superclass is called for every result, whether or not it matched.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
