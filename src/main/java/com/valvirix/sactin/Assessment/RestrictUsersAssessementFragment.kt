/*
 * Lets the user choose which students are restricted from one assessment and saves that choice.
 * The assessment arrives as the serializable argument "selected_assessment"; onActivityCreated
 * wires back, save and pull-to-refresh, then loads students for the assessment's class and
 * division. Each load reply builds a fresh RestrictChooserAdapter over the current list, and save
 * sends the ids checked in that adapter as a JSON array. Both requests share the swipe refresh
 * spinner as a busy indicator and report network failures with a toast.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class RestrictUsersAssessementFragment : Fragment() {
    var mView: View?=null
    /**
     * Holds the last successfully loaded students; an unsuccessful response leaves the previous
     * list in place.
     */
    private  var mValues : ArrayList<AssessmentStudentModel> = ArrayList()
    val REQ_CODE = 100;
    /**
     * Assigned only when arguments exist, and the loads and saves that read it are wired up only
     * in that same case.
     */
    private lateinit var selected_assessment: AssessmentModel
    /**
     * Assigned in every onResponse of getStudents, so it stays uninitialized until the first reply
     * arrives.
     */
    private lateinit var mAdapter: RestrictChooserAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_restrict_users_assessment, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            selected_assessment = requireArguments().getSerializable("selected_assessment") as AssessmentModel


            requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findNavController().popBackStack()

                }
            })
            requireView().findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Before the first load has answered there is nothing to save, so the tap is
                    // ignored.
                    if (!::mAdapter.isInitialized) return
                    val selectedList = mAdapter.getSelectedList()
                    // The ids become a JSON array string, e.g. ids 3 and 7 checked give "[3,7]",
                    // which restrictStudents sends as is.
                    val data = Gson().toJson(selectedList)
                    restrictStudents(data)

                }
            })
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getStudents()
                }
            })
            // The first load runs at once; later loads come from pull-to-refresh.
            getStudents()
        }
    }

    /**
     * Hides the empty-state text and shows the spinner before fetching students for the
     * assessment's class, division and id.
     */
    private fun getStudents() {
            requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
                View.GONE

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                true
        val retrofit: Retrofit?
        retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        apii.getRestrictedStudents(selected_assessment.fk_int_class_id, selected_assessment.fk_int_division_id, selected_assessment.id)
            .enqueue(object : Callback<APIInterface.Model.GetRestrictedStudentsResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetRestrictedStudentsResult>,
                    response: Response<APIInterface.Model.GetRestrictedStudentsResult>
                ) {
                    // The view may be gone by the time the reply arrives, and the requireView
                    // calls below would throw without this check.
                    if (view == null) return

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false

                    if (response.isSuccessful) {
                        val result: APIInterface.Model.GetRestrictedStudentsResult = response.body()!!
                        mValues = result.data
                    }

                    // An empty list shows the no-data text but is still handed to a new adapter
                    // below.
                    if (mValues.size == 0)
                        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
                            View.VISIBLE

                    // Both callbacks do nothing; checked state lives in the models and is read
                    // back on save.
                    val onListClickListener = object : RestrictChooserAdapter.OnListClickListener {
                        override fun onlistclicked(item: AssessmentStudentModel) {
                        }

                        override fun onCheckChanged() {
                        }


                    }
                    // A fresh adapter reseeds isChecked from assessment_restricted, so checks made
                    // but not saved are dropped on every load.
                    mAdapter = RestrictChooserAdapter(mValues, onListClickListener)
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                        mAdapter


                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetRestrictedStudentsResult>,
                    t: Throwable
                ) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false

                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() };

                    call.cancel()

                }

            })
    }

    /**
     * Sends the assessment id with the JSON id list and reports the outcome by toast; the list
     * shown is not reloaded afterwards.
     */
    private fun restrictStudents(selected_students: String) {
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
            View.GONE

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
            true
        val retrofit: Retrofit?
        retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)

        apii.restrictStudents(selected_assessment.id, selected_students)
            .enqueue(object : Callback<APIInterface.Model.CommonResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CommonResult>,
                    response: Response<APIInterface.Model.CommonResult>
                ) {

                    // view is read with ?. here, so a reply after the view is destroyed only skips
                    // the spinner update and still toasts if a context remains.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false

                    if (response.isSuccessful) {
                        val result: APIInterface.Model.CommonResult = response.body()!!

                        // A successful HTTP reply can still carry success = false, which is shown
                        // as a save failure.
                        if (result.success) {
                            context?.let { Toasty.success(it,"Success !", Toast.LENGTH_SHORT, true).show() };
                        } else {
                            context?.let { Toasty.error(it,"Faild to Save !", Toast.LENGTH_SHORT, true).show() };

                        }



                    } else{
                        context?.let { Toasty.error(it,"Something went wrong !", Toast.LENGTH_SHORT, true).show() };

                    }


                }

                override fun onFailure(
                    call: Call<APIInterface.Model.CommonResult>,
                    t: Throwable
                ) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false

                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() };

                    call.cancel()

                }

            })
    }

}
