/*
 * A Retrofit callback for a child's homework request that fills StudentHomeworksFragment. On
 * success it writes the fetched list and a click listener into the fragment's own fields, then
 * builds HomeWorkStudentAdapter over them and attaches it with a linear layout. Both callbacks
 * first check that the fragment still has a view, because the reply can arrive after that view is
 * gone.
 */
package com.valvirix.sactin.Homework.Student

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Shows a child's homework in StudentHomeworksFragment; a homework opens HomeWorkDetailsStudentActivity
class HomeworksCallback(private val fragment: StudentHomeworksFragment) : Callback<APIInterface.Model.HomeWorkResult> {

    override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
        // Returns without touching anything when the fragment's view is gone, so a late reply
        // after the screen closed is dropped.
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Stored on the fragment, so the fragment and the adapter share one list. An unsuccessful
        // response becomes an empty list and shows the empty label.
        fragment.mValues = if (response.isSuccessful) response.body()!!.data else ArrayList()
        if (fragment.mValues.isEmpty()) {
            view.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        }
        fragment.listener = object : StudentHomeworksFragment.OnListClickListener {
            override fun onListClick(item: HomeWorkModel, position: Int) {
                // HomeWorkDetailsStudentActivity takes its homework from this static field, so it
                // is set before the intent is started.
                HomeWorkDetailsStudentActivity.mDetails = item
                val intent = Intent(fragment.requireContext(), HomeWorkDetailsStudentActivity::class.java)
                // selected_student is read when the tap happens, so the child the fragment holds
                // at that moment is the one passed along.
                intent.putExtra("student_id", fragment.selected_student.id)
                fragment.startActivity(intent)
            }
        }
        // A new adapter is built on each reply, replacing any earlier one.
        fragment.mAdapter = HomeWorkStudentAdapter(fragment.mValues, fragment.listener)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(fragment.context)
        recyclerView.adapter = fragment.mAdapter
    }

    override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // Shows the no-network panel. A list shown by an earlier reply stays in place.
        view.findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
    }
}
