package com.valvirix.sactin.Library

import android.util.SparseArray
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.gson.JsonObject
import com.valvirix.sactin.R
import com.valvirix.sactin.idle

import stubs.backend.SchoolBackend

// an issue of a book to a member (student id), as the librarian's earlier work would have left it
fun SchoolBackend.issue(bookId: Int, memberId: Int, returnDate: String = "20-12-2026", returnedDate: String? = null): JsonObject =
    insert("book_issues", JsonObject().apply {
        // every test issue goes to a student and is issued on the same day
        addProperty("book_id", bookId); addProperty("member_id", memberId); addProperty("member_type", "Student")
        addProperty("issue_date", "01-12-2026"); addProperty("return_date", returnDate)
        // returned is 1 exactly when a returned date is given; an open issue stores an empty
        // returned_date, not null
        addProperty("returned", if (returnedDate != null) 1 else 0); addProperty("returned_date", returnedDate ?: "")
    })

// lays the list out (Robolectric draws nothing) and gives the row at [position]
fun RecyclerView.row(position: Int): View {
    // a fixed 1080 x 8000 size is tall enough for every row the tests read to be laid out and
    // bound
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    // a position that was not laid out has no view holder, and the !! then fails the test
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * an id missing from the row fails with a NullPointerException
 */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

// the fragment a NavHostFragment shows now
fun FragmentActivity.shownFragment(): Fragment {
    // pending navigation must be committed before the current destination is read
    idle()
    val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    // fails when the host has no current destination
    return host.childFragmentManager.primaryNavigationFragment!!
}

// what a camera frame with this barcode would make the detector hand its processor (no camera here)
fun Detector<Barcode>.scan(code: String) {
    // the processor is only reachable through the Detector class's own field of that type; first()
    // throws if there is none
    val field = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
    field.isAccessible = true
    @Suppress("UNCHECKED_CAST")
    val processor = field.get(this) as Detector.Processor<Barcode>
    // the display and raw values are both the scanned code
    val barcode = Barcode().apply { displayValue = code; rawValue = code; format = Barcode.EAN_13 }
    // a single barcode under key 0, reported as coming from a working detector
    processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, barcode) }, Frame.Metadata(), true))
}
