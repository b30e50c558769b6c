/*
 * Binds birthday entries to RecyclerView rows in list order. onCreateViewHolder inflates
 * list_item_birthday, and onBindViewHolder reads the entry at the given position and fills in the
 * name, the class and division joined by one space, and the profile photo. A tap on a row hands
 * that entry to the listener.
 */
package com.valvirix.sactin.Admin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

// Students whose birthday is today, with class and division; a student opens the wish dialog
class BirthdaysAdapter(
    private val mValues: ArrayList<BirthdayModel>,
    private val mListener: PrincipalHomeFragment.OnBirthdayListClickListener?
) : RecyclerView.Adapter<BirthdaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_birthday, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.studname
        holder.textViewClass.text = item.classname + " " + item.divname
        // The photo field is a path appended directly to APIClient.BASE_URL. The placeholder shows
        // until Glide finishes loading, and the load is tied to the row's context.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile)
        // The listener is nullable, so taps do nothing when none was given. The lambda captures
        // this row's item at bind time, and rebinding a recycled row replaces it.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the three views once per inflated row, so each bind only sets their contents.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
    }
}
