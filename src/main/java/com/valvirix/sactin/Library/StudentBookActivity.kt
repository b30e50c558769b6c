/*
 * Reads a LibraryBookModel from the intent extra "book" and shows its author in a TextView.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.R

class StudentBookActivity : AppCompatActivity() {
    lateinit var bookdetails: LibraryBookModel
    lateinit var textViewBookAuthor: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_book)
        textViewBookAuthor = findViewById(R.id.textViewBookAuthor)
        // The cast throws if the "book" extra is missing or is not a LibraryBookModel.
        bookdetails = intent.getSerializableExtra("book") as LibraryBookModel
        textViewBookAuthor.text = bookdetails.vchr_book_author
    }
}
