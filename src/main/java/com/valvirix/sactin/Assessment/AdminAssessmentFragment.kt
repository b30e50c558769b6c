/*
 * Shows an admin's list of assessments fetched from the API, narrowed by an optional
 * class/division filter, and lets the admin open, create or delete one. onCreateView wires the
 * views and starts the first load, and onActivityCreated sets the title, honours the shared
 * shouldReload flag and fetches the class list used by the filter dialog. Choosing a filter entry
 * stores class_id and division_id and reloads the list. A long press opens a confirmation dialog
 * whose positive button calls deleteAssessment, which drops the row from the current adapter once
 * the server reports success.
 */
package com.valvirix.sactin.Assessment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminAssessmentFragment : Fragment() {
    /**
     * Root view inflated in onCreateView; the later !! reads assume it has already been set there.
     */
    var mView: View? = null
    lateinit var recyclerView: RecyclerView
    lateinit var fab: FloatingActionButton


    lateinit var toolbarLayout:androidx.appcompat.widget.Toolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Replaced by a new adapter on every successful load, so deleteAssessment always removes rows
     * from whichever list is currently shown.
     */
    var assessmentAdapter: AssessmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_admin_assessment, container, false)
        // The swipe-refresh and fab IDs come from com.valvirix.sactin.depaulnh.R, not from the
        // imported R used for the other views.
        swipeRefreshLayout = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.swipeRefreshLayout)
        // Pull-to-refresh reruns the fetch with whatever class_id and division_id are currently
        // set.
        swipeRefreshLayout.setOnRefreshListener {
            getTeacherAssessment()
        }


        fab = mView!!.findViewById<FloatingActionButton>(com.valvirix.sactin.depaulnh.R.id.fab)
        fab.setOnClickListener {
            findNavController().navigate(R.id.action_adminAssessmentFragment_to_createTeacherAssessmentFragment)
        }

        recyclerView = mView!!.findViewById<RecyclerView>(R.id.recyclerViewAdmin)
        recyclerView.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))


        // At this point both filter ids are still null, so the first request asks for assessments
        // without a class filter.
        getTeacherAssessment()

        return mView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle("Assessments")

        // The flag lives in the companion object, so it is shared by every instance of this
        // fragment. It is cleared before the reload, so each time it is set it triggers only one
        // extra fetch.
        if(shouldReload){
            shouldReload = false

            getTeacherAssessment()
        }
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { activity?.onBackPressed(); }
        requireView().findViewById<ConstraintLayout>(R.id.layoutFilter).setOnClickListener {
            showClassList()
        }

        // Runs on every onActivityCreated. Until the response arrives, classDivisionList is empty,
        // so the filter dialog offers only "All".
        getAllClasses()
    }


    /**
     * Null means no filter. Both ids are passed unchanged to getAllAssessmentWithFilter.
     */
    var class_id:Int ?= null
    var division_id:Int ?= null
    var classDivisionList:List<ClassDivisionModel> = ArrayList()

    fun showClassList(){
        val builder = AlertDialog.Builder(context)
//set title for alert dialog
        builder.setTitle("Choose Class")
        // One extra slot because entry 0 is "All". For example, 3 classes give 4 entries, and
        // tapping entry 2 maps to classDivisionList[1].
        val classNameList = arrayOfNulls<CharSequence>(classDivisionList.size + 1)
        classNameList[0] = "All"
        classDivisionList.forEachIndexed { index, classModel ->
            classNameList[index + 1] = "${classModel.class_name} ${classModel.division_name}"
        }

        // Either branch sets both ids together and reloads, so the class and division filters
        // never get out of step.
        builder.setItems(classNameList) { dialogInterface, i ->
            if(i == 0){

                class_id = null
                division_id = null
                getTeacherAssessment()
            }else{
                class_id = classDivisionList[i-1].class_id
                division_id = classDivisionList[i-1].division_id
                getTeacherAssessment()
            }



        }
//create alert dialog
        val alertDialog = builder.create()

//show alert dialog
        alertDialog.show()
    }

    fun getTeacherAssessment(){
        // Clearing the adapter first hides the old rows during the request. If the request fails
        // or is unsuccessful, the list stays empty.
        recyclerView.adapter = null
        swipeRefreshLayout.isRefreshing = true

        // When the fragment has no activity, apiService and call are null, so no request is
        // enqueued.
        val apiService: APIInterface? = activity?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) }
        val call = apiService?.getAllAssessmentWithFilter(class_id,division_id)

        call?.enqueue(object : Callback<APIInterface.Model.GetAssessmentResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetAssessmentResult>,
                response: Response<APIInterface.Model.GetAssessmentResult>
            ) {
                swipeRefreshLayout.isRefreshing = false

                // A non-2xx response leaves the list blank and shows no message.
                if (response.isSuccessful) {

                    swipeRefreshLayout.isRefreshing = false



                    val onListClickListener = object :
                        AssessmentAdapter.OnListClickListener {
                        override fun onlistclicked(item: AssessmentModel) {
                            val bundle = Bundle()
                            bundle.putSerializable("Assessment", item)
                            findNavController().navigate(R.id.action_adminAssessmentFragment_to_teacherAssessmentDescriptionFragment,bundle)

                        }

                        // The adapter position is carried through the dialog to deleteAssessment,
                        // so the row can be removed after the server confirms.
                        override fun onListLongPress(item: AssessmentModel, pos:Int) {
                            if(context != null){
                                showDeleteAlert(context!!,item, pos)
                            }

                        }
                    }

                    // A successful response is assumed to have a body. A null body would throw
                    // here.
                    val data: ArrayList<AssessmentModel> =
                        response.body()!!.data

                    assessmentAdapter =
                        AssessmentAdapter(data, onListClickListener)
                    recyclerView.adapter = assessmentAdapter

                }
            }

            // Only the spinner is stopped. Unlike the other calls, no error toast is shown.
            override fun onFailure(call: Call<APIInterface.Model.GetAssessmentResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false

                call.cancel()
            }
        })
    }


    private fun getAllClasses() {

        swipeRefreshLayout.isRefreshing = true
        // Hides the no-data text and resets the class list, so a stale list is never offered while
        // the request is in flight.
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        classDivisionList = ArrayList()
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }

        retrofit!!.create(APIInterface::class.java).getCompleteClasses()
            .enqueue(object : Callback<APIInterface.Model.GetClassDivisionResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetClassDivisionResult>,
                    response: Response<APIInterface.Model.GetClassDivisionResult>
                ) {
                    swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        val data = response.body()!!
                        // Replaces the filter options that showClassList reads the next time the
                        // dialog opens.
                        classDivisionList = data.data

                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetClassDivisionResult>,
                    t: Throwable
                ) {


                    // Skips the spinner update and toast when the fragment is no longer attached,
                    // since the toast needs a live activity.
                    if(activity != null){
                        swipeRefreshLayout.isRefreshing = false


                        Toasty.error(
                            activity!!,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()

                    }

                }
            })

    }

    private fun deleteAssessment(assessmentId:Int, pos: Int) {


        // The progress bar stays visible until one of the callbacks below hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }

        retrofit!!.create(APIInterface::class.java).deleteAssessment(assessmentId)
            .enqueue(object : Callback<APIInterface.Model.DeleteResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.DeleteResult>,
                    response: Response<APIInterface.Model.DeleteResult>
                ) {

                    if (response.isSuccessful) {

                        val resultModel = response.body()!!
                        // Only the exact status string "success" counts as deleted. Any other
                        // value shows a warning, and the row stays in the list.
                        if(resultModel.status == "success"){
                            // Removes the row by the position captured at long-press time, without
                            // reloading the list from the server.
                            assessmentAdapter?.removeAssessment(pos)
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                            context?.let { Toasty.success(it,"Deleted Successfully",Toast.LENGTH_SHORT).show() }
                        }else{

                            context?.let { Toasty.warning(it,"Deleted Failed",Toast.LENGTH_SHORT).show() }
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        }


                    }

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.DeleteResult>,
                    t: Throwable
                ) {
                    // The progress bar is hidden before the activity check, so it is cleared even
                    // when no toast can be shown.
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if(activity != null){
                        context?.let { Toasty.error(it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()}

                        call.cancel()
                    }



                }
            })

    }
    /**
     * Builds a yes/no dialog. Only "yes" calls deleteAssessment with the item's id and list
     * position. "No" has a null listener, so it just dismisses the dialog.
     */
    fun showDeleteAlert(context: Context, item: AssessmentModel, pos:Int) {


        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?") // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { dialogInterface_, i ->


                    deleteAssessment(item.id,pos)
                }) // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null).show()
    }
    companion object{
        /**
         * Starts false, so onActivityCreated does no extra reload unless the flag has been set to
         * true beforehand.
         */
        var shouldReload:Boolean = false
    }
}
