/*
 * Loads one student's timetable from the server and shows it in a child fragment, either as a list
 * or as a table. onActivityCreated reads the serialized student from the arguments and calls
 * getTimeTable, which resets the status views and enqueues a Retrofit call. A response stores the
 * entries in mValues and calls displayFragment, which drops subject-less entries and swaps in the
 * child for the current viewType. The options menu changes viewType only after a response has
 * arrived, and each change rebuilds the child from the same mValues.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class StudentTimeTableFragment : Fragment() {
    /**
     * Set on any response, successful or not, but never on failure; until then, menu taps are
     * ignored.
     */
    var isdataloaded = false
    var menuList: MenuItem?=null
    var menuTable: MenuItem?=null
    var student_name: String? =""
    val LIST =0
    val TABLE =1

        /**
         * Chooses which child displayFragment creates; starts as LIST.
         */
        var viewType= LIST
        lateinit var selected_student: StudentModel
    /**
     * Replaced by the server data, then by the filtered copy each time displayFragment runs.
     */
    private var mValues: ArrayList<TimeTableModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the list/table toggle never
        // appears.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(  inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {

        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_student_timetable, container, false)



        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments nothing is requested, the retry button gets no listener and
        // selected_student stays uninitialised.
        if (arguments == null) return

        // The "selected_student" entry must hold a StudentModel, or the cast throws.
        selected_student = requireArguments()?.getSerializable("selected_student") as StudentModel

        getTimeTable(selected_student.class_id,selected_student.division_id)

            // Retry repeats the request with the same class and division ids.
            val btnRetry=requireView().findViewById<Button>(R.id.buttonRetry)
                btnRetry.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        getTimeTable(selected_student.class_id,
                            selected_student.division_id
                        )
                    }
                })
    }

    /**
     * Hides the no-data and no-network views and shows the progress bar before the request; each
     * view is null-checked, so layouts without it still work.
     */
    private fun getTimeTable(class_id: Int, division_id: Int) {

            val textViewNoData=requireView().findViewById<TextView>(R.id.textViewNoData)
            if(textViewNoData!=null)
                textViewNoData.visibility=View.GONE

            val layout_no_network=requireView().findViewById<View>(R.id.layout_no_network)
            if(layout_no_network!=null)
                layout_no_network.visibility=View.GONE

            val progressBar=requireView().findViewById<ProgressBar>(R.id.progressBar)
            if(progressBar!=null)
                progressBar.visibility=View.VISIBLE

        val ctx=activity
        var apiClient:Retrofit?=null
            // apiClient is assigned only while the fragment has an activity.
            if (ctx != null) {
                apiClient=APIClient.getInstance()!!.getClient(ctx)
            }

            val get_timetable_interface = apiClient!!.create(APIInterface::class.java)
            get_timetable_interface.getStudentTimeTable(class_id, division_id).
            enqueue(object : Callback<APIInterface.Model.GetStudentTimetableResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetStudentTimetableResult>,
                                        response: Response<APIInterface.Model.GetStudentTimetableResult>) {

                    // The callback can arrive after the view is gone, so the nullable view is used
                    // here rather than requireView.
                    val progressBar=view?.findViewById<ProgressBar>(R.id.progressBar)
                    if(progressBar!=null)
                        progressBar.visibility=View.GONE

                    isdataloaded=true;

                    // On an unsuccessful response, mValues keeps its previous contents (empty the
                    // first time), and displayFragment still runs.
                    if (response.isSuccessful) {
                        val mResult: APIInterface.Model.GetStudentTimetableResult = response.body()!!

                        mValues = mResult.data

                    }

                    displayFragment()

                }

                // Shows the no-network layout; isdataloaded is not set here, so menu toggles stay
                // disabled until a later response arrives.
                override fun onFailure(call: Call<APIInterface.Model.GetStudentTimetableResult>, t: Throwable) {

                    val progressBar=view?.findViewById<ProgressBar>(R.id.progressBar)
                    if(progressBar!=null)
                        progressBar.visibility=View.GONE

                    val layout_no_network=view?.findViewById<View>(R.id.layout_no_network)
                    if(layout_no_network!=null)
                        layout_no_network.visibility=View.VISIBLE

                    call.cancel()
                }
            })

    }


    interface OnListClickListener {
        fun onListClick(item: TimeTableModel?)
    }

    companion object {
        fun newInstance(): StudentTimeTableFragment {
            return StudentTimeTableFragment()
        }
    }


    override fun onCreateOptionsMenu( menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_timetable, menu)
        // Kept so that each toggle can hide the option for the mode now shown and show the other.
        menuTable=menu.findItem(R.id.action_table)
        menuList=menu.findItem(R.id.action_list)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(!isdataloaded)
            return super.onOptionsItemSelected(item)

        return when (item.itemId) {
            R.id.action_table -> {
                viewType= TABLE

                // The table is now showing, so only the list option is offered.
                menuTable?.isVisible=false
                menuList?.isVisible=true
                displayFragment()
                true
            }
            R.id.action_list -> {
                viewType= LIST
                menuTable?.isVisible=true
                menuList?.isVisible=false
                displayFragment()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    fun displayFragment()
    {

        // Drop entries without a subject
        val list = ArrayList<TimeTableModel>()
        // For example, entries with subject_id 3, 0 and 5 become 3 and 5; the result replaces
        // mValues, so filtering again on later toggles changes nothing.
        for (item in mValues) {
            if(item.subject_id!=0)
            list.add(item);
        }
        mValues=list

        // Any viewType other than LIST or TABLE falls back to the list view.
        val viewFragment : Fragment =if (viewType==LIST)         ListViewTimeTableFragment()
            else if(viewType==TABLE)            TableViewTimeTableFragment()
            else           ListViewTimeTableFragment()


                // childFragmentManager needs the fragment to be attached, so a response that
                // arrives after detach shows nothing.
                if (isAdded)
                {


                        val bundle= Bundle()
                        // The child receives the filtered list under the "timetable" key.
                        bundle.putSerializable("timetable",mValues)
                        viewFragment.arguments= bundle

                        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
                        // replace leaves exactly one child, tagged "TimeTable", in the container.
                        transaction.replace(R.id.fragment_container, viewFragment, "TimeTable")
                        // The commit can come from a network callback after the state has been
                        // saved, which a plain commit would reject with an exception.
                        transaction.commitAllowingStateLoss()

                }


    }

}
