/*
 * Shows the details of one visitor. In onCreateView, the VisitorModel serialized under the
 * "subject" argument is read and its text fields are copied into the layout's text views. Its
 * photo and ID proof values are appended to the API base URL and loaded with Glide into two image
 * views. Arguments must be set before the view is created, since requireArguments throws
 * otherwise.
 */
package com.valvirix.sactin.VisitorRecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class DetailFragment :Fragment() {
    companion object {}

    lateinit var visitor_details:VisitorModel
    lateinit var tvName: TextView
    lateinit var tvIntime: TextView
    lateinit var tvOuttime: TextView
    lateinit var tvDate: TextView
    lateinit var tvEmail: TextView
    lateinit var tvMobile: TextView
    lateinit var tvSource: TextView
    lateinit var tvPurpose: TextView
    lateinit var imageView: ImageView
    lateinit var imageView2: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)

        tvName=view.findViewById(R.id.tv_name)
        tvIntime=view.findViewById(R.id.tv_intime)
        tvOuttime=view.findViewById(R.id.tv_outtime)
        tvDate=view.findViewById(R.id.tv_date)
        tvEmail=view.findViewById(R.id.tv_email)
        tvMobile=view.findViewById(R.id.tv_mobile)
        tvSource=view.findViewById(R.id.tv_source)
        tvPurpose=view.findViewById(R.id.tv_purpose)
        imageView= view.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        imageView2=view.findViewById(R.id.imageView2)

        // A missing "subject" key yields null, which fails the cast to the non-null VisitorModel
        // type.
        visitor_details=requireArguments().getSerializable("subject") as VisitorModel
        tvName.text=visitor_details.visitor_name
        tvIntime.text=visitor_details.in_time
        tvOuttime.text=visitor_details.out_time
        tvDate.text=visitor_details.entry_date
        tvEmail.text=visitor_details.email
        tvMobile.text=visitor_details.visitor_mobile
        tvSource.text=visitor_details.source
        tvPurpose.text=visitor_details.purpose
        // Each URL is BASE_URL followed directly by the stored value, with no separator added.
        // Glide loads each image asynchronously into its view, tied to this fragment's lifecycle.
        Glide.with(this).load(APIClient.BASE_URL+visitor_details.visitor_photo).into(imageView)
        Glide.with(this).load(APIClient.BASE_URL+visitor_details.id_proof).into(imageView2)


        return view
    }
}
