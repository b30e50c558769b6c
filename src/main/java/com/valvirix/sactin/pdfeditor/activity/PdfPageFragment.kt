/*
 * Shows one PDF page: onCreateView inflates the layout and keeps its draw and zoom views, and
 * onActivityCreated then has the reader open the page into the draw view.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R
import com.valvirix.sactin.pdfeditor.PdfReader
import com.valvirix.sactin.pdfeditor.widget.DrawView
import com.shopgun.android.zoomlayout.ZoomLayout

class PdfPageFragment(pageIndex: Int = 0, reader: PdfReader? = null) :
    Fragment() {
    /**
     * When the fragment is built without arguments, it gets page 0 and no reader.
     */
    val page: Int by lazy { pageIndex }
    val pdfReader: PdfReader? by lazy { reader }
    lateinit var drawView: DrawView
    lateinit var zoomLayout: ZoomLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pdf_page, container, false)
        drawView = view.findViewById(R.id.draw_view)
        zoomLayout = view.findViewById(R.id.zoomLayout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so drawView is already set; with no reader, nothing is opened.
        pdfReader?.openPage(page, drawView)
    }
}
