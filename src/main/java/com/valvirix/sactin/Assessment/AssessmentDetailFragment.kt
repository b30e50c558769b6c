/*
 * Displays one assessment handed to the fragment in its arguments under the key "exam". Its title,
 * description, total mark, subject name and start date fill text views, and its attachment is
 * loaded into a web view through an online document viewer. Tapping the answers text opens
 * AssessmentAnswersActivity for that assessment. The toolbar's navigation icon defers to the host
 * activity's back handling. Once the activity exists, its title is set to "Assessments".
 */
package com.valvirix.sactin.Assessment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

class AssessmentDetailFragment : Fragment() {

    /**
     * Holds the inflated layout, which onCreateView both builds and returns; every !! lookup below
     * depends on the inflate call running first.
     */
    var mView: View? = null
    lateinit var toolbarLayout: Toolbar
    lateinit var textViewTitle: TextView
    lateinit var textViewDescription: TextView
    lateinit var textViewMark: TextView
    lateinit var textViewSubject: TextView
    lateinit var textViewDate: TextView
    lateinit var textViewAnswers: TextView
    lateinit var assessment_details: AssessmentModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_assessment_detail, container, false)

        toolbarLayout = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbarLayout.setNavigationOnClickListener { activity?.onBackPressed() }

        textViewTitle = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        textViewDescription = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        textViewMark = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMark)
        textViewSubject = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        textViewDate = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewDate)
        textViewAnswers = mView!!.findViewById(R.id.textViewAnswers)

        // requireArguments throws if no bundle was set, and the cast throws if "exam" is absent or
        // holds another type, so callers must always supply this argument.
        assessment_details = requireArguments().getSerializable("exam") as AssessmentModel

        textViewTitle.text = assessment_details.vchr_assessment_title
        textViewDescription.text = assessment_details.vchr_assessment_description
        textViewMark.text = assessment_details.int_exam_total_mark.toString()
        textViewSubject.text = assessment_details.subject.subject_name
        textViewDate.text = assessment_details.date_start_date

        val webview: WebView = mView!!.findViewById(com.valvirix.sactin.depaulnh.R.id.webView)
        val webSettings = webview.getSettings()
        webSettings.setJavaScriptEnabled(true)

        // A null attachment becomes an empty string, so the viewer is still loaded, with nothing
        // after url=.
        val url: String = assessment_details.vchr_assessment_attachment ?: ""

        // The attachment is shown through the embedded Google Drive viewer
        val newURL = "https://drive.google.com/viewerng/viewer?embedded=true&url=$url"
        webview.loadUrl(newURL)

        Log.d("data", url)

        // The next screen gets only the id, under the extra key "assessment_id", not the whole
        // model.
        textViewAnswers.setOnClickListener {
            val intent = Intent(context, AssessmentAnswersActivity::class.java)
            intent.putExtra("assessment_id", assessment_details.id)
            startActivity(intent)
        }

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle("Assessments")
    }

}
