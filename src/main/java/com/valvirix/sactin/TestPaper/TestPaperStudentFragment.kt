/*
 * Shows a tabbed screen with one tab per child fetched from the server, each tab hosting a
 * TestPaperListStudentFragment that receives its child in its arguments. onActivityCreated reads
 * the preselected student id, wires the retry button and starts the fetch when the list is empty.
 * The Retrofit callback then either builds the tabs or fills the shared error layout. Because the
 * instance is retained, mview and childrenList survive configuration changes.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TestPaperStudentFragment : Fragment() {
    var mview: View? = null
    var childrenList: ArrayList<StudentModel> = ArrayList()
    lateinit var viewpagerAdapter: CustomViewPagerAdapter
    /**
     * -1 means no student was preselected. It is read from the "student_id" argument and used to
     * choose the initial tab.
     */
    var selected_student_id = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the loaded children and the inflated view, so a recreated
        // activity does not trigger a second request.
        retainInstance = true

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The instance is retained, so the inflated view is reused
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_student_testpaper, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        // With no arguments, only the toolbar title is set: no retry handler is attached and no
        // fetch starts.
        if (arguments == null) {
            return
        }
        selected_student_id = requireArguments().getInt("student_id", -1)
        // Retry hides the error layout before refetching, so only the progress bar is visible
        // while the new request runs.
        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener {

            val no_network_layout = requireView().findViewById<View>(R.id.layout_no_network)
            no_network_layout.visibility = View.GONE
            getParentChildren()
        }

        // The fetch is skipped when a retained instance already holds children.
        if (childrenList.size == 0)
        getParentChildren()

    }

    private fun setUpToolBar() {
        val toolbarLayout = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbarLayout?.title = "TestPaper"
    }

    private fun setTabwithChildren() {
        viewpagerAdapter = CustomViewPagerAdapter(childFragmentManager)
        for(child: StudentModel in childrenList){
            val fragment = TestPaperListStudentFragment()
            val bundle = Bundle()
            bundle.putSerializable("selected_student", child)
            fragment.arguments = bundle
            // The tab title is the student's name, passed through SMSUtils.CapitaliseFirst.
            viewpagerAdapter.addFragment(fragment, SMSUtils.CapitaliseFirst(child.student_name))

        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewpagerAdapter
        // Keeps up to 10 pages on each side of the current one alive, so swiping between children
        // does not recreate their fragments.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 10
        requireView().findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

        // The preselected tab is found by position. For children [A, B, C] where B matches the id,
        // index is 1. An index of -1 from indexOf is clamped by ViewPager to the first page.
        val selected_tab_item = SMSUtils.findSelectedStudent(childrenList, selected_student_id)
        val index = childrenList.indexOf(selected_tab_item)
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    private fun getParentChildren() {

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE
        // A cache client is built from the hosting activity. It is null when the fragment is
        // detached, and the !! on the next line then throws.
        val retrofit: Retrofit? = activity?.let { APIClient.instance!!.getCacheClient(it) }
        val request = retrofit!!.create(APIInterface::class.java)
        val responseCall = request.getChildren()

        responseCall.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                // The response can arrive after the view is destroyed. Returning early keeps
                // requireView from throwing.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                if (response.isSuccessful) {
                    // The successful body replaces the whole list before the tabs are rebuilt from
                    // it.
                    childrenList = response.body()!!.data
                    setTabwithChildren()

                } else {
                    // A non-2xx response shows the server-error text and image in the same layout
                    // the retry button lives in.
                    requireView().findViewById<TextView>(R.id.textViewErrorContent)?.text = getString(R.string.something_went_wrong_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle)?.text = getString(R.string.something_went_wrong_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError)?.setImageResource(R.drawable.ic_server_error)
                    requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE


                }

            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                // A network failure reuses that layout with the no-connection text, so Retry
                // covers both cases.
                requireView().findViewById<TextView>(R.id.textViewErrorContent)?.text = getString(R.string.no_connection_content)
                requireView().findViewById<TextView>(R.id.textViewErrorTitle)?.text = getString(R.string.no_connection_title)
                requireView().findViewById<ImageView>(R.id.imageViewError)?.setImageResource(R.drawable.ic_sad_kid)
                requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE

                call.cancel()
            }

        })
    }

}
