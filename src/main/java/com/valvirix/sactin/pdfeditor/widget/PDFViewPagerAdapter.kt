package com.valvirix.sactin.pdfeditor.widget

import android.graphics.Bitmap

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.shopgun.android.zoomlayout.ZoomLayout
import com.valvirix.sactin.pdfeditor.activity.PdfPageFragment

// The pages of the PDF being annotated, one PdfPageFragment each
class PDFViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<PdfPageFragment>()

    fun addFragment(fragment: PdfPageFragment) {
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    // each page fragment's own id, so that a recreated screen shows the pages it makes again, not the empty ones the framework restores
    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    fun getDrawView(position: Int): DrawView? = fragments.getOrNull(position)?.takeIf { it.view != null }?.drawView

    fun getZoomLayout(position: Int): ZoomLayout? = fragments.getOrNull(position)?.takeIf { it.view != null }?.zoomLayout

    /** Every page as it is now: the page with its annotations. */
    val bitmaps: ArrayList<Bitmap>
        get() = ArrayList(fragments.mapNotNull { it.takeIf { f -> f.view != null }?.drawView?.getAnnotatedBitmap() })
}
