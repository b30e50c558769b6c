package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R

// Started from the librarian's home (LibrarianHomeFragment); hosts the nav graph of the members (LibrarianMemberListFragment) and a member's issue history
class LibrarianMemberActivity : AppCompatActivity() {

    /**
     * Only the layout is set; its nav host fragment runs the member graph.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_librarian_member)
    }
}
