/*
 * Lists notices: it sets up a vertical RecyclerView, relabels the activity toolbar, and requests
 * the notice list on first display and on every swipe-to-refresh. Each request clears the no-data
 * label and shows the refresh spinner. It then hands the response to a NotificationsCallback that
 * receives this fragment. The floating button and the notification menu item move to other
 * destinations through the navigation graph.
 */
package com.valvirix.sactin.Notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R

import kotlinx.android.synthetic.main.fragment_notice_list.view.*

class NoticeListFragment : Fragment() {


    // Typed by the interface below, which NotificationItemClickListener implements.
    var listener: OnListClickListener? = null


    var mAdapter: NoticeListAdapter? = null
    var mValues: List<NotificationModel> = ArrayList<NotificationModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu below is not called.
        setHasOptionsMenu(true)

        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_notice_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // requireView succeeds here because onCreateView has already returned the layout.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().recyclerView.layoutManager = layoutManager

        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            ?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.title = "Notice"



        requireView().swipeRefreshLayout.setOnRefreshListener {
            getNotifictaions()
        }



        getNotifictaions()

        requireView().fabAdd.setOnClickListener {
            findNavController().navigate(R.id.action_noticeListFragment_to_createNoticeTitleFragment)
        }

    }


    interface OnListClickListener {
        fun onListClick(item: NotificationModel)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_notification, menu)
    }

    // The matching item navigates, and every item still returns the superclass result, so true is
    // not returned for a handled item.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_notifification -> {
                findNavController().navigate(R.id.action_noticeListFragment_to_myNotificationsFragment)
            } else -> {

            }
        }
        return super.onOptionsItemSelected(item)
    }

    // The spinner is turned on here, and turning it off and filling the list is left to
    // NotificationsCallback. The double-bang throws if the fragment is detached when a refresh
    // fires.
    private fun getNotifictaions() {
        requireView().textViewNoData.visibility = View.GONE
        requireView().swipeRefreshLayout.isRefreshing = true

        val api = activity?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java)
        val call = api.getNotifictaions()
        call.enqueue(NotificationsCallback(this))


    }
}
