/*
 * Loads every student's answer to one question and lets the teacher grade each one, reloading the
 * list after each grade. onActivityCreated reads the question from the arguments, shows it and
 * calls getAnswers. A successful load replaces mAnswers and builds a new adapter. The adapter's
 * callbacks either call evaluateAnswer directly (right or wrong) or go through showMarkDialog,
 * which checks the mark before calling evaluateAnswer. A successful evaluation calls getAnswers
 * again, so the list reflects the server's marks. Network callbacks use the nullable view and
 * context because a reply can arrive after the view is gone.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import es.dmoral.toasty.Toasty

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The students' answers to one question (arg "question"): the teacher marks each right (full
// mark), wrong (0), or gives a mark and a remark
class EvaluateAnswersFragment : Fragment() {

    /**
     * Set from the arguments before anything else reads it; its mark is both the full mark for
     * "right" and the upper bound in the mark dialog.
     */
    private lateinit var mQuestion: QuestionModel
    /**
     * Replaced wholesale by each successful load rather than appended to.
     */
    var mAnswers: ArrayList<QuestionModel> = ArrayList()
    private var mAdapter: AnswersAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_evaluate_answers, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be assigned before getAnswers, because the request uses mQuestion.id.
        mQuestion = requireArguments().getSerializable("question") as QuestionModel

        activity?.findViewById<Toolbar>(R.id.toolbarLayout)?.subtitle = "Question No. ${mQuestion.question_number}"
        requireView().findViewById<TextView>(R.id.textViewQuestion).text = mQuestion.online_exam_question
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getAnswers() }
        getAnswers()
    }

    private fun getAnswers() {
        // requireView throws once the view is gone, so this runs only from UI events; the reply
        // handlers below use the nullable view instead.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
            .getAllAnswers(mQuestion.id)
            .enqueue(object : Callback<APIInterface.Model.GetAllAnswersResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetAllAnswersResult>,
                    response: Response<APIInterface.Model.GetAllAnswersResult>
                ) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    // Both the HTTP status and the body's own success flag must pass; otherwise
                    // the no-data text is shown and the old list stays.
                    if (response.isSuccessful && response.body()!!.success) {
                        mAnswers = response.body()!!.data
                        // A new adapter is built on every load, so marks changed by an evaluation
                        // appear after the reload.
                        context?.let { setUpRecyclerView(it) }
                        if (mAnswers.isEmpty()) view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetAllAnswersResult>, t: Throwable) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    private fun setUpRecyclerView(context: Context) {
        mAdapter = AnswersAdapter(mAnswers, object : AnswersAdapter.OnListClickListener {
            override fun onListClick(item: QuestionModel?, position: Int) {
            }

            override fun onRightClicked(item: QuestionModel?, position: Int) {
                // Right sends the question's full mark with status 1 and keeps the answer's
                // existing remark.
                item?.let { evaluateAnswer(it, mQuestion.mark, 1, it.remark) }
            }

            override fun onWrongClicked(item: QuestionModel?, position: Int) {
                // Wrong sends mark 0 with status 0 and keeps the existing remark.
                item?.let { evaluateAnswer(it, 0.0, 0, it.remark) }
            }

            override fun onImageClicked(attachment: String?, imageView: ImageView?) {
                // The attachment is a relative path, appended to APIClient.BASE_URL to form the
                // image address.
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, imageView, APIClient.BASE_URL + attachment, null, null)
            }

            override fun onMarkClicked(item: QuestionModel?, position: Int) {
                // Mark and remark taps open the same dialog, which edits both values together.
                item?.let { showMarkDialog(context, it) }
            }

            override fun onRemarkClicked(item: QuestionModel?, position: Int) {
                item?.let { showMarkDialog(context, it) }
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
    }

    // a mark up to the question's mark, and a remark
    fun showMarkDialog(context: Context, item: QuestionModel) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate_answer, null)
        val alertDialog = AlertDialog.Builder(context).setView(dialogView).show()
        val editTextMark = dialogView.findViewById<EditText>(R.id.editTextMark)
        val editTextRemark = dialogView.findViewById<EditText>(R.id.editTextRemark)
        // "#.#" keeps at most one decimal and drops a trailing zero, e.g. 4.0 shows as "4" and
        // 3.75 as "3.8".
        editTextMark.setText(DecimalFormat("#.#").format(item.online_exam_mark))
        editTextRemark.setText(item.remark ?: "")
        dialogView.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val mark = editTextMark.text.toString().trim().toDoubleOrNull()
            // Both bounds are inclusive: for a question worth 5, "5" and "0" pass, while "5.5",
            // "-1" or "abc" set an error and leave the dialog open.
            if (mark == null || mark < 0 || mark > mQuestion.mark) {
                editTextMark.error = "Enter a mark from 0 to ${DecimalFormat("#.#").format(mQuestion.mark)}"
                editTextMark.requestFocus()
                return@setOnClickListener
            }
            // Status follows the mark: any mark above 0 is sent as 1, exactly 0 as 0; a blank
            // remark is sent as an empty string.
            evaluateAnswer(item, mark, if (mark > 0) 1 else 0, editTextRemark.text.toString().trim())
            // Reached only after a valid mark has been sent; invalid input returns early and keeps
            // the dialog up.
            alertDialog.dismiss()
        }
    }

    private fun evaluateAnswer(item: QuestionModel, mark: Double, status: Int, remark: String?) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)
            .evaluvateAnswer(item.answer_id ?: item.id, mark, status, remark)
            .enqueue(object : Callback<APIInterface.Model.UpdateAnswerResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.UpdateAnswerResult>,
                    response: Response<APIInterface.Model.UpdateAnswerResult>
                ) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if (response.isSuccessful && response.body()!!.success) {
                        context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        // Reloading shows the new mark from the server rather than patching the
                        // row locally.
                        getAnswers()
                    } else {
                        context?.let { Toasty.error(it, "Failed to Evaluate !", Toast.LENGTH_SHORT, true).show() }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.UpdateAnswerResult>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
