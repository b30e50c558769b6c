/*
 * Fetches the answers for one assessment once, in onCreate, and lists them with
 * AssessmentAnswersAdapter. The no-data text shows when the list is empty. A network failure shows
 * an error toast and leaves the list without an adapter.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The answers submitted to one assessment (extra "assessment_id")
class AssessmentAnswersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_answers)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A missing extra gives 0, and that id is still sent to the server.
        val assessmentId = intent.getIntExtra("assessment_id", 0)

        // The first call to getClient caches its Retrofit client with this activity's context. The
        // request runs asynchronously, and APIClient posts callbacks to the main thread, so views
        // can be touched directly in them.
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getAssessmentAnswers(assessmentId)
            .enqueue(object : Callback<APIInterface.Model.GetAssessmentAnswersResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetAssessmentAnswersResult>,
                    response: Response<APIInterface.Model.GetAssessmentAnswersResult>
                ) {
                    // A null body, as with an error status, is treated as no answers.
                    val answers = response.body()?.data ?: ArrayList()
                    findViewById<TextView>(R.id.textViewNoData).visibility = if (answers.isEmpty()) View.VISIBLE else View.GONE
                    // No listener is passed, so tapping an answer does nothing here.
                    recyclerView.adapter = AssessmentAnswersAdapter(answers, null)
                }

                override fun onFailure(call: Call<APIInterface.Model.GetAssessmentAnswersResult>, t: Throwable) {
                    Toasty.error(this@AssessmentAnswersActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
