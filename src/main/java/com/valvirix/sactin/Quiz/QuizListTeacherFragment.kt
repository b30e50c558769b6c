/*
 * Shows the teacher's quizzes one page at a time from the server, and lets a long press delete
 * one. Once the activity is ready, the fragment resets its paging state, builds the list and its
 * adapter, then fetches page 1. Pull-to-refresh repeats that reset and fetch, and the scroll
 * listener loads the next page by raising current_page. The paging fields are shared between the
 * fetch callback and the scroll listener, which reads isLoading and isLastPage to decide whether
 * to load more. Deleting a quiz calls the server and removes the row only after a success reply.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.OnlineExam.ExamListTeacherFragment
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class QuizListTeacherFragment : Fragment() {
    /**
     * Holds only the most recently fetched page and is replaced on each success; the adapter keeps
     * the full accumulated list.
     */
    var quizList: ArrayList<QuizModel> = ArrayList()
    var mAdapter: QuizListTeacherAdapter? = null
    /**
     * Page size as reported by the server, used to judge whether a returned page was full.
     */
    var page_count: Int = 0
    /**
     * Page to request next; it starts at 1 and is overwritten with the server's value after each
     * successful response.
     */
    var current_page: Int = 1
    var last_page: Int = 0
    /**
     * isLastPage stops further loads on scroll once the end is reached, and isLoading blocks a
     * second request while one is in flight.
     */
    var isLastPage = false
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_quiz_list_teacher, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The toolbar belongs to the host activity, so its back arrow and title are set here
        // rather than in this fragment's layout.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        (activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout))?.title = "Quiz"

        var layout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Refresh empties the adapter and resets paging to page 1 before fetching again, so the
        // first page is not appended after rows that are already shown.
        layout.setOnRefreshListener {
            mAdapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getQuizListTeacher()
        }

        // If the view is being recreated, an older adapter may still be held; it is cleared here
        // and then replaced by setUpRecyclerView.
        mAdapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        // The adapter must exist before the fetch, because the response callback appends its rows
        // to mAdapter.
        setUpRecyclerView()
        getQuizListTeacher()

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabAdd).setOnClickListener {
            findNavController().navigate(R.id.action_quizListTeacherFragment_to_createQuizFragment)

        }
    }

    private fun getQuizListTeacher() {
        // Marked as loading before the request goes out, so the scroll listener will not start an
        // overlapping one.
        isLoading = true
        // Only the first page shows the refresh spinner; later pages load quietly while the user
        // scrolls.
        if (current_page == 1) {
            var layout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            layout.isRefreshing = true
        }
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        val client: Retrofit? = context?.let { APIClient.instance!!.getClient(it) }
        val service = client!!.create(APIInterface::class.java)
        val responseBodyCall = service.getQuizListTeacher(current_page)
        responseBodyCall.enqueue(object : Callback<APIInterface.Model.GetQuizListTeacher> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetQuizListTeacher?>,
                response: Response<APIInterface.Model.GetQuizListTeacher?>
            ) {
                // The reply may arrive after the view has been destroyed; returning early keeps
                // requireView from throwing.
                if (view == null) return
                if (current_page == 1) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    val resp: APIInterface.Model.GetQuizListTeacher = response.body()!!

                    if (resp.success) {
                        quizList = resp.data.data
                        page_count = resp.data.page_count
                        current_page = resp.data.current_page
                        last_page = resp.data.last_page
                        // With page_count 10, current_page 2, last_page 5 and 10 items returned,
                        // more pages are expected. If current_page equals last_page, or only 7
                        // items come back, isLastPage becomes true and scrolling loads nothing
                        // more.
                        if (current_page != last_page && quizList.size >= page_count) {
                            mAdapter?.hasLoading = true
                        } else {
                            isLastPage = true
                            mAdapter?.hasLoading = false
                        }
                        mAdapter?.addData(quizList)
                        if (mAdapter?.count == 0) {
                            isLastPage
                        }
                    }
                } else {
                    // An HTTP error shows the no-data message. A successful HTTP reply whose
                    // success flag is false leaves the list unchanged.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetQuizListTeacher?>, t: Throwable) {
                // On a network failure the spinner is stopped and a generic network error toast is
                // shown.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message, Toast.LENGTH_SHORT, true
                    ).show()
                }
            }
        })
    }

    fun setUpRecyclerView() {
        val linearLayoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerViewTeacher)
        recyclerView.layoutManager = linearLayoutManager
        // Taps do nothing here; only a long press acts, and it deletes the quiz at the pressed
        // position.
        val listener = object : QuizListTeacherAdapter.OnListClickListener {
            override fun onListClick(item: QuizModel) {
            }

            override fun onListLongPress(item: QuizModel, pos: Int) {
                deleteQuiz(item.id, pos)
            }
        }
        mAdapter = QuizListTeacherAdapter(listener)
        recyclerView.adapter = mAdapter

        // The listener reads the fragment's fields through the labelled this on every check, so it
        // always sees the current paging state.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTeacher)
            ?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager) {
                override fun isLastPage(): Boolean {
                    return this@QuizListTeacherFragment.isLastPage
                }

                override fun isLoading(): Boolean {
                    return this@QuizListTeacherFragment.isLoading
                }

                override fun loadMoreItems() {
                    // Sets isLoading at once so that further scroll events do not fire before
                    // getQuizListTeacher runs.
                    this@QuizListTeacherFragment.isLoading = true
                    //Increment page index to load the next one
                    current_page += 1
                    getQuizListTeacher()
                }
            })
    }

    /**
     * pos is the adapter position from the long press; the row is removed only after the server
     * confirms the delete.
     */
    fun deleteQuiz(
        quizId: Int,
        pos: Int
    ) {

        val client: Retrofit? = context?.let { APIClient.instance!!.getClient(it) }
        val service = client!!.create(APIInterface::class.java)
        val responseBodyCall = service.deleteQuiz(quizId)
        responseBodyCall.enqueue(object :
            Callback<APIInterface.Model.DeleteQuizList?> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteQuizList?>,
                response: Response<APIInterface.Model.DeleteQuizList?>
            ) {
                if (response.isSuccessful) {
                    val resp = response.body()!!
                    // The delete counts as done only when status is exactly "success"; otherwise
                    // the server's message is shown and the row stays.
                    if (resp.status == "success") {
                        mAdapter?.removeQuiz(pos)
                        context?.let {
                            Toasty.success(it, resp.message, Toast.LENGTH_SHORT).show()
                        }
                    } else
                        Toast.makeText(context, resp.message, Toast.LENGTH_SHORT).show()
                } else Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
            }

            // On a network failure the row is kept and a network error toast is shown.
            override fun onFailure(call: Call<APIInterface.Model.DeleteQuizList?>, t: Throwable) {
                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message, Toast.LENGTH_SHORT, true
                    ).show()
                }
            }
        })
    }

    companion object {
        /**
         * Shared by every instance of this fragment through the companion object; newInstance
         * builds an ExamListTeacherFragment.
         */
        var shouldReload = false
        fun newInstance(): ExamListTeacherFragment =
            ExamListTeacherFragment()
    }

}
