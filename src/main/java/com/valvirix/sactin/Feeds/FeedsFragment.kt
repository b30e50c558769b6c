/*
 * Shows a paged list of published feed posts in a RecyclerView, fetched over Retrofit, and lets
 * the user open media, like, comment on and delete posts. For a parent it first fetches the
 * children, selects the first one and sends that child's id with feed, like and comment requests;
 * other roles send a null id and see their own name and photo. The paging counters are reset to
 * page one by pull-to-refresh, by picking another child and by a successful delete, and a scroll
 * listener built in setupRecyclerView gets the fragment so it can fetch later pages. onResume
 * starts the first load once, while onPause pauses the shared player and flags the adapter before
 * rebinding its rows.
 */
package com.valvirix.sactin.Feeds

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteFeed
import com.valvirix.sactin.Api.APIInterface.Model.GetFeedResult
import com.valvirix.sactin.Api.APIInterface.Model.ParentStudentListResult
import com.valvirix.sactin.Api.APIInterface.Model.UpdateFeedLike
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel
import com.google.android.exoplayer2.Player

import es.dmoral.toasty.Toasty

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.fragment_feeds.*
import kotlinx.android.synthetic.main.fragment_feeds.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The paging fields below are shared by getFeeds, reloadFeeds, the refresh listener and the scroll
 * listener, so they must be reset together.
 */
class FeedsFragment : Fragment() {

    /**
     * Set in onViewCreated from the stored login; every click handler and request that reads it
     * relies on that assignment having run.
     */
    lateinit var user: SharedPrefManager.User
    /**
     * Null until setupRecyclerView runs, so adapter?.calls made earlier in onViewCreated do
     * nothing on a first view creation.
     */
    var adapter: FeedsAdapter? = null
    lateinit var textViewFeedsName: TextView

    /**
     * Page size taken from the server reply; a page that comes back with at least this many items
     * signals that more may follow.
     */
    var page_count = 0
    /**
     * One-based page sent with the next feed request; on success it is overwritten with the page
     * number the server reports.
     */
    var current_page = 1
    var last_page = 0
    /**
     * Set true when a feed request starts and false when a reply arrives.
     */
    var isLoading = false
    /**
     * Set once the last page has arrived; it is cleared only by the three resets to page one.
     */
    var isLastPage = false

    /**
     * Holds only the page received most recently and is replaced on each success; the list on
     * screen is built up in the adapter through addData.
     */
    private var mValues = ArrayList<FeedsModel>()
    /**
     * Filled from the children request; its size decides whether the child switcher shows and
     * opens.
     */
    private var childrenList = ArrayList<StudentModel>()
    var eFeed: FeedsModel? = null

    /**
     * Stays null for non-parents; its id, or null, goes with feed, like and comment requests.
     */
    var selected_student: StudentModel? = null

    private var listener: FeedsAdapter.OnListClickListener? = null

    companion object{
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment;
         * onPause stops its playback.
         */
        var previous_player: Player? = null
    }

