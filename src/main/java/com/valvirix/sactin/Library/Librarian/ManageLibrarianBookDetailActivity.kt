/*
 * Shows one library book passed in through the intent extra "book": a header with the title,
 * author, cover image and availability, and two tabs, book details and issue history, paged by the
 * nested adapter. The same book object is handed to both tab fragments and to the app bar
 * listener. That listener puts the title in the collapsing toolbar only while the bar is fully
 * collapsed.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout

class ManageLibrarianBookDetailActivity : AppCompatActivity() {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    lateinit var toolBarLayout: Toolbar
    lateinit var imageView: ImageView
    lateinit var textBookTitle: TextView
    lateinit var textViewAuthor: TextView
    lateinit var textViewAvailable: TextView
    lateinit var textViewAccNo: TextView
    lateinit var bookdetails: LibraryBookModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_librarian_book_detail)
        toolBarLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        tabLayout = findViewById(com.valvirix.sactin.depaulnh.R.id.tabLayout)
        viewPager = findViewById(com.valvirix.sactin.depaulnh.R.id.viewPager)
        imageView = findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        textBookTitle = findViewById(R.id.textBookTitle)
        textViewAuthor = findViewById(R.id.textViewAuthor)
        textViewAvailable = findViewById(R.id.textViewAvailable)
        // The caller must put a LibraryBookModel under "book"; if the extra is missing, the cast
        // of null to a non-null type throws and the screen fails to open.
        bookdetails = intent.getSerializableExtra("book") as LibraryBookModel
        textBookTitle.text = bookdetails.vchr_book_title
        textViewAuthor.text = bookdetails.vchr_book_author
        Glide.with(this)
            .load(APIClient.BASE_URL + bookdetails.vchr_book_image)
            .apply(RequestOptions().placeholder(R.drawable.ic_library_book))
            .into(imageView)
        // A book counts as available only while some copies are not issued. For example, with
        // quantity 3, 2 issued shows Available, and 3 issued shows Not Available.
        if (bookdetails.issued_books_count < bookdetails.int_book_qty) {
            textViewAvailable.text = "Available"
            textViewAvailable.setTextColor(applicationContext.resources.getColor(R.color.green))
        } else {
            textViewAvailable.text = "Not Available"
            textViewAvailable.setTextColor(applicationContext.resources.getColor(R.color.red))
        }
        // Tabs appear in the order fragments are added, so "Book Details" is the first page and
        // "Issue History" the second.
        val adapter = MyAdapter(supportFragmentManager)
        adapter.addFragment(BookDetailFragment.newInstance(bookdetails), "Book Details")
        adapter.addFragment(IssueHistoryFragment.newInstance(bookdetails), "Issue History")
        viewPager?.adapter = adapter
        // The tabs take their labels from the adapter's page titles, so the adapter must be set on
        // the pager before this call.
        tabLayout!!.setupWithViewPager(viewPager)
        toolBarLayout.setNavigationOnClickListener { onBackPressed() }

        val appBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Show the book title only while the app bar is fully collapsed
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The offset runs from 0 when fully expanded to minus the scroll range when fully
                // collapsed. With a range of 300, an offset of -300 gives 0 and shows the title,
                // while -150 clears it.
                if (Math.abs(verticalOffset) - appBarLayout!!.totalScrollRange == 0) {
                    val collapsingToolbar =
                        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                    collapsingToolbar.title = bookdetails.vchr_book_title
                } else {
                    val collapsingToolbar =
                        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                    collapsingToolbar.title = ""
                }
            }
        })
    }


    /**
     * Keeps fragments and their titles in two parallel lists that addFragment fills together, so
     * both lists share the same index for each page.
     */
    class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        /**
         * Maps a page position to the fragment that instantiateItem returned for it; destroyItem
         * removes the entry for that position.
         */
        var registeredFragments = SparseArray<Fragment>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun instantiateItem(container: View, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            registeredFragments.put(position, fragment)
            return fragment
        }

        override fun destroyItem(container: View, position: Int, `object`: Any) {
            registeredFragments.remove(position)
            super.destroyItem(container, position, `object`)
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Returns null for any position that has no entry in the map, such as a page never created
         * or one already destroyed.
         */
        fun getRegisteredFragment(position: Int): Fragment? {
            return registeredFragments[position]
        }
    }
}
