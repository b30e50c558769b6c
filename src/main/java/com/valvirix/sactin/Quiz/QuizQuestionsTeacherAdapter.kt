/*
 * Lists quiz questions for a teacher, with each question's options numbered and the correct one
 * highlighted. onBindViewHolder fills a row from the list and builds the option text through
 * getStringJSONString. The delete icon only reports the tapped item and position to the listener.
 * Rows disappear only when removeQuestion or clearData is called, and both change the same list
 * instance the caller passed in.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import org.json.JSONArray

class QuizQuestionsTeacherAdapter( private val list: ArrayList<QuizQuestionModel>,private var listener: OnClickListener?=null) : RecyclerView.Adapter<QuizQuestionsTeacherAdapter.ViewHolder>() {

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_ediary_question, parent, false)) {
        var textViewQuestionNumber: TextView = itemView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewQuestionNumber)
        var textViewQuestion: TextView = itemView.findViewById(R.id.textViewQuestion)
        var textViewOptions : TextView? = itemView.findViewById(R.id.textViewOptions)
        var imageViewDelete : ImageView = itemView.findViewById(R.id.imageViewDelete)
        var context = itemView.context

    }
    

    interface OnClickListener {
        fun onClicked(item: QuizQuestionModel, mPosition : Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val obj = list[position]

        holder.textViewQuestionNumber.text = obj.question_number + "."
        holder.textViewQuestion.text = obj.question
        holder.textViewOptions!!.text = getStringJSONString(holder.context,obj.text_answer_options,obj)
        holder.imageViewDelete.setOnClickListener{
            // adapterPosition is read at click time rather than captured at bind time, so it
            // reflects rows removed after this one was bound.
            listener?.onClicked(obj,holder.adapterPosition)
        }

    }

    /**
     * Parses optionslist as a JSON array of strings and emits each entry as "n. text" plus a blank
     * line, numbered from 1. For example, ["Red","Blue"] with correct_option "Blue" gives "1. Red"
     * in textMedium and "2. Blue" in bold dark_green. A null list yields an empty builder, and
     * malformed JSON makes the JSONArray constructor throw JSONException.
     */
    fun getStringJSONString(context:Context,optionslist:String?,obj:QuizQuestionModel): SpannableStringBuilder {
        val mainStringBuilder = SpannableStringBuilder()
        if (optionslist!=null){
            val answerarray = JSONArray(optionslist)
            for (i in 0 until answerarray.length()){
                // Matching is by exact text, so every option equal to correct_option is
                // highlighted, duplicates included.
                if (answerarray.getString(i) == obj.correct_option){
                    val spannableString = SpannableString((i+1).toString()+". " + answerarray.getString(i)+"\n\n")
                    val spanStyle = StyleSpan(Typeface.BOLD)
                    // The span end is the entry's full length, so colour and bold cover the
                    // number, text and trailing newlines. For "2. Blue\n\n" that is 1+2+4+2 = 9.
                    spannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.dark_green)),0, (i+1).toString().length + ". ".length + answerarray.getString(i).length + "\n\n".length,0);
                    spannableString.setSpan(spanStyle, 0, (i+1).toString().length + ". ".length + answerarray.getString(i).length + "\n\n".length,0);
                    mainStringBuilder.append(spannableString)
                }else{
                    val spannableString = SpannableString((i+1).toString()+". " + answerarray.getString(i)+"\n\n")
                    spannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.textMedium)),0, (i+1).toString().length + ". ".length + answerarray.getString(i).length + "\n\n".length,0);
                    mainStringBuilder.append(spannableString)
                }
            }
        }

        return mainStringBuilder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * pos must be a valid index or removeAt throws. notifyItemRemoved animates just that row
     * instead of rebinding every row.
     */
    fun removeQuestion(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
    }

    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }
}
