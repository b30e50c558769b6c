/*
 * Shows a teacher's assessments in a vertical list fetched from the server through Retrofit, and
 * lets the user open, create or delete them. getTeacherAssessment runs when the view is built and
 * on swipe-to-refresh. It also runs once per raised shouldReload flag when the activity is
 * created. Each successful reply replaces the adapter with a fresh one. Tapping a row navigates to
 * its description with the item in the arguments, while a long press opens a confirmation dialog
 * that leads to deleteAssessment, which on a "success" status removes only that row instead of
 * reloading the list.
 */
package com.valvirix.sactin.Assessment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteResult
import com.valvirix.sactin.Api.APIInterface.Model.GetAssessmentResult
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherAssessmentFragment : Fragment() {

    /**
     * These lateinit views are assigned in onCreateView; reading one before that, for example by
     * calling getTeacherAssessment earlier, throws.
     */
    lateinit var toolbarLayout: Toolbar
    lateinit var recyclerView: RecyclerView
    lateinit var fab:FloatingActionButton
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Replaced on every successful fetch; a delete reply removes its row from whichever adapter is
     * current when that reply arrives.
     */
    var mAdapter: AssessmentAdapter? = null
    var mView: View? = null


    companion object {
        // When set, the list is fetched again the next time the activity is created
        public var shouldReload=false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    @SuppressLint("WrongConstant")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mView = inflater.inflate(R.layout.fragment_teacher_assessment, container, false)
        swipeRefreshLayout = mView!!.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener {
            getTeacherAssessment()
        }
        toolbarLayout=mView!!.findViewById(R.id.toolbarLayout)
        toolbarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        fab=mView!!.findViewById(R.id.fab)
        fab.setOnClickListener(View.OnClickListener {
            findNavController().navigate(R.id.action_teacherAssessmentFragment_to_createTeacherAssessmentFragment)
        })

        recyclerView=mView!!.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Called last so the refresh layout and recycler view it uses are already assigned.
        getTeacherAssessment()
        return mView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title="Assessments"
        // The flag is cleared before fetching so one raised flag causes just one extra fetch; this
        // runs after onCreateView, which has already started its own fetch.
        if(shouldReload){
            shouldReload=false
            getTeacherAssessment()
        }
    }

    fun getTeacherAssessment(){

        // The spinner is shown for pull-to-refresh and for the lifecycle calls alike; both
        // callbacks below turn it off.
        swipeRefreshLayout.isRefreshing = true

        // With no attached activity, retrofit and call stay null and no request is sent.
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it)!! }
        val call=retrofit?.create(APIInterface::class.java)?.getTeacherAssessment()

        call?.enqueue(object: Callback<GetAssessmentResult> {
            override fun onResponse(call: Call<GetAssessmentResult>, response: Response<GetAssessmentResult>) {

                swipeRefreshLayout.isRefreshing = false
                // A non-2xx reply leaves the current adapter and its rows as they were.
                if (response.isSuccessful) {
                    swipeRefreshLayout?.isRefreshing = false

                    val listener:AssessmentAdapter.OnListClickListener=object :AssessmentAdapter.OnListClickListener{
                        override fun onlistclicked(item: AssessmentModel) {
                            val args=Bundle()
                            args.putSerializable("Assessment",item)
                            findNavController().navigate(R.id.action_teacherAssessmentFragment_to_teacherAssessmentDescriptionFragment,args)
                        }

                        // pos is the adapter position at the moment of the press and is passed
                        // unchanged through the dialog to removeAssessment.
                        override fun onListLongPress(item: AssessmentModel, pos:Int) {
                            if(context!=null) {
                                showDeleteAlert(context!!, item, pos)
                            }

                        }
                    }
                    // Expects a 2xx reply to carry a body; building a new adapter drops any local
                    // removals and shows the server's current list.
                    mAdapter= AssessmentAdapter(response.body()!!.data,listener)
                    recyclerView.adapter = mAdapter
                }
            }
            override fun onFailure(call: Call<GetAssessmentResult>, t: Throwable) {

                Log.d("data",t.message)
                swipeRefreshLayout.isRefreshing = false
                if(context!= null){
                    Toasty.error(context!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }

                call.cancel()
            }
        })
    }

    /**
     * Shows the fragment's progress bar and sends the delete for id; a "success" status removes
     * row pos from mAdapter, while any other status shows a warning and keeps the row.
     */
    private fun deleteAssessment(id:Int, pos:Int) {

        // view!! requires the fragment to have a view at the moment the delete is confirmed.
        val progressBar=view!!.findViewById(R.id.progressBar) as ProgressBar
        progressBar.visibility=View.VISIBLE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val call: Call<DeleteResult> =retrofit!!.create(APIInterface::class.java).deleteAssessment(id)

        call.enqueue(object: Callback<DeleteResult> {
            override fun onResponse(call: Call<DeleteResult>, response: Response<DeleteResult>) {
                if(response.isSuccessful){
                    val status=response.body()!!.status
                    // Only the exact string "success" counts; any other status value, null
                    // included, takes the warning branch.
                    if(status=="success"){
                        mAdapter?.removeAssessment(pos)
                         // The bar is looked up again through view?, because the view may have
                         // been destroyed while the request was pending.
                         view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE
                         if(context!=null){
                             Toasty.success(context!!,"Deleted Successfully", Toast.LENGTH_SHORT).show()
                         }

                    }else{
                        if(context!=null){
                            Toasty.warning(context!!,"Deleted Failed", Toast.LENGTH_SHORT).show()
                        }
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE

                    }
                }
            }
            override fun onFailure(call: Call<DeleteResult>, t: Throwable) {

                val progressBar=view?.findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility=View.GONE

                // The error toast is shown only while the fragment is still attached, since it
                // needs a context.
                if (activity != null) {
                    if(context!=null){
                        Toasty.error(context!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    }
                    call.cancel()
                }
            }
        })
    }

    fun showDeleteAlert(context:Context, item: AssessmentModel, pos:Int) {

        // Only the positive button starts deleteAssessment with the item's id and row position;
        // the negative button has no listener and just closes the dialog.
        AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?")

            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { di, which ->
                    deleteAssessment(item.id,pos)

                })
            .setNegativeButton(android.R.string.no, null).show()

    }
}
