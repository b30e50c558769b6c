/*
 * Loads a student's online classes from the server through Retrofit and lists them, opening
 * MediaPlayerActivity1 for a tapped class. onViewCreated reads the StudentModel argument, sets the
 * layout manager and enqueues getOnlineClassesStudent(student.id). The callback replaces mValues,
 * switches the no-data text and builds a new OnlineClassesStudentAdapter. Its click listener uses
 * the student captured from the arguments, so every launch carries both the student and the class.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The older list of a child's online classes (arg "student"); a class opens in MediaPlayerActivity1.
class StudentOnlineClassesFragment : Fragment() {
    /**
     * Click contract passed to OnlineClassesStudentAdapter; the response callback implements it
     * inline.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }

    /**
     * Replaced as a whole by each response and empty until the first one arrives.
     */
    var mValues = ArrayList<OnlineClassModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_student_online_classes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a StudentModel under "student" no request is made and the list stays blank.
        val student = arguments?.getSerializable("student") as? StudentModel ?: return
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
            .getOnlineClassesStudent(student.id).enqueue(object : Callback<APIInterface.Model.GetOnlineClassResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetOnlineClassResult>, response: Response<APIInterface.Model.GetOnlineClassResult>) {
                    // The response can arrive after the view is destroyed; getView() is then null
                    // and the result is dropped.
                    val root = getView() ?: return
                    // A non-success HTTP status counts as an empty list, so the no-data text
                    // appears.
                    mValues = if (response.isSuccessful) response.body()!!.data else ArrayList()
                    root.findViewById<TextView>(R.id.textViewNoData).visibility = if (mValues.isEmpty()) View.VISIBLE else View.GONE
                    root.findViewById<RecyclerView>(R.id.recyclerView).adapter = OnlineClassesStudentAdapter(mValues, object : OnListClickListener {
                        override fun onListClick(item: OnlineClassModel) {
                            // The player receives two extras: the student read in onViewCreated
                            // and the tapped class.
                            val intent = Intent(context, MediaPlayerActivity1::class.java)
                            intent.putExtra("student", student)
                            intent.putExtra("class", item)
                            startActivity(intent)
                        }
                    })
                }

                override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
                    // context is null once the fragment is detached, and the error toast is
                    // skipped then.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                }
            })
    }
}
