/*
 * Lists the signed-in user's own posts page by page and lets each one be liked, commented on,
 * viewed full size or deleted. The scroll listener calls getFeeds for the next page. getFeeds sets
 * current_page and last_page from the reply, then builds a new FeedsAdapter for page 1 or appends
 * to the existing adapter for later pages. isLoading is raised before each request and cleared in
 * both callbacks, and the listener reads it through isLoading(). A confirmed delete reloads
 * everything from page 1 instead of removing the row locally.
 */
package com.valvirix.sactin.Feeds

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The user's own posts, published or still under review; each can be deleted from its menu
class ProfileFeedActivity : AppCompatActivity(), FeedsAdapter.OnListClickListener {
    /**
     * current_page and last_page both start at 1, so isLastPage is true until the first reply sets
     * last_page.
     */
    private var current_page = 1
    private var last_page = 1
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_list)
        title = getString(R.string.my_posts)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            // Asks for the page after current_page; pages are numbered from 1.
            override fun loadMoreItems() = getFeeds(current_page + 1)
            override fun isLastPage(): Boolean = current_page >= last_page
            override fun isLoading(): Boolean = isLoading
        })
        getFeeds()
    }

    /**
     * A fresh service proxy is created on each call. The !! operators throw at once if the client
     * singleton or its Retrofit client is null.
     */
    private fun api() = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)

    private fun getFeeds(page: Int = 1) {
        // Set before the request and cleared in both callbacks; the listener reports it through
        // isLoading().
        isLoading = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        api().getMyFeeds(page).enqueue(object : Callback<APIInterface.Model.GetMyFeed> {
            override fun onResponse(call: Call<APIInterface.Model.GetMyFeed>, response: Response<APIInterface.Model.GetMyFeed>) {
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // A missing body or data gives an empty list. current_page falls back to the
                // requested page and last_page to current_page. For example, a bodyless reply for
                // page 2 sets both to 2, so isLastPage turns true and paging stops.
                val feeds = response.body()?.data?.data ?: ArrayList()
                current_page = response.body()?.data?.current_page ?: page
                last_page = response.body()?.data?.last_page ?: current_page
                // Later pages are appended to the adapter made for page 1 and leave the
                // empty-state label as it was. The cast relies on page 1 having set that adapter.
                if (page > 1) {
                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as FeedsAdapter).addData(feeds)
                    return
                }
                // Page 1 always replaces the adapter, which is how a reload after a delete drops
                // the removed post.
                findViewById<TextView>(R.id.textViewNoData).visibility = if (feeds.isEmpty()) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = FeedsAdapter(feeds, this@ProfileFeedActivity, false, true)
            }

            override fun onFailure(call: Call<APIInterface.Model.GetMyFeed>, t: Throwable) {
                // Page numbers stay unchanged on failure, so the next scroll asks for the same
                // page again.
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(this@ProfileFeedActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * The popup is anchored to the row's option icon. Only the delete item acts, and returning
     * true marks every click as handled.
     */
    override fun onOptionClick(item: FeedsModel, imageView: ImageView, position: Int) {
        val popup = PopupMenu(this, imageView)
        popup.inflate(R.menu.menu_delete_feed)
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.delete) onDeleteClicked(item)
            true
        }
        popup.show()
    }

    override fun onDeleteClicked(item: FeedsModel) {
        // Only the positive button calls delete, with the post's id.
        AlertDialog.Builder(this).setMessage("Are sure to delete ? ")
            .setPositiveButton(android.R.string.yes) { _, _ -> delete(item.id) }
            .setNegativeButton(android.R.string.cancel, FeedsFragmentShowDeleteConfirmDialogClosure2).show()
    }

    private fun delete(id: Int) {
        api().deletefeed(id).enqueue(object : Callback<APIInterface.Model.DeleteFeed> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteFeed>, response: Response<APIInterface.Model.DeleteFeed>) {
                // Only a 2xx reply counts as deleted; the list then reloads from page 1.
                if (response.isSuccessful) {
                    Toasty.success(this@ProfileFeedActivity, "Delete Successful", Toasty.LENGTH_SHORT, true).show()
                    getFeeds()
                } else Toasty.error(this@ProfileFeedActivity, "Failed to Delete !", Toasty.LENGTH_SHORT, true).show()
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteFeed>, t: Throwable) {
                Toasty.error(this@ProfileFeedActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onListClick(item: FeedsModel) {}
    override fun onCommentClicked(item: FeedsModel, position: Int) {
        CommentFeedBottomSheet.newInstance(item, null).show(supportFragmentManager, "dialog")
    }
    // as in the feed: the heart flips the like, stored for this user
    override fun onLikeClicked(item: FeedsModel, position: Int) {
        // The request sends the result of item.toggleLike(), the user's id, null and the post id.
        // A successful reply is not read, and a failure only shows the network toast.
        api().updateFeedLike(item.toggleLike(), SharedPrefManager.getInstance(this).user.id, null, item.id).enqueue(object : Callback<APIInterface.Model.UpdateFeedLike> {
            override fun onResponse(call: Call<APIInterface.Model.UpdateFeedLike>, response: Response<APIInterface.Model.UpdateFeedLike>) {}

            override fun onFailure(call: Call<APIInterface.Model.UpdateFeedLike>, t: Throwable) {
                Toasty.error(this@ProfileFeedActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }
    override fun onImageClicked(item: FeedsModel, imageView: ImageView) {
        // image_path!! throws for a post without an image, so this relies on the adapter calling
        // it only for image posts. The URL is FEED_BUCKET_URL followed by that path.
        PhotoFullPopupWindow(this, R.layout.popup_photo_full, imageView, APIClient.FEED_BUCKET_URL + item.image_path!!, null, null)
    }
    override fun onVideoClicked(item: FeedsModel) {
        startActivity(FullScreenPlayerActivity.intent(this, item))
        // Zero animation resources turn off the transition into the player.
        overridePendingTransition(0, 0)
    }
    override fun onApproveClicked(item: FeedsModel, position: Int) {}
}
