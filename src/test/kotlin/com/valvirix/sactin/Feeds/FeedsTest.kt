/*
 * Robolectric tests cover the feed: the feed tab inside MainActivity, post creation, a user's own
 * posts and the principal's review queue. The post helper writes feeds rows straight into the
 * SchoolBackend stub, and feedsTab opens the tab by moving MainActivity's pager. Lists load in
 * pages. The assertions expect up to ten items at first and the rest once row 10 is requested
 * after a scroll. Likes, comments, deletions and uploads are confirmed in the stub's tables and
 * stored objects as well as in the bound rows.
 */
package com.valvirix.sactin.Feeds

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Backend
import com.valvirix.sactin.Homework.row
import com.valvirix.sactin.Homework.started
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.shapeColour
import com.valvirix.sactin.switchUser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend
import stubs.backend.storedObject

import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedsTest {

    // a post as the app stores it (createFeed), by [user], published or held for review
    private fun SchoolBackend.post(text: String, user: Int = 2, published: Int = 1) = insert("feeds", JsonObject().apply {
        // Seeded posts carry no student and no media size. source_type is 0, while a photo post is
        // expected to store 1 and the video row below is set to 2.
        addProperty("user_id", user); addProperty("student_id", 0); addProperty("content", text)
        addProperty("width", 0); addProperty("height", 0); addProperty("source_type", 0)
        // Every seeded post has the same created_at. The newest-first order the tests expect, with
        // "News 12" at the top, therefore cannot come from this field alone.
        addProperty("publish_status", published); addProperty("created_at", "2026-12-01 09:00:00")
    }).get("id").asInt

    private fun feedsTab(): FeedsFragment {
        // setup() runs the activity to resumed before the pager is moved.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page index 3 of the main pager holds the feed tab. The idle lets its fragment attach,
        // and single() fails if there is none or more than one.
        main.findViewById<ViewPager>(R.id.viewPagerMain).currentItem = 3
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<FeedsFragment>().single()
    }

    /**
     * requireView throws if the fragment's view has not been created yet.
     */
    private fun FeedsFragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun parentReadsThePublishedFeedPageByPageAndPicksAChild() {
        val backend = Backend.login("parent", "parent123")
        (1..12).forEach { backend.post("News $it") }
        // An unpublished post by another user must never reach a parent's feed, so the totals
        // below stop at 12.
        backend.post("Held back", user = 3, published = 0)
        val feeds = feedsTab()
        idleUntil("the first page") { (feeds.list().adapter?.itemCount ?: 0) >= 10 }
        assertEquals("News 12", text(feeds.list().row(0), R.id.textViewContent))
        feeds.list().scrollToPosition(10)
        // Scrolling to position 10 and fetching that row, past the first ten posts, is what
        // prompts the next page to load.
        feeds.list().row(10)
        idleUntil("the second page") { feeds.list().adapter!!.itemCount == 12 }
        // With exactly 12 items and the oldest post last, the held post is confirmed absent.
        assertEquals("News 1", text(feeds.list().row(11), R.id.textViewContent))

        val name = feeds.requireView().findViewById<TextView>(R.id.textViewFeedsName)
        assertEquals("Aarav Kumar", name.text.toString())
        feeds.requireView().findViewById<View>(R.id.layoutChangeUser).performClick()
        // Row 1 of the child picker is the second child. Choosing it changes both the header name
        // and selected_student.
        feeds.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        assertEquals("Diya Kumar", name.text.toString())
        assertEquals(2, feeds.selected_student!!.id)
    }

    @Test
    fun aParentSeesThePostLikedForTheChosenChildOnly() {
        val backend = Backend.login("parent", "parent123")
        val id = backend.post("Annual day")
        // The like is stored for student 1 under user 5, so it marks the post only while that
        // child is selected.
        backend.insert("feed_likes", JsonObject().apply { addProperty("feed_id", id); addProperty("user_id", 5); addProperty("student_id", 1) })
        val feeds = feedsTab()
        idleUntil("Aarav's feed") { feeds.selected_student != null && !feeds.isLoading && feeds.list().adapter?.itemCount == 1 }
        // The like icon's shape colour tells liked (red) from not liked (grey).
        assertEquals(0xFFE53935.toInt(), feeds.list().row(0).findViewById<ImageView>(R.id.imageViewLike).shapeColour())

        feeds.requireView().findViewById<View>(R.id.layoutChangeUser).performClick()
        feeds.popupWindow!!.contentView.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        // Switching child reloads the feed, so the wait needs loading to end and the single post
        // to be bound again.
        idleUntil("Diya's feed") { !feeds.isLoading && feeds.list().adapter?.itemCount == 1 }
        assertEquals(0xFF9E9E9E.toInt(), feeds.list().row(0).findViewById<ImageView>(R.id.imageViewLike).shapeColour())
    }

    @Test
    fun teacherLikesUnlikesSeesWhoLikedAndComments() {
        val backend = Backend.login("teacher", "teacher123")
        val id = backend.post("Sports day photos")
        val feeds = feedsTab()
        val row = feeds.list().row(0)
        row.findViewById<View>(R.id.imageViewLike).performClick()
        // The like is stored with the teacher as user 3, which is why the predicate matches on
        // both the feed and the user.
        idleUntil("the like") { backend.table("feed_likes").any { it.get("feed_id").asInt == id && it.get("user_id").asInt == 3 } }
        assertEquals("1", text(row, R.id.textViewLikeCount))
        row.findViewById<View>(R.id.imageViewLike).performClick()
        // A second tap on the same icon toggles the like off and removes the row, and a third tap
        // adds it back.
        idleUntil("the unlike") { backend.table("feed_likes").isEmpty() }
        row.findViewById<View>(R.id.imageViewLike).performClick()
        idleUntil("the like again") { backend.table("feed_likes").size == 1 }

        row.findViewById<View>(R.id.layoutComment).performClick()
        idle()
        // The comment sheet is shown through the fragment's child manager under the tag "dialog".
        val sheet = feeds.childFragmentManager.findFragmentByTag("dialog") as CommentFeedBottomSheet
        val likes = sheet.requireView().findViewById<TextView>(R.id.textViewLikes)
        // The likes count text is filled only after the sheet's own request returns.
        idleUntil("who liked it") { likes.text.toString() == "1 Likes" }
        assertEquals("Rahul Menon", text(sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewLikes).row(0), R.id.textViewName))

        sheet.requireView().findViewById<View>(R.id.imageViewSend).performClick()    // empty: not sent
        sheet.requireView().findViewById<EditText>(R.id.editTextComment).setText("Lovely!")
        sheet.requireView().findViewById<View>(R.id.imageViewSend).performClick()
        val comments = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerViewComments)
        idleUntil("the comment") { (comments.adapter?.itemCount ?: 0) == 1 }
        assertEquals("Lovely!", text(comments.row(0), R.id.textViewDescription))
        // The empty send above stored nothing, so exactly one comment exists.
        assertEquals(1, backend.table("feed_comments").size)
    }

    @Test
    fun aTeachersPostWaitsForReviewAndThePrincipalPublishesIt() {
        val backend = Backend.login("teacher", "teacher123")
        val create = Robolectric.buildActivity(CreateFeedActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.editTextDescription).setText("Science fair on Monday")
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_post))
        idleUntil("the post") { backend.table("feeds").isNotEmpty() }
        // A teacher's post is stored with publish_status 0, held for review.
        assertEquals(0, backend.table("feeds").single().get("publish_status").asInt)
        val before = feedsTab()
        idleUntil("the feed") { !before.isLoading }
        // The held post does not appear in the teacher's own feed tab.
        assertEquals(0, before.list().adapter!!.itemCount)

        val mine = Robolectric.buildActivity(ProfileFeedActivity::class.java).setup().get()
        val own = mine.findViewById<RecyclerView>(R.id.recyclerView).row(0)
        // In the author's own list the same post carries a visible reviewing label.
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.textViewReviewing).visibility)

        (1..10).forEach { backend.post("News $it") }    // ten newer posts: the held one is on the review's second page
        // The stub keeps its tables while the signed-in user changes.
        switchUser("principal", "principal123")
        val review = Robolectric.buildActivity(PostReviewActivity::class.java).setup().get()
        val list = review.findViewById<RecyclerView>(R.id.recyclerView)
        // Fetching row 0 first makes the first page load before the scroll.
        list.row(0)
        list.scrollToPosition(10)
        list.row(10)
        // Eleven items means the ten newer published posts plus the held one on the second page.
        idleUntil("the second page") { (list.adapter as FeedsAdapter).getCount() == 11 }
        val held = list.row(10)
        assertEquals("Science fair on Monday", text(held, R.id.textViewContent))
        held.findViewById<View>(R.id.textViewApprove).performClick()
        // first() is the held post because it was the first row inserted.
        idleUntil("published") { backend.table("feeds").first().get("publish_status").asInt == 1 }
    }

    @Test
    fun aPrincipalsPostIsPublishedAtOnceAndCannotGoWhileThePhotoUploads() {
        val backend = Backend.login("principal", "principal123")
        val create = Robolectric.buildActivity(CreateFeedActivity::class.java).setup().get()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "sports.png").apply { writeBytes(PNG) }
        create.findViewById<View>(R.id.imageViewAddPhoto).performClick()
        val pick = shadowOf(create).nextStartedActivityForResult
        // The pick result is delivered against the very intent the activity started, as Android
        // would return it.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_post))
        // Posting while the photo is still uploading is refused with a toast, and nothing is
        // written.
        assertEquals("Upload In Progress, Please Wait", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.table("feeds").isEmpty())

        val status = create.findViewById<TextView>(R.id.textViewUploadStatus)
        // The status text reads COMPLETED once the upload has finished.
        idleUntil("the upload") { status.text.toString() == "COMPLETED" }
        create.findViewById<EditText>(R.id.editTextDescription).setText("Welcome back!")
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_post))
        idleUntil("the post") { backend.table("feeds").isNotEmpty() }
        val feed = backend.table("feeds").single()
        // A principal's post is published at once, and a post with a photo stores source_type 1.
        assertEquals(1, feed.get("publish_status").asInt)
        assertEquals(1, feed.get("source_type").asInt)
        // The photo is stored in the feed upload bucket under the post's image_path, byte for byte
        // as picked.
        assertTrue(backend.storedObject("${APIClient.FEED_UPLOAD_DESTINATION_BUCKET_NAME}/${feed.get("image_path").asString}")!!.contentEquals(PNG))
        assertEquals("Welcome back!", text(feedsTab().list().row(0), R.id.textViewContent))
    }

    @Test
    fun aTeacherScrollsMyPostsToTheOlderPages() {
        val backend = Backend.login("teacher", "teacher123")
        (1..12).forEach { backend.post("Mine $it", user = 3) }
        val list = Robolectric.buildActivity(ProfileFeedActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the first page") { list.adapter?.itemCount == 10 }
        list.scrollToPosition(10)
        list.row(10)
        idleUntil("the second page") { list.adapter!!.itemCount == 12 }
        assertEquals("Mine 1", text(list.row(11), R.id.textViewContent))
    }

    @Test
    fun aUserLikesOpensAndDeletesOwnPostsAndAVideoOpensFullScreen() {
        val backend = Backend.login("teacher", "teacher123")
        val own = backend.post("Mine", user = 3)
        // Edits the stored row in place, so the post becomes an image post without another insert.
        backend.row("feeds", own)!!.apply { addProperty("source_type", 1); addProperty("image_path", "school/images/mine.png") }
        val video = backend.post("Clip", user = 3)
        backend.row("feeds", video)!!.apply { addProperty("source_type", 2); addProperty("video_path", "school/videos/clip.mp4") }
        // A post by another user must not appear in the teacher's own list, so two items are
        // expected.
        backend.post("Not mine")
        val mine = Robolectric.buildActivity(ProfileFeedActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 holds the video, the later of the two own posts, and position 1 holds the
        // image post.
        idleUntil("my posts") { list.adapter?.itemCount == 2 }
        list.row(1).findViewById<View>(R.id.imageViewLike).performClick()
        idleUntil("the like") { backend.table("feed_likes").any { it.get("feed_id").asInt == own && it.get("user_id").asInt == 3 } }
        list.row(1).findViewById<View>(R.id.imageViewImage).performClick()
        // Tapping the image shows it in a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.isShowing)
        // the video row bound again lets its old player go
        val old = list.row(0).findViewById<PlayerView>(R.id.player_view).player!!
        // The payload makes the adapter bind row 0 again without replacing the whole list.
        list.adapter!!.notifyItemChanged(0, "again")
        assertTrue(list.row(0).findViewById<PlayerView>(R.id.player_view).player != old)
        // SimpleExoPlayer exposes no public released flag, so reflection reads its private
        // playerReleased field.
        assertTrue(SimpleExoPlayer::class.java.getDeclaredField("playerReleased").apply { isAccessible = true }.getBoolean(old))
        list.row(0).findViewById<View>(R.id.exo_fullscreen).performClick()
        // The full-screen activity receives the video's address, which ends with the stored
        // video_path.
        assertTrue(started(mine, FullScreenPlayerActivity::class.java).intent.getStringExtra("video_url")!!.endsWith("school/videos/clip.mp4"))

        list.row(1).findViewById<View>(R.id.imageViewOptions).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup menu's listener is called directly with the delete item, and the dialog's
        // positive button confirms.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Two of the three posts remain in the table after the delete.
        idleUntil("the delete") { backend.table("feeds").size == 2 }
        idleUntil("the list") { list.adapter!!.itemCount == 1 }

        val feeds = feedsTab()
        // In the feed tab, "Not mine", the newest remaining post, is row 0, so the video sits at
        // row 1.
        feeds.list().row(1).findViewById<View>(R.id.exo_fullscreen).performClick()
        val player = started(feeds.requireActivity(), FullScreenPlayerActivity::class.java)
        assertTrue(player.intent.getStringExtra("video_url")!!.endsWith("school/videos/clip.mp4"))
        // The player activity stays open after it starts.
        assertFalse(player.isFinishing)
    }

    /**
     * The same bytes are used for the picked photo and for the stored-object comparison.
     */
    companion object {
        // a 1x1 PNG
        val PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0)
    }
}
