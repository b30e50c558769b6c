/*
 * Shows the list of books currently issued to one library member. onCreateView inflates the layout
 * and prepares the toolbar and a vertical, divided list. onActivityCreated then reads the member
 * from the "member" argument and makes one request; on a successful response, a new adapter is
 * built and filled with the returned data. Failed or unsuccessful requests leave the list empty
 * without any message.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberIssueHistoryFragment : Fragment( ) {
    lateinit var recyclerView: RecyclerView
    /**
     * Set in onActivityCreated, after the view exists, so the request can fill the recyclerView
     * created in onCreateView.
     */
    lateinit var member_details: LibraryMemberModel
    lateinit var toolBarLayout :Toolbar
    private val ARG_PARAM1 = "book_details"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_member_issue_history, container, false)
        toolBarLayout=view.findViewById(R.id.toolBarLayout)
        // Back navigation is delegated to the hosting activity.
        toolBarLayout.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }
        })
        recyclerView=view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager= LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        // Adds a vertical divider between rows.
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The arguments must contain a LibraryMemberModel under "member"; if they are missing, the
        // non-null cast throws.
        member_details=arguments?.getSerializable("member")as LibraryMemberModel
        getIssuedList()
    }
    fun getIssuedList(){
        activity?.let {
            APIClient.getInstance()!!.getClient(it)!!
                .create(APIInterface::class.java)
                .getMemberIssuedList(member_details.member_id)
        }?.enqueue(object: Callback<APIInterface.Model.GetMemberIssuedResult>{
            override fun onResponse(
                call: Call<APIInterface.Model.GetMemberIssuedResult>,
                response: Response<APIInterface.Model.GetMemberIssuedResult>
            ) {
                // A new adapter is built for each successful response and replaces any previous
                // one; its listener overrides nothing.
                if (response.isSuccessful)
                {
                    val listener = object : MemberIssueHistoryAdapter.OnListClickListener {
                    }
                    val adapter = MemberIssueHistoryAdapter(listener)
                    recyclerView.adapter=adapter
                    adapter.addData(response.body()!!.data)
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetMemberIssuedResult>,
                t: Throwable
            ) {
                // A network failure only cancels the call, so the list stays empty.
                call.cancel()
            }

        })

    }

    companion object {
        /**
         * Stores the given book model in the arguments under the "book_details" key.
         */
        @JvmStatic
        fun newInstance(book_details: LibraryBookModel) =
            MemberIssueHistoryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, book_details)
                }
            }
    }
}
