/*
 * Shows the subjects a user can pick before opening mark lists, and opens the next screen with the
 * chosen subject. The first display and each swipe-to-refresh pick the data source by role:
 * principals load every subject, and other users load their own teaching subjects. When the user's
 * class_teacher_id is above zero, that load then chains a second request for their class's
 * subjects, which are merged in without duplicates. Every load ends in setupRecyclerView, which
 * builds a new adapter over the shared subjectList. A tap on a subject navigates with it in a
 * bundle.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseSubjectFragment : Fragment() {

    /**
     * Inflated only once per fragment instance and then returned again, so coming back from the
     * back stack reuses the same view hierarchy with its list still attached.
     */
    var mview: View?=null
    lateinit var mAdapter: SubjectsAdapter
    /**
     * Shared by all three loaders: getTeacherSubjects and getAllSubjects clear it and then swap in
     * the response list, while getSubjects appends to it. Swapping the reference leaves any
     * earlier adapter on the old list, so each load ends by building a new adapter.
     */
    var subjectList = ArrayList<SubjectModel>()
    /**
     * Slide animations used when opening the mark-list screen: forward slides in from the right,
     * and back reverses the direction.
     */
    val options = navOptions { // Use the Kotlin DSL for building NavOptions
        anim {
            enter = R.anim.slide_from_right
            exit = R.anim.slide_to_left
            popEnter = R.anim.slide_from_left
            popExit = R.anim.slide_to_right
        }
    }

    /**
     * Passed to SubjectsAdapter in setupRecyclerView so that a tap on a row reaches navigation
     * code in this fragment.
     */
    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    companion object {
        fun newInstance(): ChooseSubjectFragment
        {
            return ChooseSubjectFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A fresh inflate happens only when no view was cached yet; otherwise the earlier view is
        // returned as is.
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_choose_subject, container, false)
        }
        return mview
    }


    /**
     * Sets up the header, the refresh listener and the first load. The refresh listener and the
     * first load use the same role check, so both call the same endpoint.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).
        setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                context?.let {
                    if (SharedPrefManager.getInstance(it).user.isUserPrincipal) {
                        getAllSubjects()
                    }
                    else {
                        getTeacherSubjects()
                    }
                }
            }
        })

        // An empty list means this is the first display or the last load returned nothing. When
        // the cached view comes back with items already loaded, no request is sent and the list
        // already shown is kept.
        if(subjectList.size==0){
           context?.let {
               if (SharedPrefManager.getInstance(it).user.isUserPrincipal) {
                   getAllSubjects()
               }
               else {
                   getTeacherSubjects()
               }
            }
        }
    }


    /**
     * These views are looked up in the host activity, not in this fragment's layout. Some ids come
     * from the com.valvirix.sactin.depaulnh R class. The publish switch and the batch, subject and
     * class labels are hidden, leaving only the title.
     */
    private fun setUpToolBar() {
        activity?.let {
            val textViewTitleSubject=it.findViewById<TextView>(R.id.textViewTitleSubject)
            val textViewTitle=it.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
            val textViewTitleBatch=it.findViewById<TextView>(R.id.textViewTitleBatch)
            val textViewClassName=it.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClassName)

            val switchPublish=it.findViewById<SwitchCompat>(com.valvirix.sactin.depaulnh.R.id.switchPublish)
            val textViewPublish=it.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewPublish)
            switchPublish.visibility=View.GONE
            textViewPublish.visibility=View.GONE
            textViewTitleBatch.visibility=View.GONE
            textViewTitleSubject.visibility=View.GONE
            textViewClassName.visibility=View.GONE
            textViewTitle.text="Choose Subject"
        }
    }


    /**
     * Called after each load finishes, and builds a new adapter over the current subjectList
     * reference. The loaders hide the no-data label before their request, and here it is shown
     * again only when the list ended up empty.
     */
    private fun setupRecyclerView() {
        val onListClick = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {

                val bundle=Bundle().apply {
                    putSerializable("subject",item)
                }
                // The whole SubjectModel goes into the bundle through putSerializable, so the
                // model must stay Serializable.
                findNavController().navigate(R.id.action_ChooseSubjectFragment_to_CreatedMarkListsFragment,bundle,options)
            }
        }
        if(subjectList.size==0)
        {
            requireView().findViewById<TextView>(R.id.textViewNoData)?.let {
                it.visibility=View.VISIBLE
            }
        }
        mAdapter = SubjectsAdapter(subjectList, onListClick)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = mAdapter
        }
    }


    /**
     * Loads the subjects of the stored user's class_id and div_id and appends only those not
     * already listed. It is called only from getTeacherSubjects after that list has been set, so
     * the result is the union of both lists.
     */
    private fun getSubjects() {
        var call: Call<APIInterface.Model.GetSubjectsResult>? = null
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        activity?.let {
            // With no stored user, call stays null and no request is sent.
            SharedPrefManager.getInstance(it).user?.let { user ->
                val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
                call = retrofit!!.create(APIInterface::class.java)
                    .getClassSubjects(user.class_id, user.div_id)
            }
        }
        activity?.let {
            if (call!= null) {
                if (call is Call<APIInterface.Model.GetSubjectsResult>) {
                    (call as Call<APIInterface.Model.GetSubjectsResult>)?.enqueue(object: Callback<APIInterface.Model.GetSubjectsResult> {
                        override fun onResponse(call: Call<APIInterface.Model.GetSubjectsResult>,
                                                response: Response<APIInterface.Model.GetSubjectsResult>) {
                            // The response can arrive after the view is destroyed, and requireView
                            // would then throw, so the callback returns early.
                            if (view == null) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                it.isRefreshing = false
                            }
                            if (response.isSuccessful) {
                                var list = response.body()!!.data

                                // Add only subjects not already in the list
                                for(newdata in list)
                                {
                                    // A subject counts as a duplicate only when class_id,
                                    // division_id and id all match. For example, if id 5 with
                                    // class 3 and division 2 is already listed, the same triple is
                                    // skipped, but id 5 with class 3 and division 4 is added.
                                    var olddata=subjectList.find {
                                        it.class_id==newdata.class_id &&
                                                it.division_id==newdata.division_id &&
                                                it.id==newdata.id
                                    }
                                    if (olddata==null)
                                    {
                                        subjectList.add(newdata)
                                    }
                                }
                            }
                            // This runs even when the response is unsuccessful, so the teacher's
                            // own subjects are still shown on their own.
                            setupRecyclerView()
                        }

                        // Stops the refresh spinner and shows a network error toast, only while
                        // the fragment is attached to an activity.
                        override fun onFailure(call: Call<APIInterface.Model.GetSubjectsResult>, t: Throwable) {
                            activity?.let {
                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                                Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Used for users who are not principals. It clears the list first, so an unsuccessful response
     * leaves it empty and the no-data label appears.
     */
    private fun getTeacherSubjects() {
        var call: Call<APIInterface.Model.TeacherSubjectResult>? = null
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        subjectList.clear()
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
            call = retrofit!!.create(APIInterface::class.java).getTeacherSubjectList()
        activity?.let {
            if (call!= null) {
                if (call is Call<APIInterface.Model.TeacherSubjectResult>) {
                    call?.enqueue(object: Callback<APIInterface.Model.TeacherSubjectResult> {
                        override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>,
                                                response: Response<APIInterface.Model.TeacherSubjectResult>) {
                            if (view == null) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                it.isRefreshing = false
                            }
                            if (response.isSuccessful) {
                                 // Replaces the list with the response instead of merging into it,
                                 // so entries from an earlier load are dropped.
                                 subjectList = response.body()!!.data
                            }
                            // Class teachers also get their class's subjects
                            context?.let {
                                // A class_teacher_id above zero chains getSubjects, which turns
                                // the spinner back on and rebuilds the list when it finishes. For
                                // example, 0 shows only the teacher's subjects, and 7 adds the
                                // class subjects that are not already listed.
                                if (SharedPrefManager.getInstance(it).user.class_teacher_id>0) {
                                    getSubjects()
                                }
                                else {
                                    setupRecyclerView()
                                }
                            }
                        }

                        override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                            activity?.let {
                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                    it.isRefreshing = false
                                }
                                Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Loads the principal's view of every subject. The flow matches getTeacherSubjects except that
     * no class-subject request is chained.
     */
    private fun getAllSubjects() {
        var call: Call<APIInterface.Model.TeacherSubjectResult>? = null
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        subjectList.clear()
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        call = retrofit!!.create(APIInterface::class.java).getAllSubjects()
        activity?.let {
            if (call!= null) {
                if (call is Call<APIInterface.Model.TeacherSubjectResult>) {
                    call?.enqueue(object: Callback<APIInterface.Model.TeacherSubjectResult> {
                        override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>,
                                                response: Response<APIInterface.Model.TeacherSubjectResult>) {
                            if (view == null) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                it.isRefreshing = false
                            }
                            if (response.isSuccessful) {
                                // A successful response replaces the list reference; otherwise the
                                // list stays empty after the earlier clear.
                                subjectList = response.body()!!.data
                            }
                            // Rebuilds the adapter in both cases, so an empty result shows the
                            // no-data label.
                            setupRecyclerView()
                        }

                        // On failure the list stays cleared and the recycler is not rebuilt; only
                        // the spinner stops and a toast is shown.
                        override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                            activity?.let {
                                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                                    it.isRefreshing = false
                                }
                                Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                            }
                        }
                    })
                }
            }
        }
    }

}
