/*
 * Shows a paged, filterable list of notifications fetched from the server in a RecyclerView, and
 * opens a matching screen when one is tapped. onCreateView binds the views. onActivityCreated then
 * wires the toolbar sort action, pull-to-refresh and the sort dialog callbacks, builds the adapter
 * through setUpRecyclerView and requests page 1. Every fetch goes through getMyNotificationList,
 * which reads the shared paging fields and the filter and sort fields; its callback appends the
 * page to the adapter and updates those paging fields. Refresh and every filter change clear the
 * adapter and restart from page 1, while the scroll listener advances one page at a time.
 */
package com.valvirix.sactin.Notification.Notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetMyNotificationResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Notification.NotificationDetailsActivity
import com.valvirix.sactin.R

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MyNotificationsFragment : Fragment() {
    /**
     * Holds only the items of the most recent page response: it is cleared before each request and
     * replaced in onResponse, while the adapter keeps the accumulated rows.
     */
    var notificationList: ArrayList<MyNotificationModel> = ArrayList()
    /**
     * Read by the scroll listener. Once true, scrolling no longer triggers loadMoreItems until a
     * refresh or filter change sets it back to false.
     */
    var isLastPage: Boolean = false
    /**
     * True while a request is in flight so the scroll listener does not start a second one;
     * cleared in both onResponse and onFailure.
     */
    var isLoading: Boolean = false
    /**
     * Page to request next. It is overwritten by the server's current_page on success, and the
     * value 1 also decides whether the refresh spinner is shown and hidden.
     */
    var current_page: Int = 1
    /**
     * page_count and last_page are copied from each successful response and used in the last-page
     * test.
     */
    var page_count: Int = 0
    var last_page: Int = 0
    var myNotificationsAdapter: MyNotificationsAdapter? = null


    /**
     * Sort and filter choices reported by the sort dialog. They stay set and are sent with every
     * later request, including next pages and pull-to-refresh, until the dialog reports new
     * values.
     */
    var sortByDate: String? = null
    var sortByPriority: String? = null

    var notificationType: Int? = null
    var notificationPriority: Int? = null

    /**
     * Created at the end of onActivityCreated with both listener objects, so the dialog's choices
     * call back into this fragment.
     */
    lateinit var sortDialog: SortFragment

    lateinit var toolBarLayout: Toolbar
    lateinit var recyclerView: RecyclerView
    lateinit var textViewNoData: TextView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView: View =
            inflater.inflate(R.layout.fragment_my_notifications, container, false)
        // Views are looked up through the com.valvirix.sactin.depaulnh R class while the layout
        // comes from this package's R. The lateinit fields assigned here must be set before
        // onActivityCreated uses them.
        textViewNoData = fragmentView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewNoData)
        toolBarLayout = fragmentView.findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        recyclerView = fragmentView.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerview)
        swipeRefreshLayout = fragmentView.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        return fragmentView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only the action_sort item opens the dialog, but every click is reported as handled by
        // returning true.
        toolBarLayout.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_sort -> {
                    sortDialog.show(childFragmentManager, "dialog")
                }
            }

            true
        }

        // Pull-to-refresh empties the adapter and resets paging to page 1 before refetching, so
        // the new first page is not appended after old rows. It relies on setUpRecyclerView having
        // created the adapter.
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            myNotificationsAdapter!!.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getMyNotificationList()
        })
        // Fresh paging state for the first load. setUpRecyclerView must run before
        // getMyNotificationList because the response handler appends to the adapter it creates.
        isLastPage = false
        isLoading = false
        current_page = 1

        setUpRecyclerView()
        getMyNotificationList()

        val onCheckBoxFilterListener: SortFragment.CheckBoxFilterListener =
            object : SortFragment.CheckBoxFilterListener {
                // Each sort callback clears the adapter, goes back to page 1, allows more pages,
                // stores the new value, then refetches. Date and priority sorts live in separate
                // fields, so choosing one does not clear the other.
                override fun onNotificationSortByDate(date: String?) {
                    myNotificationsAdapter!!.clearData()
                    current_page = 1
                    isLastPage = false
                    sortByDate = date
                    getMyNotificationList()
                }

                override fun onNotificationSortByPriority(priority: String?) {
                    myNotificationsAdapter!!.clearData()
                    current_page = 1
                    isLastPage = false
                    sortByPriority = priority
                    getMyNotificationList()
                }
            }

        var onFilterListener: SortFragment.FilterListener = object : SortFragment.FilterListener {
            // The type and priority filters follow the same steps. A null argument is stored as is
            // and sent with the next request.
            override fun onNotificationTypeChanged(type: Int?) {
                myNotificationsAdapter!!.clearData()
                notificationType = type
                current_page = 1
                isLastPage = false
                getMyNotificationList()
            }

            override fun onNotificationPriorityChanged(priority: Int?) {
                myNotificationsAdapter!!.clearData()
                notificationPriority = priority
                current_page = 1
                isLastPage = false
                getMyNotificationList()
            }

        }
        this.sortDialog = SortFragment.newInstance(onFilterListener, onCheckBoxFilterListener)
    }

    // For recyclerview setup

    // the screens of other areas are started by class name while they are out of this build (as MainActivity's tabs)
    fun setUpRecyclerView() {

        // A new layout manager replaces the one set in onCreateView, and the same instance is
        // handed to the pagination listener below.
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)

        //For Adapter listener

        var onListClickListener: MyNotificationsAdapter.OnListClickListener = object : MyNotificationsAdapter.OnListClickListener {
            override fun onlistclicked(item: MyNotificationModel) {
                val intent: Intent
                // Dispatches on the notification's type code. Code 1 opens the detail screen with
                // int_notification_data passed as notification_id, codes 2 to 14 start a screen by
                // its class name string with no extras, and code 15 passes the notification text
                // to the birthday screen. Any other code matches no branch, so the tap does
                // nothing.
                when(item.int_notification_type){
                    1 -> {
                        intent = Intent(activity, NotificationDetailsActivity::class.java)
                        intent.putExtra("notification_id", item.int_notification_data)
                        startActivity(intent)
                    }
                    2->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Homework.Student.StudentHomeworksActivity")
                        startActivity(intent)
                    }
                    3->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Assessment.StudentAssessmentActivity")
                        startActivity(intent)
                    }

                    4->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.E_Diary.E_DiaryStudentActivity")
                        startActivity(intent)
                    }
                    5->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.OnlineExam.OnlineExamListStudentActivity")
                        startActivity(intent)
                    }
                    6->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Quiz.QuizActivity")
                        startActivity(intent)
                    }
                    7->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Attendance.AttendanceViewActivity")
                        startActivity(intent)
                    }
                    8->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Fees.FeesActivity")
                        startActivity(intent)
                    }
                    9->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Chat.ChatsActivty")
                        startActivity(intent)
                    }
                    10->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.TestPaper.TestPaperStudentActivity")
                        startActivity(intent)
                    }
                    11->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.OnlineAdmission.OnlineAdmissionActivity")
                        startActivity(intent)
                    }
                    12->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.OnlineClassLinks.StudentOnlineClassLinksActivity")
                        startActivity(intent)
                    }

                    13->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Feedback.FeedbacksActivity")
                        startActivity(intent)
                    }
                    14->{
                        intent = Intent().setClassName(requireContext(), "com.valvirix.sactin.Exam.Student.ExamMarksActivity")
                        startActivity(intent)
                    }
                    15-> {
                        intent = Intent(activity, BirthdayNotificationWishActivity::class.java)
                        intent.putExtra("notification_content", item.text_notification_content)
                        startActivity(intent)
                    }
                }

            }
        }


        myNotificationsAdapter = MyNotificationsAdapter(onListClickListener)


        recyclerView.adapter = myNotificationsAdapter

        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            // Both overrides report the fragment's paging fields, so the listener stops asking for
            // pages while a request runs or after the last page.
            override fun isLastPage(): Boolean = this@MyNotificationsFragment.isLastPage

            override fun isLoading(): Boolean {
                return isLoading
            }

            // Moves to the next page before fetching. If the request fails, onFailure steps
            // current_page back: when page 3 fails it returns to 2, and the next scroll asks for 3
            // again.
            override fun loadMoreItems() {
                isLoading = true
                current_page += 1
                getMyNotificationList()
            }
        })
    }


    fun getMyNotificationList() {
        // Marks loading before anything else so a scroll during this call does not queue a second
        // page.
        isLoading = true
        // The spinner is only driven for page 1; later pages leave it alone.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        textViewNoData.visibility = View.GONE
        notificationList.clear()
        var mService: Call<GetMyNotificationResult>? = null

        // When the fragment is not attached, mService stays null and no request is sent.
        activity?.let {
            val client: Retrofit = APIClient.getInstance()!!.getClient(it)!!
            val apiInterface = client.create(APIInterface::class.java)
            // The current page, filters and sorts are all passed on each call, so a next-page
            // request keeps the same filter and order as page 1.
            mService = apiInterface.getMyNotificationList(current_page,null,notificationPriority,notificationType,sortByDate,sortByPriority)
        }

        mService?.enqueue(object : Callback<GetMyNotificationResult?> {
            override fun onResponse(call: Call<GetMyNotificationResult?>, response: Response<GetMyNotificationResult?>) {
                // Tested before current_page is overwritten below, so it still refers to the page
                // that was asked for.
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    notificationList = response.body()!!.data.data

                    page_count = response.body()!!.data.page_count
                    // The server's page number replaces the local one.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // A page counts as the last when it equals last_page or returns fewer rows
                    // than page_count. For example, with page_count 10 and last_page 5, page 2
                    // with 10 rows keeps paging on, while page 2 with 7 rows, or page 5, sets
                    // isLastPage and clears hasLoading.
                    if (current_page == last_page || notificationList.size < page_count) {
                        isLastPage = true
                        myNotificationsAdapter?.hasLoading = false
                    } else {
                        myNotificationsAdapter?.hasLoading = true
                    }

                    // Rows are appended, so the list grows page by page until a refresh or filter
                    // change clears the adapter.
                    myNotificationsAdapter?.addData(response.body()!!.data.data)
                } else {
                    // An unsuccessful response stops further paging. The no-data text appears when
                    // the latest page list is empty.
                    if (notificationList.size == 0) textViewNoData.visibility =
                        View.VISIBLE
                    isLastPage = true
                    myNotificationsAdapter?.hasLoading = false
                    myNotificationsAdapter?.notifyItemChanged(myNotificationsAdapter!!.itemCount)
                }
            }

            override fun onFailure(call: Call<GetMyNotificationResult?>, t: Throwable) {
                // On a failure the spinner is always stopped. If the fragment still has a context,
                // a toast shows the error message, or the throwable's string when it has no
                // message.
                swipeRefreshLayout.isRefreshing = false
                isLoading = false
                // Page 1 is never stepped below 1.
                if (current_page > 1) current_page -= 1
                context?.let { Toast.makeText(it, t.message ?: t.toString(), Toast.LENGTH_SHORT).show() }
                call.cancel()
            }
        })
    }



    companion object {

    }
}
