/*
 * Fetches the students of one route, identified by the integer argument "id", and lists each by
 * name and by class with division. The request starts in onViewCreated and its callbacks run
 * later, possibly after the view is destroyed. For that reason each callback checks for a live
 * view or context before touching the UI.
 */
package com.valvirix.sactin.BusTrack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The students travelling on a bus route (arg "id")
class StudentsListRouteFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_students_list_route, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // requireArguments throws if the fragment has no arguments; a bundle without "id" gives 0
        // from getInt.
        APIClient.getInstance()!!.getClient(context)!!.create(APIInterface::class.java)
            .getStudentsInARoute(requireArguments().getInt("id"))
            .enqueue(object : Callback<APIInterface.Model.StudentsInARouteResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.StudentsInARouteResult>,
                    response: Response<APIInterface.Model.StudentsInARouteResult>
                ) {
                    // Returns without touching anything when the view is already gone. The
                    // recyclerView below is the reference captured at creation and is reached only
                    // while the view still exists.
                    val root = view ?: return
                    root.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    val students = response.body()?.data
                    // An unsuccessful status, a missing body and an empty list all end in the
                    // no-data message, with no adapter set.
                    if (!response.isSuccessful || students.isNullOrEmpty()) {
                        root.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                        return
                    }
                    recyclerView.adapter = RouteStudentsAdapter(students)
                }

                override fun onFailure(call: Call<APIInterface.Model.StudentsInARouteResult>, t: Throwable) {
                    // A network failure hides the spinner, and shows a toast only if the view and
                    // context are still there.
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                }
            })
    }

    /**
     * Fixed list: nothing is added or removed after construction, and rows have no click handling.
     */
    class RouteStudentsAdapter(private val students: List<StudentModel>) : RecyclerView.Adapter<RouteStudentsAdapter.ViewHolder>() {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.textViewName)
            val classDivision: TextView = view.findViewById(R.id.textViewClass)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_route_student, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val student = students[position]
            holder.name.text = student.student_name
            // Class and division are joined by one space, so a class "5" and division "B" give "5
            // B".
            holder.classDivision.text = "${student.class_name} ${student.division_name}"
        }

        override fun getItemCount() = students.size
    }
}
