/*
 * Shows a per-student attendance report for one class-division over a date range, and can export
 * the loaded rows to a CSV file. Once the view exists, onActivityCreated puts today's date in both
 * date fields and fetches the class-division list into the spinner, with a placeholder at position
 * zero. Search converts both dates to yyyy-MM-dd, maps the spinner position back into
 * classDivisionList and requests the report. A successful reply replaces mValues and installs a
 * new adapter. The export icon hands the current mValues to ExportCSVTask, which writes the file
 * off the main thread and then offers to open it through a FileProvider URI.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyScheduleReportFragment : Fragment() {
    /**
     * Holds today's date, reloaded on every date-field tap and passed to the picker as its
     * starting selection.
     */
    var day=0
    var month=0
    var year=0
    /**
     * Holds the date last picked in either dialog, with the month already one-based; both
     * listeners overwrite these same fields.
     */
    var myDay=0
    var myMonth=0
    var myYear=0
    /**
     * Stays null until a search runs with a real spinner selection, and is then sent with the
     * report request.
     */
    var classid:Int?=null
    var divisionid:Int?=null
    lateinit var buttonSearch: AppCompatButton
    lateinit var recyclerView: RecyclerView
    lateinit var editTextFromDate: EditText
    lateinit var editTextToDate: EditText
    var spinnerClass: Spinner? = null
    lateinit var imageViewExcel: ImageView
    lateinit var toolbarLayout: Toolbar

    var mAdapter: DailyScheduleReportAdapter? = null
    /**
     * Rows from the latest successful search; before any search it is empty, so an export then
     * writes only the two header lines.
     */
    private var mValues = ArrayList<DailyScheduleReportModel>()

    /**
     * Index i here matches spinner position i+1, because the "Select class" placeholder sits at
     * position 0.
     */
    var classDivisionList = ArrayList<ClassDivisionModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_daily_schedule_report, container, false)
        buttonSearch=view.findViewById<AppCompatButton>(R.id.buttonSearch)

        // This id is resolved from the com.valvirix.sactin.depaulnh R class, not from this
        // package's R.
        recyclerView =
            view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        editTextFromDate=view.findViewById<EditText>(R.id.editTextFromDate)
        editTextToDate=view.findViewById<EditText>(R.id.editTextToDate)
        spinnerClass=view.findViewById<Spinner>(R.id.spinner_class)
        imageViewExcel=view.findViewById<ImageView>(R.id.imageViewExcel)
        // The export reads mValues at click time, so it writes the rows of the last successful
        // search; nothing happens if the fragment has no context.
        imageViewExcel.setOnClickListener {
            context?.let {
                it1 -> ExportCSVTask(it1,"Dailyschedule",mValues).execute()
            }
        }
        buttonSearch.setOnClickListener {
            getHourlyAttendanceReport()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Listeners are wired here rather than in onCreateView, so requireView() already has a
        // view to return.
        val imageViewBack=requireView().findViewById<ImageView>(R.id.imageViewBack)
        imageViewBack.setOnClickListener {
            activity?.onBackPressed()
        }
        editTextFromDate.setOnClickListener{
            // Each tap opens the picker on today's date, not on the date already in the field.
            val calendar= Calendar.getInstance()
            day = calendar.get(Calendar.DAY_OF_MONTH)
            month = calendar.get(Calendar.MONTH)
            year = calendar.get(Calendar.YEAR)
            val datePickerDialog=context?.let { it1 ->
                DatePickerDialog(it1,
                    fromDateListener,
                    year, month, day
                )
            }
            datePickerDialog?.show()
        }
        editTextToDate.setOnClickListener{
            val calendar= Calendar.getInstance()
            day = calendar.get(Calendar.DAY_OF_MONTH)
            month = calendar.get(Calendar.MONTH)
            year = calendar.get(Calendar.YEAR)
            val datePickerDialog=context?.let { it1 ->
                DatePickerDialog(it1,
                    toDateListener,
                    year, month, day
                )
            }
            datePickerDialog?.show()
        }
        // set default date
        val calendar= Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1; day 5 of the third month gives "5-3-" plus
        // the year, the same day-month-year form the listeners write and the search parses.
        val todaydate= "${calendar.get(Calendar.DAY_OF_MONTH)}-${calendar.get(Calendar.MONTH)+1}-${calendar.get(Calendar.YEAR)}"
        editTextToDate.setText(todaydate)
        editTextFromDate.setText(todaydate)
        // The spinner is filled asynchronously; until the reply arrives it has no adapter, so its
        // selected position is -1 and search stops at "Please Select class".
        addClassesOnSpinner()
    }

    fun getHourlyAttendanceReport(){
        var from=editTextFromDate.text.toString()
        from=from.trim()
        var to=editTextToDate.text.toString()
        to=to.trim()

        var from1= SMSUtils.changeDateFormat("dd-M-yyyy","yyyy-MM-dd",from)
        var to1= SMSUtils.changeDateFormat("dd-M-yyyy","yyyy-MM-dd",to)
        // An empty result from changeDateFormat is treated as a missing or unparsable date, and
        // the request is not sent.
        if(from1.isEmpty()){
            editTextFromDate.setError("enter date")
            editTextFromDate.requestFocus()
            return
        }
        if(to1.isEmpty()){
            editTextToDate.setError("enter date")
            editTextToDate.requestFocus()
            return
        }
        // Position 0 is the placeholder, so position p maps to classDivisionList[p-1]; position 3
        // reads index 2.
        if(spinnerClass!!.selectedItemPosition > 0){
            classid=classDivisionList.get(spinnerClass?.selectedItemPosition?.minus(1)!!).class_id
            divisionid=classDivisionList.get(spinnerClass?.selectedItemPosition?.minus(1)!!).division_id
        }else{
            Toast.makeText(activity, "Please Select class", Toast.LENGTH_SHORT).show()
            return
        }
        activity?.let {
            // The request is built only while the fragment is attached to an activity.
            val call=APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java).getHourlyAttendanceReport(from1,to1,classid,divisionid,null)
            call?.enqueue(object : Callback<APIInterface.Model.GetHourlyAttendanceResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetHourlyAttendanceResult>,
                    response: Response<APIInterface.Model.GetHourlyAttendanceResult>
                ) {
                    // A response that is not successful leaves the previous rows and adapter in
                    // place and shows no message.
                    if(response.isSuccessful){
                        // mValues and the new adapter both read body().data, so an export writes
                        // the rows that are on screen.
                        mValues=response.body()!!.data
                        mAdapter?.clearData()
                        var list=response.body()!!.data
                        mAdapter=DailyScheduleReportAdapter(list)
                        recyclerView.adapter=mAdapter
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetHourlyAttendanceResult>, t: Throwable
                ) {
                    Log.d("data",t.message ?: t.toString())
                    context?.let {
                        Toasty.error(
                            it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                    }
                    // Only failures reach this branch; the message is logged and the toast is
                    // skipped if the fragment has been detached.
                    call.cancel()
                }

            }
            )
        }
    }

    fun addClassesOnSpinner(){
        val call=activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java).getClassDivisionList()
        call.enqueue(object : Callback<APIInterface.Model.GetClassDivisionsResult>{
            override fun onResponse(
                call: Call<APIInterface.Model.GetClassDivisionsResult>,
                response: Response<APIInterface.Model.GetClassDivisionsResult>
            ) {
                if(response.isSuccessful){
                    classDivisionList=response.body()!!.data
                    val adapterItem= ArrayList<String>()

                    for (model in classDivisionList){
                        // The label joins class name and division name with no separator.
                        adapterItem.add(model.class_name+model.division_name)
                    }
                    // The placeholder goes in after the loop, which shifts every real entry's
                    // position up by one.
                    adapterItem.add(0,"Select class")
                    // If the fragment has lost its context, onResponse returns here and the
                    // spinner keeps no adapter, even though classDivisionList has already been
                    // replaced.
                    val adapter= ArrayAdapter<String>(context ?: return, R.layout.my_spinner, adapterItem)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerClass!!.adapter=adapter
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetClassDivisionsResult>,
                t: Throwable
            ) {
                context?.let {
                    Toasty.error(
                        it,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
                }
                call.cancel()
            }

        })
    }
     // for from date picker
    var fromDateListener: DatePickerDialog.OnDateSetListener =
    object :DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
            myDay=day
            myYear=year
            // DatePicker months are zero-based; the +1 keeps the field in the same form the search
            // parses.
            myMonth=month+1
            editTextFromDate.setText(myDay.toString()+"-"+myMonth+"-"+myYear)
            // Clears the "enter date" error that search validation may have set.
            editTextFromDate.error=null
        }

    }

    // for to date picker
    var toDateListener: DatePickerDialog.OnDateSetListener =
    object :DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        myDay=day
        myYear=year
        myMonth=month+1
        editTextToDate.setText(myDay.toString()+"-"+myMonth+"-"+myYear)
        editTextToDate.error=null
    }

}
    /**
     * A nested, not inner, class: it reaches no fragment state and gets the context and rows
     * through its constructor. doInBackground runs on a worker thread and returns "" on success or
     * "failed" on IOException, and onPostExecute runs on the main thread and chooses the dialog or
     * the toast from that string.
     */
    class ExportCSVTask(private val context: Context, s: String, private var results:ArrayList<DailyScheduleReportModel>) : AsyncTask<String, String, String>() {
        /**
         * Assigned in doInBackground before the try, and read later by the Open button to build
         * the content URI.
         */
        lateinit var file:File
        override fun onPreExecute() {}
        override fun doInBackground(vararg args: String): String {

            // The Reports folder sits under the external storage root, named from app_name; if it
            // cannot be created, opening the writer throws IOException and the task reports
            // failure.
            val extstore = Environment.getExternalStorageDirectory()
            var resultDir=File(extstore, context.getString(R.string.app_name) + "/Reports")
            if(!resultDir.exists()){
                resultDir.mkdirs()
            }

            var fileName="Dailyschedule_report.csv".replace(" ", "_")
            var c = 0

            // The base name is tried first, then c counts up; with Dailyschedule_report.csv and
            // Dailyschedule_report__1.csv present, the loop settles on
            // Dailyschedule_report__2.csv, with the double underscore coming from the
            // concatenation.
            file = File(resultDir,fileName)
            // pick the first file name that is not taken yet
            while (file.exists()) {
                c++;
                fileName="Dailyschedule_report_"+"_"+c+".csv".replace(" ", "_")
                file= File(resultDir,fileName)
            }

            try {
                val absoluteFile=file.absoluteFile
                val writer =
                    BufferedWriter(FileWriter(absoluteFile))
                // A title line, then a column line; each data row quotes every value and ends with
                // an extra empty quoted field after the total.
                writer.write("Attendance Report\n")
                writer.write("Roll No., Student Name, Present, Absent, Late, Total \n")


                for(result in results){
                    writer.write("\"" + result.roll_number + "\",\"" +  result.student_name
                         +"\",\"" + result.present +"\",\"" + result.absent +"\",\"" + result.late
                            +"\",\"" + result.total_attendance.toString()+ "\",\"\"\n")
                }
                writer.close()
            } catch (e: IOException) {
                Log.e("MainActivity", e.message, e)
                return "failed"

            }
            // The empty string is the success signal that onPostExecute checks.
            return ""
        }

        override fun onPostExecute(result: String) {
            if(result.isEmpty()){
                AlertDialog.Builder(context).setMessage("Export Successful !").setPositiveButton("Open",object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        context?.let {
                            // The authority must match the FileProvider the app declares, so that
                            // the viewer can read the file through a content URI.
                            var uri= FileProvider.getUriForFile(
                                it,
                                "com.valvirix.sactin.depaulnh.provider", file)
                            openAttachement(context,uri)
                        }

                    }

                }).show()
            }else{
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * The MIME type comes from SMSUtils, and the intent grants read access to the URI; if no
         * app can handle ACTION_VIEW, startActivity throws, and the catch shows a toast instead.
         */
        private fun openAttachement(context: Context, attachement: Uri) {
            val mimetype= SMSUtils.getMimeType(context, attachement)
            Log.d("uri","$mimetype   ${attachement.toString()}")

            try {
                val intent=Intent().apply {
                    setAction(Intent.ACTION_VIEW)
                    setDataAndType(attachement,mimetype)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(intent)
            }catch (e:Exception){
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
