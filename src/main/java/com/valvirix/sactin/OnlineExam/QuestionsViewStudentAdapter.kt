/*
 * Shows a student's exam questions, each with optional images, multiple-choice options, the
 * submitted answer and its grading. onBindViewHolder sets every view's visibility for each item,
 * because holders are recycled and would otherwise keep the previous row's state. Images load
 * through Glide from APIClient.BASE_URL joined with a relative path. Image taps go to
 * onImageClicked and row taps go to onListClick. For answer_type 1, option labels are parsed from
 * a JSON string into a nested OptionsAdapter, whose selection callback stores the chosen option in
 * the item's selected_option, which getSelectedItem reads back.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

import java.text.DecimalFormat

import org.json.JSONArray

class QuestionsViewStudentAdapter
    (private val mValues: ArrayList<QuestionModel>, private val mListner: OnListClickListener) : RecyclerView.Adapter<QuestionsViewStudentAdapter.ViewHolder>() {
    interface OnListClickListener {
        fun onListClick(item: QuestionModel, position: Int)

        /**
         * Receives the full image URL along with the ImageView that was tapped.
         */
        fun onImageClicked(imageurl: String, imageView: ImageView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_answer_question, parent, false)
        return ViewHolder(view)
    }

    // Turns a JSON array of labels into options; for example, ["A","B"] gives two OptionModels
    // labelled A and B, each built with false, 2 and null. A malformed string makes the JSONArray
    // constructor throw JSONException.
    fun getListFromJSONString(options: String): ArrayList<OptionModel> {
        val returnlist = ArrayList<OptionModel>()
        val jsonarray = JSONArray(options)
        for (i in 0 until jsonarray.length()) {
            val optionlabel = jsonarray.getString(i)
            returnlist.add(OptionModel(optionlabel, false, 2, null))
        }
        return returnlist
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewQuestionNumber.text = "Question No. " + item.question_number.toString()
        holder.textViewQuestion.text = item.online_exam_question
        holder.textviewRemark.text = item.remark
        // Each optional image is hidden when its path is null or empty and shown otherwise, so an
        // image left over from a recycled row never stays visible.
        if (item.attachment.isNullOrEmpty()) {
            holder.imageViewQuestionImage.visibility = View.GONE
        } else {
            holder.imageViewQuestionImage.visibility = View.VISIBLE
            // The URL is a plain concatenation, so the stored path must already fit directly after
            // BASE_URL.
            Glide.with(holder.context).load(APIClient.BASE_URL + item.attachment).into(holder.imageViewQuestionImage)
        }
        if (item.answer_attachemnt.isNullOrEmpty()) {
            holder.imageViewImageAnswer.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt).into(holder.imageViewImageAnswer)
        }
        if (item.answer_attachemnt1.isNullOrEmpty()) {
            holder.imageViewImageAnswer1.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer1.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt1).into(holder.imageViewImageAnswer1)
        }

        if (item.answer_attachemnt2.isNullOrEmpty()) {
            holder.imageViewImageAnswer2.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer2.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt2).into(holder.imageViewImageAnswer2)
        }
        val format = DecimalFormat("#.#")
        holder.textViewMark.text = format.format(item.mark).toString() + " Marks"
        // Listeners are attached even to images that are hidden, but a GONE view receives no taps.
        holder.imageViewQuestionImage.setOnClickListener {
            mListner.onImageClicked(APIClient.BASE_URL+ item.attachment, holder.imageViewQuestionImage)

        }
        holder.imageViewImageAnswer.setOnClickListener {
            mListner.onImageClicked(APIClient.BASE_URL+ item.answer_attachemnt, holder.imageViewImageAnswer)

        }
        holder.imageViewImageAnswer1.setOnClickListener {
            mListner.onImageClicked(APIClient.BASE_URL+ item.answer_attachemnt1, holder.imageViewImageAnswer1)

        }

        holder.imageViewImageAnswer2.setOnClickListener {
            mListner.onImageClicked(APIClient.BASE_URL+ item.answer_attachemnt2, holder.imageViewImageAnswer2)

        }
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                // The adapter position is read at tap time, so it reflects the row's current
                // index.
                mListner.onListClick(item, holder.getAdapterPosition())

            }
        }
        // Turning off nested scrolling lets the options list move with the outer list instead of
        // scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(holder.recyclerViewOptions, false)
        // answer type 1: multiple-choice options
        if (item.answer_type == 1) {
            // A question counts as not answered when it has no answer_id; this flag is passed to
            // OptionsAdapter.
            val notAnswered = item.answer_id == null
            val answer_options = item.answer_options
            holder.recyclerViewOptions.visibility = View.VISIBLE

            val optionslist = getListFromJSONString(answer_options)
            // A new OptionsAdapter is built on every bind. The callback writes the picked option
            // back into the QuestionModel, so the selection lives in the data rather than in the
            // recycled view.
            val adapter =
                    OptionsAdapter(optionslist, false, notAnswered, object : OptionsAdapter.OnSelectionChangeListener {
                        override fun onSelectionChange(selectedposition: Int) {
                            item.selected_option = optionslist[selectedposition]
                        }
                    })

            // The holder's own LayoutManager is reused for the same RecyclerView each time,
            // because a LayoutManager cannot be attached to two RecyclerViews at once.
            holder.recyclerViewOptions.layoutManager = holder.layoutmanager
            holder.recyclerViewOptions.adapter = adapter
        } else {
            // The adapter is cleared so a recycled row does not show the options of a previous
            // multiple-choice question.
            holder.recyclerViewOptions.adapter = null
            holder.recyclerViewOptions.visibility = View.GONE

        }

        // The answer section is shown only when the item has an answer_id.
        if (item.answer_id != null) {
            holder.layoutAnswer.visibility = View.VISIBLE
        } else {
            holder.layoutAnswer.visibility = View.GONE
        }
        // A status of 1 shows "Correct Answer" in green, 0 shows "Incorrect Answer" in red, and
        // null or any other value hides both the status and the obtained mark. An online_exam_mark
        // of 2.5 shows as "2.5 Marks".
        if (item.online_exam_answer_status != null) {

            if (item.online_exam_answer_status == 1) {
                holder.textViewMarkObtained.visibility = View.VISIBLE
                holder.textViewAnswerStatus.visibility = View.VISIBLE
                holder.textViewMarkObtained.text = format.format(item.online_exam_mark).toString() + " Marks"
                holder.textViewAnswerStatus.text = "Correct Answer"
                holder.textViewAnswerStatus.setTextColor(holder.context.getResources().getColor(R.color.green))
            } else if (item.online_exam_answer_status == 0) {
                holder.textViewMarkObtained.visibility = View.VISIBLE
                holder.textViewAnswerStatus.visibility = View.VISIBLE
                holder.textViewMarkObtained.text = format.format(item.online_exam_mark).toString() + " Marks"
                holder.textViewAnswerStatus.text = "Incorrect Answer"
                holder.textViewAnswerStatus.setTextColor(holder.context.getResources().getColor(R.color.red))

            } else {
                holder.textViewMarkObtained.visibility = View.GONE
                holder.textViewAnswerStatus.visibility = View.GONE
            }
        } else {
            holder.textViewMarkObtained.visibility = View.GONE
            holder.textViewAnswerStatus.visibility = View.GONE

        }

        // The typed answer is shown only when it is non-empty, and hidden otherwise so text from a
        // recycled row does not remain.
        if (!item.online_exam_answer.isNullOrEmpty()) {
            holder.textViewAnswer.text = item.online_exam_answer
            holder.textViewAnswer.visibility = View.VISIBLE
        } else {
            holder.textViewAnswer.visibility = View.GONE
        }

    }


    // Returns the option stored by the selection callback for the question at pos, or null if none
    // has been picked yet; a pos outside the list throws IndexOutOfBoundsException.
    fun getSelectedItem(pos: Int): OptionModel? {
        val item_position: Int = pos

        return mValues.get(item_position).selected_option
    }

    override fun getItemCount(): Int = mValues.size
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewQuestionNumber = mView.findViewById(R.id.textViewQuestionNumber) as TextView
        val textViewQuestion = mView.findViewById(R.id.textViewQuestion) as TextView
        val textViewMark = mView.findViewById(R.id.textViewMark) as TextView
        val textViewAnswer = mView.findViewById(R.id.textViewAnswer) as TextView
        val textViewAnswerStatus = mView.findViewById(R.id.textViewAnswerStatus) as TextView
        val textViewMarkObtained = mView.findViewById(R.id.textViewMarkObtained) as TextView
        val textviewRemark = mView.findViewById(R.id.textviewRemark) as TextView
        val imageViewQuestionImage = mView.findViewById(R.id.imageViewQuestionImage) as ImageView
        val imageViewImageAnswer = mView.findViewById(R.id.imageViewImageAnswer) as ImageView
        val imageViewImageAnswer1 = mView.findViewById(R.id.imageViewImageAnswer1) as ImageView
        val imageViewImageAnswer2 = mView.findViewById(R.id.imageViewImageAnswer2) as ImageView




        val recyclerViewOptions = mView.findViewById(R.id.recyclerViewOptions) as RecyclerView
        val layoutAnswer = mView.findViewById(R.id.layoutAnswer) as ConstraintLayout
        /**
         * The LayoutManager is created once per holder and lasts as long as the holder, so it is
         * not rebuilt on each bind.
         */
        val layoutmanager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        val context: Context = itemView.context
        val onselectionchangelistener: OptionsAdapter.OnSelectionChangeListener = object : OptionsAdapter.OnSelectionChangeListener {
            override fun onSelectionChange(selectedposition: Int) {
                // nothing to do on selection change in this view
            }
        }

    }
}
