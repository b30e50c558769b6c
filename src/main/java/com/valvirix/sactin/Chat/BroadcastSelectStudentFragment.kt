/*
 * Lets the user pick students for a broadcast message from a paged, searchable student list
 * fetched with Retrofit, while a horizontal strip shows the current picks. Picks are kept in the
 * activity-scoped BroadcastMessageViewModel, so they outlive this fragment's view. The paging
 * fields are read by the scroll listener and reset by refresh, search and loaddata before
 * getStudentList fetches page 1 again. getStudentList also reads the class and division spinners,
 * whose backing lists come from the view model. Class and division lookups are handed to
 * ClassesCallback and DivisionsCallback along with this fragment.
 */
package com.valvirix.sactin.Chat

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_broadcast_selectstudent.view.*

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class BroadcastSelectStudentFragment : Fragment() {
    private lateinit var mAdapter: BroadcastChooseChildrenAdapter
    private lateinit var selected_students_adapter: BroadcastSelectedStudentsAdapter
    /**
     * Holds the latest list request so that refresh, search and loaddata can cancel it before
     * starting over. Cancelled calls end up in onFailure.
     */
    var api_call: Call<APIInterface.Model.GetStudentsResult>? = null
    /**
     * isLoading and isLastPage are what the PaginationScrollListener checks before asking for
     * another page. page_count and last_page are copied from each successful response.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    var current_page: Int = 1
    var page_count: Int = 0
    var last_page: Int = 0
    /**
     * Replaced with each response's page rather than appended to; mAdapter is what accumulates
     * rows across pages.
     */
    private var studentList: java.util.ArrayList<StudentModel> = arrayListOf()
    /**
     * Sent with every page request and compared against new search text so the same query is not
     * fetched twice.
     */
    var mSearchQuery = ""
    lateinit var viewModel: BroadcastMessageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_broadcast_selectstudent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the selected students are shared with any fragment that gets
        // the same view model from that activity.
        viewModel = ViewModelProvider(requireActivity()).get(BroadcastMessageViewModel::class.java)
        // Does the same reset as loaddata except it does not call setHasLoading(false).
        requireView().swipeRefreshLayout.setOnRefreshListener {
            api_call?.cancel()
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getStudentList()
        }

        // Both adapters must exist before getStudentList runs, because its response handler writes
        // into mAdapter.
        setUpStudentsRecyclerView()
        setUpSelectedStudnetsRecyclerView()
        getStudentList()
        getClasses()

        requireView().fabDone.setOnClickListener {
            findNavController()
                .navigate(R.id.action_broadcastSelectStudentFragment_to_broadcastSendFragment)
        }

        val searchItem = requireView().toolbarLayout.menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    mSearchQuery = it
                    loaddata()
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Searches only when the text is longer than two characters or has been cleared,
                // and differs from the current query. For example, "ab" does nothing, "abc"
                // fetches, and deleting back to "" fetches again. Returning false leaves the event
                // to SearchView.
                if (newText != null && (newText.length > 2 || newText.isEmpty()) && mSearchQuery != newText) {
                    api_call?.cancel()
                    mSearchQuery = newText

                    loaddata()

                    return true
                }
                return false
            }
        })

        requireView().toolbarLayout.setNavigationOnClickListener(View.OnClickListener {
            activity?.onBackPressed()
        })
    }

    /**
     * Starts the list over from page 1 with the current query and spinner filters, clearing rows
     * and hiding the loading footer.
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

    /**
     * Keeps the done button hidden while nothing is selected.
     */
    fun checkSelectedCount() {
        if (viewModel.getSelected_students().size == 0) {
            requireView().fabDone?.hide()
        } else {
            requireView().fabDone?.show()
        }
    }

    private fun setUpStudentsRecyclerView() {
        val listener = object : BroadcastChooseChildrenAdapter.OnListClickListener {
            override fun onListClick(item: StudentModel) {
                // isChecked is read as the row's state after the tap, so false means the student
                // is being deselected.
                if (!item.isChecked) {
                    //unselected
                    val model =
                        viewModel.getSelected_students()
                            .firstOrNull { it.id == item.id }
                    model?.let {

                        // The index is taken before removal so the strip adapter is told the right
                        // position. Matching is by id, not by object, because rows are rebuilt on
                        // each fetch.
                        val index = viewModel.getSelected_students().indexOf(model)
                        viewModel.getSelected_students().remove(model)
                        selected_students_adapter.notifyItemRemoved(index)
                    }
                } else {
                    // New picks go to the front of the strip, which is scrolled to show them.
                    viewModel.getSelected_students().add(0, item)
                    selected_students_adapter.notifyItemInserted(0)
                    requireView().recyclerViewSelectedStudents?.scrollToPosition(0)
                }
                checkSelectedCount()
            }

        }

        mAdapter = BroadcastChooseChildrenAdapter(listener)
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().recyclerViewStudents.layoutManager = mLayoutManager
        requireView().recyclerViewStudents.adapter = mAdapter
        // loadMoreItems raises isLoading before fetching, so further scroll events do not start
        // duplicate page requests until the response or failure clears it.
        requireView().recyclerViewStudents.addOnScrollListener(object :
            PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@BroadcastSelectStudentFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@BroadcastSelectStudentFragment.isLoading
            }

            override fun loadMoreItems() {
                this@BroadcastSelectStudentFragment.isLoading = true
                this@BroadcastSelectStudentFragment.current_page =
                    this@BroadcastSelectStudentFragment.current_page + 1

                getStudentList()
            }

        })
    }

    private fun setUpSelectedStudnetsRecyclerView() {
        val listener = object : BroadcastSelectedStudentsAdapter.OnListClickListener {
            override fun onListClick(item: StudentModel) {
            }

            // Removing a chip from the strip unchecks the matching row in the main list.
            override fun onRemoved(item: StudentModel) {
                mAdapter.uncheckStudent(item)
                checkSelectedCount()
            }

        }

        // The adapter is given the view model's own list, so the add and remove calls in the main
        // list listener show up here with their notify calls.
        val items = viewModel.getSelected_students()
        selected_students_adapter = BroadcastSelectedStudentsAdapter(listener, items, true)
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().recyclerViewSelectedStudents.layoutManager = mLayoutManager
        requireView().recyclerViewSelectedStudents.adapter = selected_students_adapter
    }

    private fun getStudentList() {
        var classID = ""
        // Spinner position 0 means no filter and leaves the ID empty. Other positions are shifted
        // by one into the view model lists, so position 3 maps to getClasses()[2].
        if (requireView().appCompatSpinnerClass.selectedItemPosition > 0) {
            val model = viewModel.getClasses()[requireView().appCompatSpinnerClass.selectedItemPosition - 1]
            classID = model.class_id.toString()
        }
        var divisionID = ""
        if (requireView().appCompatSpinnerDivision.selectedItemPosition > 0) {

            val model = viewModel.getDivisions()[requireView().appCompatSpinnerDivision.selectedItemPosition - 1]
            divisionID = model.division_id.toString()
        }

        isLoading = true
        // The refresh spinner is only shown for the first page. Later pages rely on the adapter's
        // loading footer.
        if (current_page == 1) {
            requireView().swipeRefreshLayout.setRefreshing(true)
        }

        val retrofit: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)

        api_call =
            apiService.getStudentList(current_page, mSearchQuery, classID, divisionID)
        api_call?.enqueue(object : Callback<APIInterface.Model.GetStudentsResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.GetStudentsResult>,
                response: Response<APIInterface.Model.GetStudentsResult>
            ) {
                // view is accessed with a safe call because the response can arrive after the
                // fragment's view is gone.
                if (current_page == 1) {
                    view?.swipeRefreshLayout?.setRefreshing(false)
                }
                isLoading = false
                if (response.isSuccessful) {
                    val loadModel = response.body()!!
                    val success = loadModel.success
                    if (success) {
                        studentList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // current_page is overwritten with the server's value, so the next
                        // loadMoreItems counts from it.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // The last page is reached when the server reports current equals last, or
                        // when fewer rows came back than page_count. For example, with page_count
                        // 20 and 12 rows, paging stops. The footer is only turned on after page 1.
                        if (current_page == last_page || studentList.size < page_count) {
                            isLastPage = true

                            mAdapter.setHasLoading(false)

                        } else {
                            if (current_page != 1) {
                                mAdapter.setHasLoading(true)
                            }
                        }

                        // Copies studentid into id, which all selection matching uses. It also
                        // marks rows already in the view model as checked, so picks stay visible
                        // after a search or refresh.
                        for (model in studentList) {
                            model.id = model.studentid
                            val item =
                                viewModel.getSelected_students()
                                    .firstOrNull { it.id == model.id }
                            model.isChecked =
                                item != null
                        }
                        mAdapter.addData(studentList)
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetStudentsResult>,
                t: Throwable
            ) {
                if (current_page == 1) {
                    view?.swipeRefreshLayout?.setRefreshing(false)
                }
                isLoading = false
                // A real failure on a later page steps current_page back, so the next scroll
                // retries it. For example, if page 3 fails, it is set to 2 and the next scroll
                // asks for 3 again. Cancelled calls leave it alone because the reset that
                // cancelled them already set it to 1.
                if (!call.isCanceled() && current_page > 1) current_page -= 1

                // Cancellation is only logged. Other failures show a network error toast if the
                // fragment still has a context.
                if (call.isCanceled()) {
                    Log.e("Call", "request was cancelled")
                } else {
                    context?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
                call.cancel()
            }
        })
    }

    private fun getClasses() {
        // The progress bar shown here is left to ClassesCallback, which gets this fragment to
        // handle the result.
        requireView().progressBar.visibility = View.VISIBLE

        val retrofit: Retrofit? = context?.let { APIClient.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)

        val responseCall = apiService.getClasses()
        responseCall.enqueue(ClassesCallback(this))
    }

    companion object {
        @JvmStatic
        fun newInstance() = BroadcastSelectStudentFragment()

    }

    /**
     * Public so that code outside this class can request divisions for a chosen class.
     * DivisionsCallback receives this fragment to apply the result.
     */
    fun getDivisions(classid: Int) {
        requireView().progressBar.visibility = View.VISIBLE

        val retrofit: Retrofit? = context?.let { APIClient.getClient(it) }
        val apiService = retrofit!!.create(APIInterface::class.java)

        val responseCall = apiService.getDivisions(classid)
        responseCall.enqueue(DivisionsCallback(this))
    }
}
