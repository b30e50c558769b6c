/*
 * Binds a list of QuestionModel rows to cards showing the number, text, mark and optional image of
 * each question. The isPublished flag, fixed for the adapter, picks between an evaluate button and
 * a delete icon on every row. Questions with answer_type 1 get a nested, non-scrolling list of
 * options parsed from a JSON string. All taps go out through OnListClickListener with the item
 * and, where needed, its current position.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONArray

/**
 * mValues is kept by reference and read by index in onBindViewHolder and getItemCount.
 */
class QuestionPaperAdapter(private val isPublished: Boolean, private val mValues: ArrayList<QuestionModel>, private val mListner: OnListClickListener) : RecyclerView.Adapter<QuestionPaperAdapter.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: QuestionModel, position: Int)
        fun onEvaluateClicked(item: QuestionModel)
        fun onImageClicked(item: QuestionModel, imageView: ImageView)
        fun onDeleteClicked(item: QuestionModel, pos: Int)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewQuestionNumber: TextView
        val textViewQuestion: TextView
        val textViewMark: TextView
        val imageViewImage: ImageView
        val imageViewDelete: ImageView
        val layoutEvaluate: FrameLayout
        val recyclerViewOptions: RecyclerView
        /**
         * A LayoutManager can be attached to only one RecyclerView, so each holder makes its own
         * once and reuses it on every bind.
         */
        val layoutmanager = LinearLayoutManager(this.itemView.context, RecyclerView.VERTICAL, false)
        val context: Context = this.itemView.context

        init {
            // Some ids resolve against a different R class than the rest.
            textViewQuestionNumber = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewQuestionNumber)
            textViewQuestion = mView.findViewById(R.id.textViewQuestion)
            textViewMark = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewMark)
            imageViewImage = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewImage)
            imageViewDelete = mView.findViewById(R.id.imageViewDelete)
            layoutEvaluate = mView.findViewById(R.id.layoutEvaluate)
            recyclerViewOptions = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerViewOptions)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_question, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewQuestionNumber.text = "Question No. ${item.question_number.toString()}"
        holder.textViewQuestion.text = item.online_exam_question

        // The attachment is a relative path appended to APIClient.BASE_URL. An empty or null path
        // hides the image view.
        if(item.attachment.isNullOrEmpty())
        {
            holder.imageViewImage.visibility = View.GONE
        }
        else
        {
            holder.imageViewImage.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.attachment).into(holder.imageViewImage)
        }

        // "#.#" keeps at most one decimal and drops a trailing zero: 2.0 shows "2 Marks", 2.5
        // shows "2.5 Marks", and 2.25 rounds half-even to "2.2 Marks".
        val df = DecimalFormat("#.#")
        holder.textViewMark.setText("${df.format(item.mark)} Marks")

        holder.imageViewImage.setOnClickListener {
            mListner.onImageClicked(item,holder.imageViewImage)
        }

        // Both branches set both visibilities because holders are recycled across rows with
        // different states.
        if(isPublished)
        {
            holder.imageViewDelete.visibility = View.GONE
            holder.layoutEvaluate.visibility = View.VISIBLE
            holder.layoutEvaluate.setOnClickListener {
                mListner.onEvaluateClicked(item)
            }
        }
        else
        {
            holder.imageViewDelete.visibility = View.VISIBLE
            holder.layoutEvaluate.visibility = View.GONE
            holder.imageViewDelete.setOnClickListener{
                // adapterPosition is read at click time, so it reflects inserts or removals made
                // since the bind.
                mListner.onDeleteClicked(item, holder.adapterPosition)
            }
        }

        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListner.onListClick(item, holder.adapterPosition)
            }
        }

        // Nested scrolling is turned off so the options list scrolls with the outer list instead
        // of on its own.
        ViewCompat.setNestedScrollingEnabled(holder.recyclerViewOptions,false)
        if(item.answer_type.toInt() == 1)
        {
            holder.recyclerViewOptions.visibility = View.VISIBLE
            val optionadapter = OptionsAdapter(getListFromJSONString(item.answer_options),false)
            holder.recyclerViewOptions.apply {
                this.layoutManager = holder.layoutmanager
                adapter = optionadapter
            }
        }
        else{
            // Clearing the adapter on non-option rows stops a recycled holder from keeping a
            // previous question's options.
            holder.recyclerViewOptions.apply {
                adapter = null
            }
            holder.recyclerViewOptions.visibility = View.GONE
        }
    }

    /**
     * Each element of the JSON array is read as a string and wrapped in an OptionModel. For
     * example, ["A","B"] gives two options, "[]" gives the empty range 0..-1 and an empty list,
     * and text that is not a JSON array throws JSONException.
     */
    fun getListFromJSONString(options : String) : ArrayList<OptionModel>{
        val list = ArrayList<OptionModel>()
        val array = JSONArray(options)
        for(i in 0..array.length()-1)
        {
            val option = array.getString(i)
            list.add(OptionModel(option))
        }
        return list
    }

    override fun getItemCount(): Int = mValues.size

}
