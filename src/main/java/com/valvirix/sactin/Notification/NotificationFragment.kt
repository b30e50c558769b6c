package com.valvirix.sactin.Notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : Fragment() {
    var mValues: List<NotificationModel> = ArrayList()
    private var flashnewscontent = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_notifictaion, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonRetry)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getNotifictaions()
                }
            })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getNotifictaions()
                }
            })
        getNotifictaions()
        requireView().findViewById<ImageView>(R.id.imageViewBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getActivity()?.onBackPressed()
                }
            })
    }

    var listener: OnListClickListener? = null

    interface OnListClickListener {
        fun onListClick(item: NotificationModel)
    }


    private fun getNotifictaions() {
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        val apiService =
            getActivity()?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        val call = apiService.getNoticeBoardLatest()
        call.enqueue(object : Callback<APIInterface.Model.NotificationListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.NotificationListResult>,
                response: Response<APIInterface.Model.NotificationListResult>
            ) {
                if (getActivity() == null) {
                    return
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                if (response.isSuccessful()) {
                    mValues = response.body()!!.data
                    showCountBadge()
                    if (mValues.size == 0) {
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                        View.VISIBLE
                }

                listener = object : OnListClickListener {
                    override fun onListClick(item: NotificationModel) {
                        Log.d("clicked", "clicked")
                        NotificationDetailsActivity.seletedNotice = item
                        val intent = Intent(getActivity(), NotificationDetailsActivity::class.java)
                        startActivity(intent)
                    }
                }
                val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
                recyclerView.adapter = NotificationAdapter(
                    mValues, listener
                )
            }

            override fun onFailure(
                call: Call<APIInterface.Model.NotificationListResult>,
                t: Throwable
            ) {

                if (getActivity() == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                requireView().findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    fun showCountBadge() {
        var unread = 0
        flashnewscontent = ""

        for (model in mValues) {
            if (model.istoday()) {
                unread++
                flashnewscontent += model.title + "   ........   "

            }
        }
        if (getActivity() != null) {
            (getActivity() as MainActivity).showCountBadge(unread, MainActivity.NOTIFICATION_POSITION)
            MainActivity.flash_news_content.value = flashnewscontent
        }

    }
}
