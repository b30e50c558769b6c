/*
 * Shows a teacher's online classes for one subject as a paged list, and lets the teacher end a
 * live session, delete a class or share it to another subject. The subject comes serialized in the
 * fragment arguments. getOnlineClasses fetches one page at a time into the adapter;
 * onActivityCreated starts it, and swipe-to-refresh and the scroll listener's loadMoreItems call
 * it again. The scroll listener and the network callbacks share isLoading, isLastPage and
 * current_page, and reload resets them before fetching page 1 again. A successful end-live update,
 * a successful share and a create result from onActivityResult all finish by calling reload.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.DeleteOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.GetSubjectOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.ShareOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity

import es.dmoral.toasty.Toasty

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_teacher_online_class_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassesTeacherFragment : Fragment() {

    /**
     * Holds only the page fetched most recently; the adapter builds up the full list through
     * addData.
     */
    private var mValues: ArrayList<OnlineClassModel> = ArrayList()
    private lateinit var mAdapter: TeacherSubjectOnlineClassesAdapter
    /**
     * Built in setupRecylerView with this fragment and handed to the adapter.
     */
    private var listener: OnListClickListener? = null

    /**
     * onActivityResult reloads only for this request code with RESULT_OK and a "create_status"
     * extra.
     */
    val REQ_CODE = 123

    /**
     * Assigned in onActivityCreated from the arguments; getOnlineClasses reads its
     * teacher_subject_id, so it must be set before any fetch.
     */
    lateinit var selected_subject: SubjectModel

    /**
     * The pagination scroll listener reads these flags through its isLoading and isLastPage
     * overrides.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false

    /**
     * Copied from each successful page response. current_page is 1-based: it goes up before a
     * load-more request and back down on a network failure.
     */
    var page_count = 0
    var current_page = 1
    var last_page: Int = 0

    /**
     * Set only when the share dialog is shown; stays null until then.
     */
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    private var buttonEndLive: Button? = null
    private var dialogProgress: ProgressBar? = null

    /**
     * Dismissed after a share succeeds.
     */
    var ShareAlertDialog: AlertDialog? = null
    private var mDialogEndLive: AlertDialog? = null
    /**
     * Spinner position p shows subjectList[p - 1], because position 0 is a placeholder entry.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    /**
     * Click callbacks passed to the adapter in setupRecylerView.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel?)
        fun onMoreClicked(item: OnlineClassModel?, pos: Int, imageView: ImageView?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_teacher_online_class_list, container, false)
    }

    /**
     * Without arguments this returns before the list is set up, so selected_subject and mAdapter
     * stay unset. getOnlineClasses is called before setupRecylerView, but its response arrives
     * asynchronously, after mAdapter has been assigned within this same call.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments == null)
            return
        selected_subject = requireArguments().getSerializable("selected_subject") as SubjectModel
        getOnlineClasses()

        // Pull-to-refresh does the same reset as reload: it clears the adapter and paging state
        // and then fetches page 1.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getOnlineClasses()
        }


        setupRecylerView()
    }

    /**
     * Shows a dialog with two actions: end the live session, or open the class in the player.
     */
    fun showEndLiveDialog(context: Context, mClass: OnlineClassModel) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_end_live_session, null)
        mDialogEndLive = AlertDialog.Builder(context)!!.setView(view).show()
        dialogProgress = view.findViewById(R.id.progressBar)
        buttonEndLive = view.findViewById(R.id.buttonEndLive)
        buttonEndLive?.setOnClickListener {
            // The button is disabled so repeated taps send no duplicate requests; both network
            // callbacks enable it again.
            buttonEndLive?.isEnabled = false
            updateAfterLiveStopped(mClass)
        }

        view.findViewById<Button>(R.id.buttonWatch).setOnClickListener {
            mDialogEndLive?.dismiss()
            val intent = Intent(context, OnlineClassPlayerNewActivity::class.java)
            // The player receives the class as a Serializable extra under the key "class".
            intent.putExtra("class", mClass as Serializable?)
            startActivity(intent)
        }

    }

    /**
     * Sends the class back with a video file name built from its code, for example code "abc123"
     * becomes "abc123.mp4". On success the dialog closes and the list reloads. On an HTTP error or
     * a network failure the dialog stays open with its button enabled again, so the teacher can
     * retry.
     */
    fun updateAfterLiveStopped(mClass: OnlineClassModel) {
        dialogProgress?.visibility = View.VISIBLE
        // Null or empty times become "" so that the !! on them in the request below cannot throw.
        if (mClass.online_class_etime.isNullOrEmpty())
            mClass.online_class_etime = ""

        if (mClass.online_class_stime.isNullOrEmpty())
            mClass.online_class_stime = ""

        // Throws NullPointerException if the fragment has no context at this point.
        val client = context?.let { APIClient.getInstance()!!.getClient(it) }
        ?: throw NullPointerException()
        client.create(APIInterface::class.java)
                .upDateOnlineClass(mClass.id, mClass.int_teacher_subject_id, mClass.int_class_division_id, (mClass.online_class_code + ".mp4"), mClass.online_class_stime!!, mClass.online_class_etime!!, mClass.online_class_topic, mClass.online_class_description, mClass.is_published)
                .enqueue(object : Callback<CreateOnlineClassResult> {
                    override fun onResponse(call: Call<CreateOnlineClassResult>, response: Response<CreateOnlineClassResult>) {
                        buttonEndLive?.isEnabled = true
                        dialogProgress?.visibility = View.GONE
                        if (response.isSuccessful) {
                            mDialogEndLive?.dismiss()
                            reload()
                        } else if (response.code() ==500) {
                            context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toasty.LENGTH_SHORT, true).show()  }
                        }else {
                            context?.let { Toasty.error(it, "Something Went Wrong", Toasty.LENGTH_SHORT, true).show() }
                        }
                    }

                    override fun onFailure(call: Call<CreateOnlineClassResult>, t: Throwable) {
                        buttonEndLive?.isEnabled = true
                        dialogProgress?.visibility = View.GONE
                        Log.e("Upload error:", t.message.toString())
                        context?.let {
                            Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                        }
                    }
                })
    }

    private fun setupRecylerView() {

        listener = ListItemClickListener(this)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        mAdapter = TeacherSubjectOnlineClassesAdapter(listener)
        recyclerView?.adapter = mAdapter
        // loadMoreItems sets isLoading before moving to the next page. The listener's isLoading
        // override then reports true until the response or failure clears it.
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            override fun isLastPage(): Boolean {
                return this@OnlineClassesTeacherFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@OnlineClassesTeacherFragment.isLoading
            }

            override fun loadMoreItems() {
                this@OnlineClassesTeacherFragment.isLoading = true
                current_page += 1
                getOnlineClasses()
            }
        })

    }

    /**
     * Fetches current_page of the selected subject's classes and appends them to the adapter.
     */
    private fun getOnlineClasses() {

        isLoading = true

        // The refresh spinner is shown only for the first page; later pages rely on the adapter's
        // loading state.
        if (current_page == 1)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

        // The empty-state text is hidden for every request and shown again only when the result is
        // still empty.
        textViewNoData?.visibility = View.GONE
        val client = context?.let { APIClient.getInstance()!!.getClient(it) }
        ?: throw NullPointerException()
        val apii = client.create(APIInterface::class.java)

        apii.getTeacherSubjectOnlineClasses(selected_subject.teacher_subject_id, current_page).enqueue(object : Callback<GetSubjectOnlineClassResult> {
            override fun onResponse(call: Call<GetSubjectOnlineClassResult>, response: Response<GetSubjectOnlineClassResult>) {
                if (current_page == 1) view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                isLoading = false
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        mValues = response.body()?.data?.data ?: throw NullPointerException()
                        page_count = response.body()!!.data!!.page_count
                        // current_page is overwritten with the page number the server reports, not
                        // the one requested.
                        current_page = response.body()!!.data!!.current_page
                        last_page = response.body()!!.data!!.last_page
                        // Another page is expected only if this is not the last page and this page
                        // is full. For example, page_count 10, current 2, last 5 with 10 items
                        // keeps the loading footer. 7 items, or current 5, sets isLastPage
                        // instead.
                        if((current_page != last_page && mValues.size >= page_count)) {
                            mAdapter.setHasLoading(true)
                        } else {
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        }
                        mAdapter.addData(mValues)

                        // The empty text appears only once no more pages can come and the adapter
                        // holds nothing.
                        if (mAdapter.getCount() == 0 && isLastPage) {
                            view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                        }
                    }
                }else if (mAdapter.getCount() == 0) {
                    view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<GetSubjectOnlineClassResult>, t: Throwable) {
                if (current_page == 1) view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                // Undoes the increment from loadMoreItems so the next scroll asks for the same
                // page again; page 1 never drops below 1.
                if (current_page > 1) current_page -= 1
                isLoading = false
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }


    /**
     * Unlike the other calls, this one uses the cache client. On success it removes only the row
     * at pos, with no reload, so pos must still match the adapter row when the response arrives.
     */
    fun deleteOnlineClass(item: OnlineClassModel, pos: Int) {

        view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        val cacheClient = context?.let { APIClient.getInstance()!!.getCacheClient(it) }
        ?: throw NullPointerException()
        cacheClient.create(APIInterface::class.java)
                .deleteOnlineClass(item.id)
                .enqueue(object : Callback<DeleteOnlineClassResult> {
                    override fun onResponse(call: Call<DeleteOnlineClassResult>, response: Response<DeleteOnlineClassResult>) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        if (response.isSuccessful) {
                            context?.let { Toasty.success(it, response.body()?.message!!, Toasty.LENGTH_SHORT, true).show() }
                            mAdapter
                                    ?.removeValue(pos)
                        } else {
                            context?.let { Toasty.error(it, "Failed To Delete !", Toasty.LENGTH_SHORT, true).show() }
                        }
                    }

                    override fun onFailure(call: Call<DeleteOnlineClassResult>, t: Throwable) {
                        call.cancel()
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        context?.let {
                            Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                        }
                    }
                })
    }

    /**
     * Resets paging to page 1, clears the adapter and fetches again. The end-live, share and
     * activity-result flows call it after they succeed.
     */
    fun reload() {
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getOnlineClasses()
    }


    /**
     * Posts the class under another subject. A null link or null times are sent as "", while
     * online_class_code must not be null. On success it shows a toast, reloads the list and closes
     * the share dialog.
     */
    fun shareOnlineClass(item: OnlineClassModel) {

        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val client = context?.let { APIClient.getInstance()!!.getClient(it) }
        ?: throw NullPointerException()
        val apii = client.create(APIInterface::class.java)

        apii.shareOnlineClass(
                item.int_teacher_subject_id,
                item.int_class_division_id,
                item.online_class_link.orEmpty(), item.online_class_code!!,
                item.online_class_topic,
                item.online_class_description,
                item.online_class_stime.orEmpty(),
                item.online_class_etime.orEmpty())
                .enqueue(object : Callback<ShareOnlineClassResult> {
                    override fun onResponse(call: Call<ShareOnlineClassResult>, response: Response<ShareOnlineClassResult>) {

                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        if (response.isSuccessful) {
                            context?.let { Toasty.success(it, response.body()!!.message!!, Toasty.LENGTH_SHORT, true).show() }
                            reload()
                            ShareAlertDialog?.dismiss()
                        } else {
                            context?.let { Toasty.error(it, "Failed To Share !", Toasty.LENGTH_SHORT, true).show() }
                        }
                    }

                    override fun onFailure(call: Call<ShareOnlineClassResult>, t: Throwable) {
                        call.cancel()
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        context?.let {
                            Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                        }
                    }
                })
    }

    /**
     * Uses the framework AlertDialog. Only the positive button starts the delete, passing along
     * the row position it received.
     */
    fun showDeleteConfirmDialog(item: OnlineClassModel, pos: Int) {
        android.app.AlertDialog.Builder(context)
                .setMessage("Are sure to delete this class ? \n ${item.online_class_topic}")
                .setPositiveButton(android.R.string.yes) { di, i -> deleteOnlineClass(item, pos) }
                .setNegativeButton(android.R.string.cancel, DeleteCancelClickListener)
                .show()
    }

    /**
     * The dialog is built only when a context is attached, otherwise ShareAlertDialog stays null.
     * The spinner is filled later by getTeacherSubjects.
     */
    fun showShareDialog(item: OnlineClassModel, pos: Int) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_share_online_class, null)

        var builder: AlertDialog.Builder? = null
        if (context != null) {
            builder = AlertDialog.Builder(context!!).setView(view)
        }

        ShareAlertDialog = builder?.show()

        appCompatSpinnerSubject = view.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSpinnerSubject)
        getTeacherSubjects()

        view.findViewById<Button>(R.id.buttonDone).setOnClickListener {

            // Until the subjects arrive the spinner has no adapter and reports -1, so this check
            // catches both that case and the placeholder at position 0.
            if(appCompatSpinnerSubject!!.selectedItemPosition <=0)
                Toast.makeText(context,"Please Choose a Subject !",Toast.LENGTH_SHORT).show()
            else{
                // Spinner position 3, for example, maps to subjectList[2].
                val model = subjectList[appCompatSpinnerSubject!!.selectedItemPosition-1]

                // The copy keeps the code, topic, link, description and teacher of the original
                // class, but takes the class division, teacher-subject id and names from the
                // chosen subject. Start and end times are not passed here, so they take
                // OnlineClassModel's defaults.
                val sharedClass = OnlineClassModel(
                        online_class_code = item.online_class_code,
                        int_class_division_id = model.class_division_id,
                        int_teacher_subject_id = model.teacher_subject_id,
                        online_class_topic = item.online_class_topic,
                        online_class_link = item.online_class_link,
                        online_class_description = item.online_class_description,
                        class_name = model.class_name,
                        division_name = model.division_name,
                        subject_name = model.subject_name,
                        teacher_user_id = item.teacher_user_id)
                shareOnlineClass(sharedClass)
            }


        }
    }


    /**
     * Builds labels one longer than subjectList. Index 0 is the placeholder, and each later entry
     * reads like "Maths (X A)" from subject, class and division names.
     */
    private fun setupSpinner() {
        val strings = arrayOfNulls<String>(subjectList.size + 1)
        strings[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            strings[i + 1] = "" + subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }

        // Without a context the spinner's adapter is set to null, which leaves it empty.
        var adapter: ArrayAdapter<*>? = null
        if (context != null) {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, strings)
        }
        adapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = adapter
        appCompatSpinnerSubject?.onItemSelectedListener = SpinnerItemSelectedListener()

    }


    /**
     * On success this replaces subjectList and rebuilds the spinner. An unsuccessful HTTP status
     * only hides the progress bar and shows no message.
     */
    private fun getTeacherSubjects() {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val client = context?.let { APIClient.getInstance()!!.getClient(it) }
        ?: throw NullPointerException()
        client.create(APIInterface::class.java)
                .getTeacherSubjectList()
                .enqueue(object : Callback<TeacherSubjectResult> {
                    override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        if (response.isSuccessful) {
                            subjectList = response.body()?.data ?: throw NullPointerException()
                            setupSpinner()
                        }
                    }

                    override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                        view?.findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE

                        context?.let {
                            Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                        }
                    }
                })
    }

    /**
     * Reloads only for REQ_CODE with RESULT_OK and a "create_status" extra; data must not be null
     * in that case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.hasExtra("create_status")) {
                reload()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; the caller has to set "selected_subject",
         * otherwise onActivityCreated returns early.
         */
        fun newInstance(): OnlineClassesTeacherFragment {
            return OnlineClassesTeacherFragment()
        }
    }
}
