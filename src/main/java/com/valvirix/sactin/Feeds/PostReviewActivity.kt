/*
 * Pages through getAllFeeds with a scroll listener that raises current_page and calls getFeeds,
 * which appends each page to a FeedsAdapter. The activity is the adapter's click listener, but
 * only approve does anything: it flips the post's publish status on the server and, on success,
 * reloads the list from page 1. current_page, isLoading and isLastPage are shared by the listener,
 * getFeeds and reload.
 */
package com.valvirix.sactin.Feeds

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A principal reviews every post, page by page as the feed: approve one held back (it is then published) or disapprove it
class PostReviewActivity : AppCompatActivity(), FeedsAdapter.OnListClickListener {
    /**
     * Created with the activity as its listener, so approve taps reach onApproveClicked.
     */
    private val adapter = FeedsAdapter(ArrayList(), this, true, false)
    var current_page = 1
    var isLoading = false
    var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_list)
        title = getString(R.string.review_posts)
        val layoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@PostReviewActivity.isLastPage
            override fun isLoading(): Boolean = this@PostReviewActivity.isLoading
            override fun loadMoreItems() {
                current_page++
                getFeeds()
            }
        })
        getFeeds()
    }

    private fun api() = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)

    /**
     * Clears the rows before restarting at page 1, so the fresh page 1 is not appended after stale
     * ones.
     */
    private fun reload() {
        adapter.clearData()
        current_page = 1
        isLastPage = false
        getFeeds()
    }

    private fun getFeeds() {
        isLoading = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        api().getAllFeeds(current_page).enqueue(object : Callback<APIInterface.Model.GetFeedResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetFeedResult>, response: Response<APIInterface.Model.GetFeedResult>) {
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val page = response.body()?.data
                // The reply's success is not checked: a missing body counts as the last page, so
                // paging stops until the next reload. E.g. page 2 of 5 leaves more to load.
                isLastPage = page == null || page.current_page >= page.last_page
                adapter.hasLoading = !isLastPage
                adapter.addData(page?.data ?: ArrayList())
                // The empty-state text is recomputed after every reply and shown only when no
                // posts are listed.
                findViewById<TextView>(R.id.textViewNoData).visibility = if (adapter.getCount() == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<APIInterface.Model.GetFeedResult>, t: Throwable) {
                isLoading = false
                // Rolls back the increment made by loadMoreItems, e.g. 3 to 2, so the next scroll
                // retries page 3.
                if (current_page > 1) current_page--
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(this@PostReviewActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onApproveClicked(item: FeedsModel, position: Int) {
        // Sends the opposite of the current status, e.g. publish_status 0 sends 1 and 1 sends 0;
        // any other value also sends 1.
        api().updateStatus(item.id, if (item.publish_status == 1) 0 else 1).enqueue(object : Callback<APIInterface.Model.UpdateStatus> {
            override fun onResponse(call: Call<APIInterface.Model.UpdateStatus>, response: Response<APIInterface.Model.UpdateStatus>) {
                // Reloads everything rather than updating the one row, so every post shows the
                // server's status.
                if (response.isSuccessful) reload()
                else Toasty.error(this@PostReviewActivity, "Failed to update !", Toasty.LENGTH_SHORT, true).show()
            }

            override fun onFailure(call: Call<APIInterface.Model.UpdateStatus>, t: Throwable) {
                Toasty.error(this@PostReviewActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * All other clicks are ignored on this screen.
     */
    override fun onListClick(item: FeedsModel) {}
    override fun onCommentClicked(item: FeedsModel, position: Int) {}
    override fun onLikeClicked(item: FeedsModel, position: Int) {}
    override fun onImageClicked(item: FeedsModel, imageView: ImageView) {}
    override fun onVideoClicked(item: FeedsModel) {}
    override fun onDeleteClicked(item: FeedsModel) {}
    override fun onOptionClick(item: FeedsModel, imageView: ImageView, position: Int) {}
}
