/*
 * Inflates the student book-detail layout and keeps references to its book image, accession-number
 * text, availability text and request button. newInstance always attaches an arguments Bundle,
 * which onCreateView requires when it reads the "book" string.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valvirix.sactin.R

class StudentBookDetailFragment : Fragment() {
    lateinit var imageViewBook: ImageView
    lateinit var textViewBookAccNo: TextView
    lateinit var textViewAvailable: TextView
    lateinit var btn_request_book: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflate: View = inflater.inflate(R.layout.fragment_student_book_detail, container, false)
        // requireArguments throws IllegalStateException when no arguments Bundle is set. With the
        // empty Bundle from newInstance, getString("book") returns null.
        val bookdetails: String? = requireArguments().getString("book")
        imageViewBook = inflate.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewBook)
        textViewBookAccNo = inflate.findViewById(R.id.textViewBookAccNo)
        textViewAvailable = inflate.findViewById(R.id.textViewAvailable)
        btn_request_book = inflate.findViewById(R.id.btn_request_book)
        return inflate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StudentBookDetailFragment().apply {
                // An empty Bundle is still attached here so that requireArguments in onCreateView
                // finds arguments.
                arguments = Bundle().apply {
                }
            }
    }
}
