/*
 * Shows the fees still due for one class and installment. The view is inflated with a back arrow
 * and a vertical RecyclerView with dividers. getFeeReport then reads class_id and installment_id
 * from the fragment arguments and asks the API for the dues, asynchronously through Retrofit's
 * enqueue. A successful response builds a new FeeDueAdapter from the returned duelist and attaches
 * it, and a failure shows a network error toast. The feeDueAdapter field is shared between
 * requests: it is cleared before each new request and replaced when results arrive.
 */
package com.valvirix.sactin.Fees.Admin.FeeReports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeeDueListFragment : Fragment() {

    lateinit var imageViewBack: ImageView
    lateinit var recyclerview: RecyclerView
    lateinit var toolBarLayout: Toolbar
    /**
     * Null until the first successful response and replaced by each later one; it goes back to
     * null when a successful response has no body or no duelist.
     */
    var feeDueAdapter: FeeDueAdapter? = null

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
        val rootView = inflater.inflate(R.layout.fragment_due_list, container, false)
        imageViewBack = rootView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewBack)
        recyclerview = rootView.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerview)

        imageViewBack.setOnClickListener { activity?.onBackPressed() }

        activity?.let {
            recyclerview.layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            val dividerItemDecoration = DividerItemDecoration(
                it,
                DividerItemDecoration.VERTICAL
            )
            dividerItemDecoration.setDrawable(it.resources.getDrawable(R.drawable.table_divider))
            recyclerview.addItemDecoration(dividerItemDecoration)
        }
        // Runs every time the view is created, so returning to this fragment from the back stack
        // sends a fresh request.
        getFeeReport()
        return rootView
    }

    fun getFeeReport() {
        // The arguments bundle must be set before this runs. getInt yields 0 for a missing key, so
        // an absent class_id or installment_id is sent as 0.
        val classId = arguments!!.getInt("class_id")
        val installmentId = arguments!!.getInt("installment_id")
        // Clears the rows of the previous result so they are not shown while the new request is in
        // flight.
        if (feeDueAdapter != null )
            feeDueAdapter?.clearData()
        activity?.let { activity ->
            val feeDueCall = APIClient.getInstance()!!
                .getClient(activity)!!
                .create(APIInterface::class.java)
                .getFeeDue(classId, installmentId)
            feeDueCall?.enqueue(object : Callback<APIInterface.Model.GetDueResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetDueResult>,
                    response: Response<APIInterface.Model.GetDueResult>
                ) {
                    // Unsuccessful responses change nothing here, so the list stays as it was left
                    // before the request.
                    if (response.isSuccessful) {
                        feeDueAdapter = response.body()?.duelist?.run {
                            FeeDueAdapter(this)
                        }
                        recyclerview.adapter = feeDueAdapter
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetDueResult>, t: Throwable) {
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is shown only while an activity is attached.
                    this@FeeDueListFragment.activity?.let { activity ->
                        Toasty.error(
                            activity,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                    call.cancel()
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FeeDueListFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