    /**
     * Kept in a field so that opening the child list again first dismisses the window already
     * shown.
     */
    internal var popupWindow: PopupWindow? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_feeds, container, false)
        textViewFeedsName = view.findViewById(R.id.textViewFeedsName)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Everything below reads user, so setup stops here when there is no context or no stored
        // user.
        context?.let {
            SharedPrefManager.getInstance(it).user?.let {
                user = it
            } ?: return
        } ?: return

        // Retry refetches current_page without clearing the adapter or the paging flags.
        buttonRetry.setOnClickListener { getFeeds() }

        // Pull-to-refresh empties the list and restarts from page one, the same steps as
        // reloadFeeds.
        swipeRefreshLayout.setOnRefreshListener {
            adapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getFeeds()
        }

        adapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1

        layout_add_post.setOnClickListener {
            // A parent with a chosen child passes it as the "student" extra; a parent whose
            // children have not arrived yet, and every other role, opens the screen with no extra.
            if (user.role == SMSUtils.PARENT_CODE && selected_student != null){
                val intent = Intent(activity, CreateFeedActivity::class.java)
                intent.putExtra("student",selected_student as Serializable)
                startActivity(intent)
            }else{
                val intent = Intent(activity, CreateFeedActivity::class.java)
                startActivity(intent)
            }
        }

        layout_go_live.setOnClickListener(FeedsFragmentOnViewCreatedClosure5)

        layoutChangeUser.setOnClickListener {
            // With zero or one child there is nothing to switch to, so the tap is ignored.
            if (childrenList.size <= 1) {
                // Do nothing
            } else {
                context?.let {
                    showPopupList(it)
                }
            }
        }

        textViewReviewPost.setOnClickListener{
            val intent = Intent(activity, PostReviewActivity::class.java)
            startActivity(intent)
        }

        constraint_layout_profile.setOnClickListener {
            val intent = Intent(activity, ProfileFeedActivity::class.java)
            startActivity(intent)
        }

        // Only a principal sees the review entry, and the parent branch below hides it again.
        if (user.isUserPrincipal) textViewReviewPost.visibility = View.VISIBLE
        else textViewReviewPost.visibility = View.GONE

        if (user.role == SMSUtils.PARENT_CODE) {
            _hasLoadedOnce = true   // a parent's first page is loaded for the child getParentChildren picks (reloadFeeds)
            getParentChildren()
            textViewReviewPost.visibility = View.GONE
            // INVISIBLE hides the live button but keeps its space in the layout, unlike GONE.
            layout_go_live.visibility = View.INVISIBLE
        }else{
            // The !! throws if the stored user has no name.
            textViewFeedsName.text = SMSUtils.CapitaliseFirst(user.name!!)

            imageViewProfile?.let { image ->
                Glide.with(requireContext())
                        .load(APIClient.BASE_URL +user.photo)
                        .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                        .into(image)
            }
        }

        // Retrofit delivers replies on the main thread after this method returns, so the adapter
        // exists by the time getFeeds or getParentChildren call back.
        setupRecyclerView()

    }



    /**
     * A plain field, so it survives recreation of the view and limits the automatic first load to
     * once per fragment instance.
     */
    private var _hasLoadedOnce = false

    /**
     * The first resume loads page one; later resumes set the adapter flag back to false and rebind
     * all rows so the adapter sees the change.
     */
    override fun onResume() {
        super.onResume()
        // Load posts only once
        if (!_hasLoadedOnce) {
            _hasLoadedOnce = true
            getFeeds()
        }else{
            adapter?.let {
                it.should_release_player = false
            }
            adapter?.notifyDataSetChanged()
        }

        Log.d("ooooo", "onresume")

    }

    /**
     * Pauses the shared player and sets the flag to true before rebinding, which is the reverse of
     * the later-resume branch in onResume.
     */
    override fun onPause() {
        super.onPause()
        Log.d("ooooo", "onpause")

        previous_player?.let {
            it.playWhenReady = false
        }

        adapter?.let {
            it.should_release_player = true
        }
        adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {

        // The same layout manager is installed here and is also passed to the scroll listener,
        // both wrapped in the reference and as its value.
        val mLayoutManager = AtomicReference<LinearLayoutManager?>(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        recyclerView.layoutManager = mLayoutManager.get()

        val clickListener: FeedsAdapter.OnListClickListener = object : FeedsAdapter.OnListClickListener {

            override fun onListClick(item: FeedsModel) {

            }

            override fun onOptionClick(item: FeedsModel, imageViewOptions: ImageView, pos: Int) {
                showPopup(imageViewOptions, item)
            }

            override fun onVideoClicked(item: FeedsModel) {
                // A transition of (0, 0) opens the full-screen player without an animation.
                startActivity(FullScreenPlayerActivity.intent(requireContext(), item))
                activity?.overridePendingTransition(0, 0)
            }

            override fun onImageClicked(item: FeedsModel, imageView: ImageView) {
                // Building the window is all that happens here; image_path!! throws when the post
                // has no image path.
                PhotoFullPopupWindow(
                        activity,
                        R.layout.popup_photo_full,
                        imageView,
                        APIClient.FEED_BUCKET_URL + item.image_path!!,
                        null,
                        null
                    )
            }

            override fun onLikeClicked(item: FeedsModel, pos: Int) {
                updateFeedLike(item, pos)
            }

            override fun onCommentClicked(item: FeedsModel, position: Int) {
                // The sheet receives the selected child's id, which is null for non-parents.
                CommentFeedBottomSheet.newInstance(item, selected_student?.id).show(childFragmentManager, "dialog")
            }

            override fun onDeleteClicked(item: FeedsModel) {
                showDeleteConfirmDialog(item.id)
            }

            override fun onApproveClicked(item: FeedsModel, position: Int) {
                // Do nothing
            }

        }
        // Starts empty; each page the feed requests return is appended to it.
        adapter = FeedsAdapter(ArrayList(), clickListener, false, false)

        recyclerView.adapter = adapter
        // The listener gets this fragment together with the layout manager, so it can read the
        // paging fields and call getFeeds for the next page.
        recyclerView.addOnScrollListener(FeedsFragmentSetupRecyclerViewClosure(this, mLayoutManager, mLayoutManager.get()!!))
    }


    /**
     * Offers delete for one post and asks for confirmation before anything is sent.
     */
    private fun showPopup(view: View, item: FeedsModel) {

        val popup = PopupMenu(context, view)
        popup.inflate(R.menu.menu_delete_feed)

        popup.setOnMenuItemClickListener { it ->
            if (it.itemId == R.id.delete) {
                showDeleteConfirmDialog(item.id)

            }
            // Returning true marks the tap as handled for any item, not only delete.
            true
        }

        popup.show()

    }

    /**
     * Builds a dropdown of the children under the profile photo; picking one switches the whole
     * feed to that child.
     */
    private fun showPopupList(context: Context) {
        if (popupWindow != null) popupWindow?.dismiss()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.popup_list_layout, null)
        popupWindow = PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val popup = popupWindow
        popup?.run {
            this.isFocusable = true
            this.isOutsideTouchable = true
            // Setting a background together with isOutsideTouchable lets taps outside the window
            // dismiss it.
            this.setBackgroundDrawable(BitmapDrawable())
            // PopupWindow enter and exit transitions exist only from API 23, so older devices show
            // the list without sliding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.enterTransition = Slide().apply {
                    slideEdge = Gravity.TOP
                }
                this.exitTransition = Slide().apply {
                    slideEdge = Gravity.TOP
                }
            }

            val recyclerView = v.findViewById<RecyclerView>(com.valvirix.sactin.depaulnh.R.id.recyclerView)
            val clickListener: StudentAdapter.OnStudentListClickListener = object : StudentAdapter.OnStudentListClickListener {

                // Updates the photo and name, stores the choice, reloads from page one and then
                // closes the list.
                override fun onListClick(item: StudentModel) {

                    Glide.with(context).load(APIClient.BASE_URL + item.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(requireView().imageViewProfile)

                    textViewFeedsName.text = SMSUtils.CapitaliseFirst(item.student_name)

                    selected_student = item
                    reloadFeeds()

                    popupWindow!!.dismiss()

                }

            }

            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = StudentAdapter(childrenList, clickListener)
            this@run.showAsDropDown(requireView().imageViewProfile)


        }

    }

    /**
     * Uses the caching client; when the reply succeeds with at least one child, the first child
     * becomes the selection and its feed is loaded.
     */
    private fun getParentChildren() {

        requireView().progressBar.visibility = View.VISIBLE

        val apii = context?.let { APIClient.getInstance()?.getCacheClient(it) }?.create(APIInterface::class.java)
        val call = apii!!.getChildren()

        call.enqueue(object : Callback<ParentStudentListResult> {

            override fun onResponse(call: Call<ParentStudentListResult>, response: Response<ParentStudentListResult>) {

                // The reply can arrive after the view is destroyed, and every view access below
                // would then fail.
                view ?: return

                if (requireView().progressBar != null) {
                    requireView().progressBar.visibility = View.GONE
                }

                if (response.isSuccessful) {

                    // A null body is treated as an empty list.
                    childrenList = response.body()?.data
                        ?: ArrayList<StudentModel>()

                    // With no children nothing is selected and no feed request is made, so the
                    // list stays empty.
                    if (childrenList.size <= 0) {
                        context?.let {
                            Toasty.error(it, "No Children Data Found....Try to refresh or contact us for support", Toast.LENGTH_LONG).show()

                        }
                        return

                    }

                    if (childrenList.size > 1) {
                        requireView().layoutChangeUser?.visibility = View.VISIBLE
                    }

                    // The first child in the reply is the default; the switcher lets the user pick
                    // another.
                    selected_student = childrenList[0]
                    textViewFeedsName.text = SMSUtils.CapitaliseFirst(selected_student!!.student_name)
                    reloadFeeds()

                    requireView().imageViewProfile?.let { image ->
                        Glide.with(context!!)
                                .load(APIClient.BASE_URL + selected_student!!.photo)
                                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                                .into(image)
                    }



                } else {
                    // A non-2xx reply shows the no-network layout, the same one a connection
                    // failure would show.
                    requireView().layout_no_network.visibility = View.VISIBLE

                }

            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {

                view?.progressBar?.visibility = View.GONE

                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })

    }

    /**
     * Resets the list and paging state and fetches page one for the current selection.
     */
    private fun reloadFeeds() {
        adapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        getFeeds()
    }

    /**
     * Requests current_page for the selected child and appends the page to the adapter, using the
     * reply to decide whether more pages remain.
     */
    internal fun getFeeds() {

        isLoading = true
        // The refresh spinner is shown only for page one; later pages rely on the adapter's
        // loading row.
        if (current_page == 1) {
            requireView().swipeRefreshLayout.isRefreshing = true
        }

        requireView().textViewNoData.visibility = View.GONE
        requireView().layout_no_network.visibility = View.GONE

        // The id is captured so the reply can be matched against the selection that is current
        // when it arrives.
        val student_id = (selected_student?.id ?: null)

        // The !! throws if the fragment has no activity when the request starts.
        val apii = activity?.let { APIClient.getInstance()?.getClient(it) }
        apii!!.create(APIInterface::class.java).getPublishedFeeds(student_id, current_page).enqueue(object : Callback<GetFeedResult> {

            override fun onResponse(call: Call<GetFeedResult>, response: Response<GetFeedResult>) {
                // For example, if the parent switches from the child with id 5 to the child with
                // id 8 while page one for 5 is pending, the reply for 5 is dropped here.
                if (student_id != selected_student?.id) return   // reply for a child no longer selected
                activity?.let {

                    if (current_page == 1) {
                        if (requireView().swipeRefreshLayout != null) {
                            requireView().swipeRefreshLayout.isRefreshing = false
                        }
                    }
                    isLoading = false
                    if (response.isSuccessful) {

                        // When success is false nothing is added and no message is shown; only
                        // isLoading has been cleared.
                        if (response.body()!!.success) {

                            mValues = response.body()!!.data.data
                            page_count = response.body()!!.data.page_count
                            current_page = response.body()!!.data.current_page
                            last_page = response.body()!!.data.last_page

                            // With page_count 10, current page 1 and last page 3, receiving 10
                            // items keeps the loading row; receiving 4 items, or reaching current
                            // page 3, marks the last page.
                            if (current_page != last_page && mValues.size >= page_count) {
                                // Show Progress
                                adapter?.hasLoading = true
                            } else {
                                // Hide Progress
                                isLastPage = true
                                adapter?.hasLoading = false
                            }

                            adapter?.addData(mValues)

                            if (adapter?.getCount() == 0) {
                                if (isLastPage) {
                                } else {
                                }
                            }


                        }
                    } else {
                        // A non-2xx reply shows the no-data text instead of the list.
                        if (textViewNoData != null) {
                            requireView().textViewNoData.visibility = View.VISIBLE
                        }

                    }

                }

            }

            override fun onFailure(call: Call<APIInterface.Model.GetFeedResult>, t: Throwable) {
                Log.d("fffffft", t.toString())
                activity?.let {

                    // On failure the spinner stops and the no-network layout appears, whichever
                    // page was requested.
                    requireView().swipeRefreshLayout.isRefreshing = false
                    requireView().layout_no_network.visibility = View.VISIBLE
                    call.cancel()
                }
            }
        }
        )
    }


    /**
     * Flips the like on the item before the request and sends the state returned by toggleLike;
     * the reply body is not read.
     */
    private fun updateFeedLike(item: FeedsModel, pos: Int) {


        val like_status = item.toggleLike()

        var apii = activity?.let { APIClient.getInstance()?.getClient(it) }
        val studentid = (selected_student?.id ?: null)
        // The request carries the new state, the user id, the selected child's id (null for
        // non-parents) and the post id.
        apii!!.create(APIInterface::class.java).updateFeedLike(like_status, user.id, studentid, item.id).enqueue(object : Callback<UpdateFeedLike> {

                    override fun onResponse(call: Call<UpdateFeedLike>, response: Response<UpdateFeedLike>) {

                        if (response.isSuccessful) {

                        }

                    }

                    // A failed like request shows the no-network layout.
                    override fun onFailure(call: Call<UpdateFeedLike>, t: Throwable) {
                        Log.d("fffffft", t.toString())
                        activity?.let {
                            requireView().swipeRefreshLayout.isRefreshing = false
                            requireView().layout_no_network.visibility = View.VISIBLE
                            call.cancel()
                        }
                    }
                })

    }


    /**
     * Deletes a post on the server; on success it reloads from page one so the deleted post no
     * longer appears in the list.
     */
    private fun deletefeed(id: Int) {
        var apii = context?.let { APIClient.getInstance()?.getClient(it) }
        val call = apii!!.create(APIInterface::class.java).deletefeed(id)

        call.enqueue(object : Callback<DeleteFeed> {

            override fun onResponse(call: Call<DeleteFeed>, response: Response<DeleteFeed>) {


                if (response.isSuccessful) {
                    context?.let {
                        Toasty.success(it, "Delete Successful", Toast.LENGTH_SHORT, true).show()
                    }
                    // The reply may come after the view is gone, and reloadFeeds touches views
                    // through getFeeds.
                    if (view != null) reloadFeeds()

                } else {
                    context?.let {
                        Toasty.error(it, "Failed to Delete !", Toast.LENGTH_SHORT, true).show()
                    }

                }

            }

            override fun onFailure(call: Call<DeleteFeed>, t: Throwable) {
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                }
            }
        })
    }

    /**
     * The post is deleted only when the user taps the positive button.
     */
    fun showDeleteConfirmDialog(id: Int) {

        AlertDialog.Builder(context)
                .setMessage("Are sure to delete ? ")
                .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        deletefeed(id)
                    }
                })
                .setNegativeButton(android.R.string.cancel, FeedsFragmentShowDeleteConfirmDialogClosure2).show()

    }


    /**
     * Numeric codes for the four kinds of post. TYPE_TEXT is a val, and the setters of the other
     * three are private, so code outside can only read them.
     */
    class FeedType {
        companion object {
            val TYPE_TEXT = 0
            var TYPE_IMAGE = 1
                private set
            var TYPE_VIDEO = 2
                private set
            var TYPE_LIVE = 3
                private set
        }
    }






}
