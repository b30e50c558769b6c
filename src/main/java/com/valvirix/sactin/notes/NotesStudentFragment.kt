/*
 * Shows a paged list of notes for the child held in an activity-scoped NotesViewModel, with a
 * horizontal subject filter and a popup for switching between the parent's children.
 * onActivityCreated fills the header from the view model, fetches the children and subjects when
 * the view model has none, builds the notes list and calls reload. reload resets the paging state
 * and calls getNotes. A scroll listener bumps current_page and calls getNotes again until the
 * server reports the last page. Picking a subject or a child writes the choice into the view model
 * and reloads from page one, so the paging and filter state outlives this fragment's view.
 */
package com.valvirix.sactin.notes

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetNotesResult
import com.valvirix.sactin.Api.APIInterface.Model.GetSubjectsResult
import com.valvirix.sactin.Api.APIInterface.Model.ParentStudentListResult
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Views are bound in onCreateView and used from onActivityCreated on; the lateinit fields throw if
 * touched before that.
 */
class NotesStudentFragment : Fragment() {
    /**
     * Scoped to the host activity, so the same instance is returned to any fragment of that
     * activity, including the notes files screen navigated to below.
     */
    lateinit var viewModel: NotesViewModel
    lateinit var rootView: CoordinatorLayout

    lateinit var imageViewStudent: CircleImageView

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var textViewNoData: TextView
    lateinit var recyclerViewNotes: RecyclerView
    lateinit var recyclerViewSubjects: RecyclerView
    lateinit var toolbarLayout: Toolbar

    /**
     * Kept so an earlier popup can be dismissed before a new one is shown, and so the child click
     * listener can close it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Replaced on every initList call; the network callbacks reach it through safe calls.
     */
    var mAdapter: NotesAdapter? = null
    var subjectAdapter: SubjectFilterAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v = inflater.inflate(R.layout.fragment_notes_student, container, false)
        rootView = v.findViewById(R.id.rootView)


