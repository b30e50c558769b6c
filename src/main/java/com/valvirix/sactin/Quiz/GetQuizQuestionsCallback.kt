/*
 * Handles the reply to the quiz-question list request for a QuizQuestionViewFragment. It stops the
 * pull-to-refresh spinner, stores the list in the fragment's quizQuestion, and stores a new
 * adapter in mAdapter. It then binds a vertical list whose delete action calls the fragment's
 * deleteQuizQuestions with the question id and the row position. An empty list, an unsuccessful
 * response or a false success flag shows the no-data text, and a network failure shows an error
 * toast.
 */
package com.valvirix.sactin.Quiz

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The questions of a quiz for QuizQuestionViewFragment: listed with a delete button each
class GetQuizQuestionsCallback(private val fragment: QuizQuestionViewFragment) :
    Callback<APIInterface.Model.GetQuizQuestionListResult> {

    override fun onResponse(
        call: Call<APIInterface.Model.GetQuizQuestionListResult>,
        response: Response<APIInterface.Model.GetQuizQuestionListResult>
    ) {
        // The fragment may have lost its view by the time the call returns; in that case nothing
        // is updated.
        val view = fragment.view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // A successful HTTP response is assumed to carry a body, and the body's success flag must
        // also be true.
        if (response.isSuccessful && response.body()!!.success) {
            fragment.quizQuestion = response.body()!!.data
            fragment.mAdapter = QuizQuestionsTeacherAdapter(fragment.quizQuestion, object : QuizQuestionsTeacherAdapter.OnClickListener {
                override fun onClicked(item: QuizQuestionModel, mPosition: Int) {
                    fragment.deleteQuizQuestions(item.id, mPosition)
                }
            })
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = fragment.mAdapter
            // A successful but empty result still binds the empty adapter and also shows the
            // no-data text.
            if (fragment.quizQuestion.isEmpty())
                view.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetQuizQuestionListResult>, t: Throwable) {
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // context is null once the fragment is detached, and then the toast is skipped.
        fragment.context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
    }
}
