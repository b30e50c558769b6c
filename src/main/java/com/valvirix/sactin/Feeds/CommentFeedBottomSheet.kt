/*
 * Built through newInstance, which packs the post and an optional student id into the arguments;
 * onViewCreated unpacks them and fires the likes and comments requests in parallel. Each reply
 * fills its own RecyclerView by replacing its adapter, and the reply is dropped if the sheet's
 * view is gone by then. postComment sends the text with the stored user's id and the student id,
 * then refetches the whole comment list on success.
 */
package com.valvirix.sactin.Feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Quiz.FeedsCommentAdapter
import com.valvirix.sactin.Quiz.FeedsLikedUsersAdapter
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A post's likes (who liked it) and comments, and a box to comment as the user (or the chosen child)
class CommentFeedBottomSheet : BottomSheetDialogFragment() {
    private lateinit var feed: FeedsModel
    /**
     * Null when the sheet was opened without a child; passed as-is to postComment.
     */
    private var studentId: Int? = null

    companion object {
        fun newInstance(item: FeedsModel, student_id: Int?) = CommentFeedBottomSheet().apply {
            arguments = Bundle().apply {
                putSerializable("feed", item)
                // Stored only when present, because getInt cannot tell a missing key from 0.
                if (student_id != null) putInt("student_id", student_id)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_comment_feed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        feed = requireArguments().getSerializable("feed") as FeedsModel
        // containsKey restores null for a missing id instead of getInt's default of 0.
        studentId = if (requireArguments().containsKey("student_id")) requireArguments().getInt("student_id") else null
        view.findViewById<RecyclerView>(R.id.recyclerViewLikes).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewComments).layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.imageViewSend).setOnClickListener { postComment() }
        getLikedUsers()
        getComments()
    }

    /**
     * Builds a fresh service on each call and needs an attached fragment, since requireContext
     * throws otherwise.
     */
    private fun api() = APIClient.getInstance()!!.getClient(requireContext())!!.create(APIInterface::class.java)

    private fun getLikedUsers() {
        api().getFeedLikedUsers(feed.id).enqueue(object : Callback<APIInterface.Model.GetFeedLikedUsers> {
            override fun onResponse(call: Call<APIInterface.Model.GetFeedLikedUsers>, response: Response<APIInterface.Model.GetFeedLikedUsers>) {
                // Unsuccessful replies have no body, so they, like a null data field, leave the
                // likes section untouched.
                val users = response.body()?.data ?: return
                // The sheet may have been dismissed before the reply arrived.
                val root = view ?: return
                root.findViewById<TextView>(R.id.textViewLikes).text = "${users.size} Likes"
                root.findViewById<RecyclerView>(R.id.recyclerViewLikes).adapter = FeedsLikedUsersAdapter(users, null)
            }

            override fun onFailure(call: Call<APIInterface.Model.GetFeedLikedUsers>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }

    private fun getComments() {
        api().getFeedComment(feed.id).enqueue(object : Callback<APIInterface.Model.GetFeedComment> {
            override fun onResponse(call: Call<APIInterface.Model.GetFeedComment>, response: Response<APIInterface.Model.GetFeedComment>) {
                val comments = response.body()?.data ?: return
                // Replaces the adapter, so after a post the list shows the full refetched comments
                // rather than one appended row.
                view?.findViewById<RecyclerView>(R.id.recyclerViewComments)?.adapter = FeedsCommentAdapter(comments, null)
            }

            override fun onFailure(call: Call<APIInterface.Model.GetFeedComment>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }

    private fun postComment() {
        val editText = requireView().findViewById<EditText>(R.id.editTextComment)
        val comment = editText.text.toString().trim()
        // A blank or whitespace-only comment is ignored without any message.
        if (comment.isEmpty()) return
        val user = SharedPrefManager.getInstance(requireContext()).user
        api().postComment(user.id, studentId, feed.id, comment).enqueue(object : Callback<APIInterface.Model.PostCommentFeed> {
            override fun onResponse(call: Call<APIInterface.Model.PostCommentFeed>, response: Response<APIInterface.Model.PostCommentFeed>) {
                if (response.isSuccessful) {
                    editText.setText("")
                    // isAdded guards the refetch, since api() would throw once the sheet is
                    // detached; if the sheet is dismissed while posting, the text is cleared but
                    // nothing is reloaded.
                    if (isAdded) getComments()
                } else context?.let { Toasty.error(it, "Failed to comment !", Toasty.LENGTH_SHORT, true).show() }
            }

            override fun onFailure(call: Call<APIInterface.Model.PostCommentFeed>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }
}