        imageViewStudent=v.findViewById(R.id.imageViewStudent)


        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout)
        textViewNoData = v.findViewById(R.id.textViewNoData)
        recyclerViewNotes = v.findViewById(R.id.recyclerViewNotes)
        recyclerViewSubjects = v.findViewById(R.id.recyclerViewSubjects)
        toolbarLayout = v.findViewById(R.id.toolbarLayout)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

         viewModel = ViewModelProvider(requireActivity()).get(NotesViewModel::class.java)
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // selected_student must already be set in the view model before this screen opens; the !!
        // throws otherwise.
        toolbarLayout.subtitle =
            viewModel.selected_student!!.student_name + ", " + viewModel.selected_student!!.class_name + " " + viewModel.selected_student!!.division_name
        context?.let {
            // The photo field is a path appended to BASE_URL; the empty profile drawable shows
            // until it loads.
            Glide.with(it).load(APIClient.BASE_URL + viewModel.selected_student!!.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(imageViewStudent)
        }

        imageViewStudent.setOnClickListener {
            // With one child or none there is nothing to switch to, so the tap is ignored.
            if (viewModel.childrenList.size > 1) {
                showPopupList()
            }
        }

        // Children are fetched once per view model; the request is asynchronous, so taps made
        // before it returns do nothing.
        if (viewModel.childrenList.size == 0) {
            getParentChildren()
        }
        swipeRefreshLayout.setOnRefreshListener {
            reload()
        }
        // A fresh adapter is built each time the view is created, for example when coming back
        // from the files screen.
        initList()
        // When the new adapter holds no notes, reload requests page one; otherwise the list is
        // built again without a request.
        if (mAdapter?.mValues?.size == 0) {
            reload()
        } else {
            initList()
        }


        // Subjects fetched on an earlier visit are reused, so only the first visit requests them.
        if(viewModel.subjectList.size==0) {
            getSubjectList()
        }
        else
            context?.let { setUpSubjects(it) }


    }
    /**
     * Clears the list and resets the page to 1, isLastPage and isLoading before fetching, so
     * getNotes takes its page-one path and the scroll listener is not blocked by flags left from
     * the previous filter.
     */
    fun reload() {
        mAdapter?.clearData()
        mAdapter?.temp_date = ""
        viewModel.current_page = 1
        mAdapter?.setHasLoading(false)
        viewModel.isLastPage = false
        viewModel.isLoading=false
        getNotes()
    }

    fun initList() {
        // The same layout manager is handed to the pagination listener below.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        recyclerViewNotes.layoutManager = layoutManager
        mAdapter= NotesAdapter(object : NotesAdapter.OnListClickListener {
            override fun onListClick(item: NotesModel, pos: Int) {
                // Cleared before navigating so the files screen starts empty for the newly chosen
                // note.
                viewModel.notesFilesList = arrayListOf()
                val bundle = Bundle()
                // The note travels in the bundle under the key e_note.
                bundle.putSerializable("e_note", item)
                findNavController().navigate(
                       R.id.action_notesStudentFragment_to_notesFilesFragment,
                    bundle
                )
            }

            // Long press has no action on this screen.
            override fun onListLongPress(item: NotesModel, position: Int) {

            }


        },SharedPrefManager.getInstance(requireContext()).user)
        recyclerViewNotes.adapter = mAdapter
        recyclerViewNotes.addOnScrollListener(object :
            PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                // isLoading is set before the page is bumped, and isLoading() reports it back to
                // the listener while the request runs.
                viewModel.isLoading = true
                viewModel.current_page++

                getNotes()
            }

            override fun isLastPage(): Boolean {
                return viewModel.isLastPage
            }

            override fun isLoading(): Boolean {
                return viewModel.isLoading
            }
        })
    }
    /**
     * Page one shows the pull-to-refresh spinner; later pages rely on the adapter's loading row
     * instead.
     */
    fun getNotes() {
        viewModel.isLoading = true
        if (viewModel.current_page == 1)
            swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE
        val api =
            context?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) }

        // selected_subject is null until a filter is chosen and again after a child switch, and
        // null is passed for the subject then.
        api!!.getENotes(viewModel.current_page, viewModel.selected_student?.class_id,viewModel.selected_student?.division_id,null,viewModel.selected_subject?.id,null).enqueue(object :
            Callback<GetNotesResult> {
            override fun onResponse(
                call: Call<GetNotesResult>,
                response: Response<GetNotesResult>
            ) {
                // Only page one turned the spinner on, so only page one turns it off.
                if (viewModel.current_page == 1)
                    swipeRefreshLayout.isRefreshing = false
                viewModel.isLoading=false
                if (response.isSuccessful) {
                    // When success is false nothing changes: the list keeps its items and no
                    // message is shown.
                    if (response.body()!!.success) {

                            val data = response.body()!!.data.data
                            val page_count = response.body()!!.data.page_count
                        val current_page = response.body()!!.data.current_page
                        val last_page = response.body()!!.data.last_page

                            // Example: on page 3 of 3, or with page_count 10 and only 7 items
                            // returned, this is the last page and the loading row is removed;
                            // otherwise the row stays for the next scroll.
                            if (current_page == last_page || data.size < page_count) {

                                viewModel.isLastPage = true
                                mAdapter?.setHasLoading(false)
                            } else {

                                mAdapter?.setHasLoading(true)
                            }
                            // Items are appended after the loading-row flag is set.
                            mAdapter?.addData(data)

                            // The empty message shows only when nothing is listed and no page
                            // remains, e.g. page one returning zero items with last_page 1.
                            if (mAdapter?.getCount() == 0 && viewModel.isLastPage) {
                                textViewNoData.visibility = View.VISIBLE
                                mAdapter!!.setHasLoading(false)
                            }

                    }
                } else {
                    // A non-2xx reply shows the no-data text but leaves isLastPage unchanged.
                    textViewNoData.visibility = View.VISIBLE
                    mAdapter?.setHasLoading(false)
                }
            }

            override fun onFailure(
                call: Call<GetNotesResult>,
                t: Throwable
            ) {
                // The spinner is cleared on failure whatever the page.
                swipeRefreshLayout.isRefreshing = false
                viewModel.isLoading = false
                // Undoes the bump made by loadMoreItems so the next scroll asks for the same page
                // again; a failed page 2 puts current_page back to 1.
                if (viewModel.current_page > 1) viewModel.current_page--
               context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }
    private fun getParentChildren() {
        val api =
            context?.let { APIClient.getInstance()!!.getCacheClient(it)!!.create(APIInterface::class.java) }

        api!!.getChildren().enqueue(object : Callback<ParentStudentListResult> {
            override fun onResponse(
                call: Call<ParentStudentListResult>,
                response: Response<ParentStudentListResult>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()
                    // A null body yields an empty list, so the fetch runs again on the next
                    // onActivityCreated.
                    val data = result?.data ?: arrayListOf()
                    viewModel.childrenList = data
                }
            }

            override fun onFailure(
                call: Call<ParentStudentListResult>,
                t: Throwable
            ) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }
    private fun showPopupList() {
        // Any popup still open from an earlier tap is closed first.
        popupWindow?.dismiss()
        val inflater =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_list_layout, null)

        // create the popup window
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Sized to its content; with isOutsideTouchable, the background drawable lets a tap
        // outside close it.
        popupWindow = PopupWindow(popupView, width, height)
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // Enter and exit transitions on PopupWindow exist from API 23, so older devices show it
        // without the slide.
        if (Build.VERSION.SDK_INT >= 23) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow!!.enterTransition = slideIn
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.TOP
            popupWindow!!.exitTransition = slideOut
        }

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerView)

        val listener = object : AttendanceViewActivity.OnStudentListClickListener {
            override fun onListClick(item: StudentModel) {
                // Switching child updates the header, drops the subject filter, fetches the new
                // class's subjects, reloads notes from page one and closes the popup.
                viewModel.selected_student=item
                toolbarLayout.subtitle =
                    viewModel.selected_student!!.student_name + ", " + viewModel.selected_student!!.class_name + " " + viewModel.selected_student!!.division_name
                Glide.with(context!!).load(APIClient.BASE_URL + item.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageViewStudent)
                viewModel.selected_subject = null   // the other child's class has its own subjects
                // Both calls run asynchronously; reload does not wait for the new subjects and
                // fetches without a subject filter.
                getSubjectList()
                       reload()
                popupWindow!!.dismiss()
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The list comes straight from the view model, filled earlier by getParentChildren.
        recyclerView.adapter = StudentAdapter(viewModel.childrenList, listener)
        popupWindow!!.showAsDropDown(imageViewStudent)
    }
    interface OnStudentListClickListener {
        fun onListClick(item: StudentModel)
    }
    /**
     * Fetches the subjects for the selected child's class and division and rebuilds the view
     * model's list with an All entry at index 0.
     */
    fun getSubjectList() {

        val api =
            activity?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) }

        api!!.getClassSubjects(viewModel.selected_student!!.class_id,viewModel.selected_student!!.division_id).enqueue(object :
            Callback<GetSubjectsResult> {
            override fun onResponse(
                call: Call<GetSubjectsResult>,
                response: Response<GetSubjectsResult>
            ) {
                if (response.isSuccessful) {
                        // Cleared first so that a child switch replaces the subjects instead of
                        // adding to them.
                        viewModel.subjectList.clear()
                    viewModel.subjectList.addAll(response.body()!!.data)
                    // Prepend an "All" entry to the subject filter
                    viewModel.subjectList.add(0,
                        SubjectModel(
                            0,
                            0,
                            0,
                            0,
                            "",
                            "All",
                            "",
                            0,
                            "",
                            0,
                            0,
                            true,
                            0
                        )
                    )
                    // The chips are built only if the fragment is still attached when the reply
                    // arrives.
                    context?.let { setUpSubjects(it) }

                }
            }

            override fun onFailure(
                call: Call<GetSubjectsResult>,
                t: Throwable
            ) {
                activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }
    /**
     * Needs a non-empty subjectList; both callers ensure this, since getSubjectList always inserts
     * the All entry at index 0.
     */
    fun setUpSubjects(context: Context) {

        val listener = object : SubjectFilterAdapter.OnListClickListener {
            override fun onlistclicked(item: SubjectModel) {
                // Choosing a chip stores the subject and reloads notes from page one with that
                // filter.
                viewModel.selected_subject = item
                reload()
            }
        }
        // Index 0 is marked selected each time the chips are built.
        viewModel.subjectList[0].is_selected = true
        recyclerViewSubjects.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // A new adapter is built on every call, bound to the view model's list.
        subjectAdapter = SubjectFilterAdapter(listener, viewModel.subjectList,SharedPrefManager.getInstance(context).user)
        recyclerViewSubjects.adapter = subjectAdapter


    }
}
