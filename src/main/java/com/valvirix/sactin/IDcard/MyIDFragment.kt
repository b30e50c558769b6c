/*
 * Shows one student's ID card. onCreateView inflates the layout, then onActivityCreated reads the
 * StudentModel passed as the "selected_student" argument. setValues then fills the text fields and
 * loads the photo with Glide. setValues needs both the fragment view and selected_student, so it
 * only runs after that argument has been read.
 */
package com.valvirix.sactin.IDcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class MyIDFragment : Fragment() {
    /**
     * This is lateinit, so reading it before onActivityCreated assigns it throws; in this code
     * setValues is only called from there.
     */
    lateinit var selected_student: StudentModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_card, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments nothing is filled in; newInstance creates the fragment with none, so
        // the caller has to set them.
        if (arguments == null)
            return
        selected_student=requireArguments().getSerializable("selected_student") as StudentModel
        setValues()
    }
    fun setValues() {

        view!!.findViewById<TextView>(R.id.textViewStudentName).text=selected_student.student_name
        // The check ignores case: "M" or "m" gives S/o, "F" or "f" gives D/o, and any other value
        // gives O/o.
        if(selected_student.gender.toLowerCase()=="m"){
            view!!.findViewById<TextView>(R.id.textViewParentName).text = "S/o "+selected_student.father_name
        }else if(selected_student.gender.toLowerCase()=="f"){
            view!!.findViewById<TextView>(R.id.textViewParentName).text = "D/o "+selected_student.father_name
        }else{
            view!!.findViewById<TextView>(R.id.textViewParentName).text = "O/o "+selected_student.father_name
        }
        view!!.findViewById<TextView>(R.id.textViewAddress).text = selected_student.permanent_address
        view!!.findViewById<TextView>(R.id.textViewMobileNumber).text = "PH: "+selected_student.guardian_mobile
        view!!.findViewById<TextView>(R.id.textViewAdmissionNumber).text = "AD No. "+selected_student.admission_no
        view!!.findViewById<TextView>(R.id.textViewClassName).text = selected_student.class_name+" "+selected_student.division_name

        // No image load starts while the fragment has no context; the placeholder shows until the
        // image at BASE_URL plus the photo path loads.
        context?.let {
            Glide.with(it).load(APIClient.BASE_URL+selected_student.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(view!!.findViewById<CircleImageView>(R.id.imageViewProfile))
        }
    }

    companion object {
        fun newInstance(): MyIDFragment {
            return MyIDFragment()
        }
    }
}
