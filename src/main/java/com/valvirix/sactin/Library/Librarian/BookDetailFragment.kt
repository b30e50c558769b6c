/*
 * Shows the details of one library book. newInstance stores a LibraryBookModel in the arguments
 * under ARG_PARAM1. onCreateView then inflates the layout and binds the lateinit text views.
 * onActivityCreated, which runs after the view exists, reads the model back and fills those views.
 * Building the fragment any other way leaves no model to read.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valvirix.sactin.R

/**
 * The same key is used to store the model in newInstance and to read it back in onCreate and
 * onActivityCreated.
 */
private const val ARG_PARAM1 = "book_details"


class BookDetailFragment : Fragment() {
    private var param1: String? = null
    /**
     * These views are lateinit and assigned in onCreateView, so touching them before that call
     * throws.
     */
    lateinit var tvDescription:TextView
    lateinit var tvAccNumber:TextView
    lateinit var tvTotal:TextView
    lateinit var tvAvailable:TextView
    lateinit var tvBookCost:TextView
    lateinit var tvBookVolume:TextView
    lateinit var tvBookTransalator:TextView
    lateinit var tvRackNumber:TextView
    lateinit var tvPages:TextView
    lateinit var tvPublishedYear:TextView
    lateinit var tvBookEdition:TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var v=  inflater.inflate(R.layout.fragment_book_detail, container, false)
        tvDescription = v.findViewById(R.id.tv_description)
        tvAccNumber = v.findViewById(com.valvirix.sactin.depaulnh.R.id.tv_acc_number)
        tvTotal = v.findViewById(R.id.tv_total)
        tvAvailable = v.findViewById(R.id.tvAvailable)
        tvBookCost = v.findViewById(R.id.tv_book_cost)
        tvBookVolume = v.findViewById(R.id.tv_book_volume)
        tvBookTransalator = v.findViewById(R.id.tv_book_transalator)
        tvRackNumber = v.findViewById(R.id.tv_rack_number)
        tvPages = v.findViewById(R.id.tv_pages)
        tvPublishedYear = v.findViewById(R.id.tv_published_year)
        tvBookEdition = v.findViewById(R.id.tv_book_edition)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the arguments to hold a LibraryBookModel under this key, which
        // newInstance guarantees.
        val model = arguments?.getSerializable("book_details") as LibraryBookModel
        tvDescription.text= model.text_book_description
        tvAccNumber.text= model.vchr_book_acc_no
        // Numbers are shown through toString, so a cost of 250 shows as "250.0" and a page count
        // of 320 shows as "320".
        tvBookCost.text= model.float_book_cost_per_unit.toString()
        tvBookVolume.text= model.vchr_book_volume
        tvBookTransalator.text= model.vchr_book_transalator
        tvRackNumber.text= model.vchr_book_rack_no
        tvPages.text= model.int_no_of_pages.toString()
        tvPublishedYear.text= model.vchr_book_published_year
        tvBookEdition.text= model.vchr_book_edition
        // The available count is the stock minus the issued copies. For example, 10 copies with 3
        // issued shows 7. Nothing clamps the result, so more issued copies than stock would show a
        // negative number.
        var available = model.int_book_qty-model.issued_books_count
        tvTotal.text=model.int_book_qty.toString()
        tvAvailable.text=available.toString()
    }



    /**
     * This is the intended way to create the fragment, because it packs the book into the
     * arguments that onActivityCreated requires.
     */
    companion object {
        @JvmStatic
        fun newInstance(book_details:LibraryBookModel) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                   putSerializable(ARG_PARAM1,book_details)
                }
            }
    }
}
