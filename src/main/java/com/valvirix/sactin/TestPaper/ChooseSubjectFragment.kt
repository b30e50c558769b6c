/*
 * Shows a pull-to-refresh list of subjects so one can be picked for a new test paper. On first
 * display it fetches the teacher's own subjects. If the stored user has a class_teacher_id above
 * zero, it then fetches that user's class and division subjects and merges them in without
 * duplicates. Both network paths end in setupRecyclerView, which builds a new SubjectsAdapter from
 * subjectList and makes each row tap navigate onward with the chosen SubjectModel. The inflated
 * view and subjectList stay on the fragment, so coming back from the next screen reuses them
 * instead of fetching again.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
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
     * Assigned only in setupRecyclerView, which makes a new adapter on every call, so it is
     * uninitialised until the first fetch completes.
     */
    lateinit var mAdapter: SubjectsAdapter
    /**
     * getTeacherSubjects clears and then replaces this list, and getSubjects appends to it. The
     * adapter sorts and copies it only when it is built.
     */
    var subjectList = ArrayList<SubjectModel>()

    /**
     * Enter, exit and pop animations used for the navigation to AddTestPaperFragment.
     */
    val options : NavOptions = navOptions {
        anim {
            enter = R.anim.nav_default_enter_anim
            exit = R.anim.nav_default_exit_anim
            popEnter = R.anim.nav_default_pop_enter_anim
            popExit = R.anim.nav_default_pop_exit_anim
        }
    }

    /**
     * Root view kept across onCreateView calls. It outlives a single view lifecycle so the list
     * and its adapter survive back navigation.
     */
    var mview: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (mview == null) {
            // Inflated only once. Later calls, for example after popping back to this fragment,
            // return the same view unchanged.
            mview = inflater.inflate(R.layout.fragment_choose_subject, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUpToolBar()

        // A manual pull reloads the full list: the teacher subjects and then, if needed, the class
        // subjects.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getTeacherSubjects()
        }

        // Fetches only when nothing is loaded yet, so returning with a retained, non-empty list
        // skips the network.
        if(subjectList.size == 0)
        {
            getTeacherSubjects()
        }
    }

    private fun setUpToolBar() {
        // Looks up the host activity's toolbar. If there is no activity or no toolbar, the title
        // is left as it was.
        val actionBar: Toolbar? = activity?.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)

        actionBar?.let {
            it.title = "Choose Subject"
        }
    }

    private fun setupRecyclerView() {
        // A tap navigates to AddTestPaperFragment and passes the tapped SubjectModel as a
        // Serializable under "selected_subject".
        var listener: OnListClickListener = object: OnListClickListener{

            override fun onListClick(item: SubjectModel) {
                val bundle = Bundle().apply {
                    putSerializable("selected_subject",item)
                }
                findNavController().navigate(
                    R.id.action_ChooseSubjectFragment_to_AddTestPaperFragment,
                    bundle,
                    options
                )
            }
        }

        // Only this line makes the no-data label visible. Each fetch hides it first, so it
        // reflects the list as of the latest rebuild.
        if(subjectList.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        }

        mAdapter = SubjectsAdapter(subjectList, listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =  LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }



    private fun getSubjects() {
        // Shows the spinner again, because this runs as a second request after getTeacherSubjects
        // has already stopped it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        activity?.let {

            // The request needs the stored user's class_id and div_id, so nothing is requested
            // when no user is stored.
            val user = SharedPrefManager.getInstance(it).user

            if(user != null) {
                activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
                    .getClassSubjects(
                        user.class_id,
                        user.div_id
                    ).enqueue(object :
                        Callback<APIInterface.Model.GetSubjectsResult> {
                        override fun onResponse(
                            call: Call<APIInterface.Model.GetSubjectsResult>,
                            response: Response<APIInterface.Model.GetSubjectsResult>
                        ) {
                            // The response can arrive after the fragment's view is destroyed.
                            // Returning early keeps requireView from throwing.
                            if (view == null) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

                            if (response.isSuccessful) {
                                val result = response.body()!!

                                for (item in result.data) {
                                    // Adds a class subject only if no entry matches its class_id,
                                    // division_id and id. For example, a subject the teacher
                                    // already has from the first request is not listed twice.
                                    if(subjectList.find { it.class_id == item.class_id && it.division_id == item.division_id && it.id == item.id } == null) {
                                        subjectList.add(item)
                                    }
                                }
                            }

                            // Rebuilds even when the response failed, so whatever
                            // getTeacherSubjects loaded is still shown.
                            setupRecyclerView()
                        }
                        override fun onFailure(
                            call: Call<APIInterface.Model.GetSubjectsResult>,
                            t: Throwable
                        ) {
                            if (view == null) return
                            activity?.let {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                                Toasty.error(
                                    it,
                                    R.string.no_network_message,
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                            }
                        }
                    })
            }
        }
    }

    /**
     * First request of every load. It resets the list, fetches the teacher's subjects and decides
     * whether the class-subject request follows.
     */
    private fun getTeacherSubjects() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        // Empties the list before the request, so a failed request leaves nothing in it.
        subjectList.clear()

        activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
            .getTeacherSubjectList(
            ).enqueue(object :
                Callback<APIInterface.Model.TeacherSubjectResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.TeacherSubjectResult>,
                    response: Response<APIInterface.Model.TeacherSubjectResult>
                ) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

                    if (response.isSuccessful) {
                        // Replaces the list object with the response data instead of adding to it.
                        // getSubjects then appends to this new list.
                        subjectList = response.body()!!.data
                    }

                    context?.let{
                        // A class_teacher_id above zero chains into getSubjects, which adds that
                        // class's subjects and then builds the list. Otherwise the list is shown
                        // as it is now.
                        if(SharedPrefManager.getInstance(it).user.class_teacher_id > 0) {
                            getSubjects()
                        } else {
                            setupRecyclerView()
                        }

                    }
                }
                override fun onFailure(
                    call: Call<APIInterface.Model.TeacherSubjectResult>,
                    t: Throwable
                ) {
                    // On failure it stops the spinner and shows an error toast. The recycler view
                    // is not rebuilt, so it keeps whatever adapter it had before.
                    if (view == null) return
                    activity?.let {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
            })
    }
    /**
     * Callback from SubjectsAdapter's subject rows. Header rows never call it.
     */
    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    companion object {
        fun newInstance(): ChooseSubjectFragment {
            return ChooseSubjectFragment()
        }
    }



}
