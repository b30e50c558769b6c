/*
 * Shows the subjects a user can open a group chat for, and opens that subject's group chat when
 * its row is tapped. On start it chooses a request by the user's role. Teachers fetch their own
 * subject list, and everyone else fetches the subjects of the class and division of the student
 * held by OnlineChatActivity. Both requests store their result in my_subjects and then rebuild the
 * RecyclerView adapter from it, so the list first appears empty and fills in when the response
 * arrives. A failed request shows an indefinite Snackbar whose retry repeats the same
 * role-dependent request.
 */
package com.valvirix.sactin.OnlineChat

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetSubjectsResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineGroupChatListFragment : Fragment() {

    private var my_subjects :ArrayList<SubjectModel> = ArrayList()
    var appCompatSpinnerSubject: AppCompatSpinner? =null
    var subjectList :ArrayList<SubjectModel> =ArrayList()
    var status: Int =0
    var handler :Handler= Handler()

    private var networkSnackbar: Snackbar? = null
    lateinit var progressBar: ProgressBar
    lateinit var user : SharedPrefManager.User
    var selected_student: StudentModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view:View=inflater.inflate(R.layout.fragment_online_group_chat_list, container, false)
        progressBar= view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The stored user decides both the header and which subject request runs, and
        // showNetworkError reads it again on retry, so it must be set before either request
        // starts.
        user= SharedPrefManager.getInstance(requireContext()).user
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            activity?.onBackPressed()
        }

        // Only used for non-teachers; getStudentSubjects dereferences it with !!, so a non-teacher
        // user with no selected student throws there.
        selected_student=OnlineChatActivity.student

        // The image URL is the API base URL followed by the user's photo path; the placeholder
        // shows until the image loads, or stays if loading fails.
        Glide.with(requireContext())
            .load(APIClient.BASE_URL + user.photo)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.empty_profile)
            )
            .into(requireView().findViewById<CircleImageView>(R.id.imageViewProfileGroupChat))

        if (user.role == SMSUtils.TEACHER_CODE)
        {
            requireView().findViewById<TextView>(R.id.textViewName).text=user.name
            getTeacherSubjects()
        }
        else
        {
            requireView().findViewById<TextView>(R.id.textViewName).text=selected_student?.student_name
            getStudentSubjects()
        }
        // Runs at once with whatever my_subjects holds, an empty list on first entry, so the list
        // exists before the network response replaces its contents.
        setupChatAdapter()

    }

    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoSubjects)?.visibility=View.GONE
        // Throws if the fragment has no context, so this must only run while the fragment is
        // attached.
        val call: Call<TeacherSubjectResult?> = context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(
                APIInterface::class.java
            )
            .getTeacherSubjectList() as Call<TeacherSubjectResult?>
        call.enqueue(object : Callback<TeacherSubjectResult?> {
            override fun onResponse(
                call: Call<TeacherSubjectResult?>,
                response: Response<TeacherSubjectResult?>
            ) {
                // The response can arrive after the view is destroyed; without this check
                // requireView and the RecyclerView lookup in setupChatAdapter would throw.
                if (view == null) return
                progressBar.visibility = View.GONE
                // On an unsuccessful response my_subjects keeps its previous contents, and the
                // adapter is rebuilt from them.
                if (response.isSuccessful) {
                    my_subjects = response.body()!!.data
                }
                setupChatAdapter()
            }

            override fun onFailure(
                call: Call<TeacherSubjectResult?>,
                t: Throwable
            ) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing=false
                showNetworkError()
                call.cancel()
            }
        })
    }

    private fun showNetworkError() {

        // If root_layout is absent, networkSnackbar keeps any earlier Snackbar, or stays null so
        // nothing is shown.
        if (requireView().findViewById<CoordinatorLayout>(R.id.root_layout)!=null)
            networkSnackbar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.root_layout), "Unable to Connect, Check your Internet Connection",  Snackbar.LENGTH_INDEFINITE)
        // Retry repeats the request chosen in onActivityCreated, based on the role of the stored
        // user.
        networkSnackbar?.setAction("RETRY", View.OnClickListener {
            if (user.role == SMSUtils.TEACHER_CODE)
                getTeacherSubjects()
            else
                getStudentSubjects()
        })
        networkSnackbar?.show()
    }

    /**
     * Builds a fresh adapter over the current my_subjects each time, so it must run again whenever
     * my_subjects is reassigned to a new list.
     */
    fun setupChatAdapter()
    {
        val listener: OnlineGroupChatListAdapter.OnListClickListener = object : OnlineGroupChatListAdapter.OnListClickListener {
            override fun onListClick(item: SubjectModel) {
                val bundle = bundleOf()
                // The tapped SubjectModel goes to the group chat destination as a Serializable
                // under the key "subject".
                bundle.putSerializable("subject", item)

                findNavController().navigate(
                    R.id.action_onlineGroupChatListFragment_to_groupChatFragment, bundle
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewGroupChat)
            ?.layoutManager=LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewGroupChat)
            ?.adapter=OnlineGroupChatListAdapter(my_subjects, listener)
    }

    private fun getStudentSubjects() {
        progressBar.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoSubjects)?.visibility=View.GONE
        // Subjects are fetched for the selected student's class_id and division_id; unlike the
        // teacher path, this one builds the client from the activity.
        val call: Call<GetSubjectsResult?> = activity?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(
                APIInterface::class.java
            )
            .getClassSubjects(selected_student!!.class_id, selected_student!!.division_id) as Call<GetSubjectsResult?>
        call.enqueue(object : Callback<GetSubjectsResult?> {
            override fun onResponse(
                call: Call<GetSubjectsResult?>,
                response: Response<GetSubjectsResult?>
            ) {
                if (view == null) return
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    my_subjects = response.body()!!.data
                }
                setupChatAdapter()
            }

            override fun onFailure(
                call: Call<GetSubjectsResult?>,
                t: Throwable
            ) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing=false
                showNetworkError()
                call.cancel()
            }
        })
    }
}
