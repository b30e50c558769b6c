/*
 * Shows one tab per child of the signed-in parent, each tab hosting an ELearnStudentHomeFragment
 * for that child, and opens on the student passed as "student_id". onCreate sets up the toolbar
 * and the retry button and then calls getParentChildren. getParentChildren fetches the list
 * through Retrofit, stores it in childrenList or shows an error panel, and then always calls
 * setTabwithChildren. setTabwithChildren builds the pager, gives each tab a custom view from
 * getTabView, and selects the requested student. A retry hides the error panel and repeats the
 * whole fetch.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ELearnStudentActivity : AppCompatActivity() {

    /**
     * Stays -1 when the intent carries no "student_id".
     */
    var selected_student_id : Int = -1

    /**
     * Each successful fetch replaces this list; tab i and pager page i both correspond to
     * childrenList[i].
     */
    var childrenList = ArrayList<StudentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elearn_student)

        selected_student_id=intent.getIntExtra("student_id",-1)

        setSupportActionBar(findViewById(R.id.toolbarLayout))

        findViewById<Button>(R.id.buttonRetry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var no_network : View = findViewById(R.id.layout_no_network)
                no_network.visibility = View.GONE
                getParentChildren()
            }
        })

        getParentChildren()

    }


    private fun setTabwithChildren() {
        // A new adapter is built on every call, so a retry rebuilds all tabs rather than appending
        // to them.
        var adapter:CustomViewPagerAdapter  = CustomViewPagerAdapter(supportFragmentManager)
        for (child in childrenList){
            var fragment = ELearnStudentHomeFragment()
            var args = Bundle()
            // Each fragment gets its own child under the "selected_student" key.
            args.putSerializable("selected_student",child)
            fragment.setArguments(args)
            adapter.addFragment(fragment,child.student_name)
        }
        findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        findViewById<TabLayout>(R.id.tablayout)?.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager));
        // setupWithViewPager creates tabs in adapter order, so tab index i matches childrenList[i]
        // when its custom view is set.
        for (i in  0 until findViewById<TabLayout>(R.id.tablayout).tabCount){
            var tab = findViewById<TabLayout>(R.id.tablayout).getTabAt(i)!!
            tab.setCustomView(getTabView(childrenList[i]))
        }

        var selected_student = SMSUtils.findSelectedStudent(childrenList,selected_student_id)
        // indexOf gives the matched child's position in the list, or -1 if the result is not an
        // element of it.
        var index = childrenList.indexOf(selected_student)
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = index

    }


    /**
     * Builds a tab with the child's name, first letter capitalised, and a profile photo that Glide
     * loads from BASE_URL plus the photo path, showing empty_profile as the placeholder.
     */
    fun getTabView(student: StudentModel): View {
        val v: View = LayoutInflater.from(this).inflate(R.layout.layout_tab_student, null)
        val item_text: TextView = v.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewName)
        item_text.text = SMSUtils.CapitaliseFirst(student.student_name)

        val profile : CircleImageView = v.findViewById(com.valvirix.sactin.depaulnh.R.id.imageViewProfile)
        Glide.with(applicationContext).load(APIClient.BASE_URL + student.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(profile)

        return v
    }

    private fun getParentChildren() {
        // The spinner stays visible until one of the two callbacks hides it.
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        var apiInterface: APIInterface = APIClient.getInstance()!!.getCacheClient(this)!!.create(
            APIInterface::class.java)
        apiInterface.getChildren().enqueue(object : Callback<APIInterface.Model.ParentStudentListResult>{
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {


                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // A non-2xx reply shows the server-error version of the panel and leaves
                // childrenList as it was.
                if(response.isSuccessful){
                    childrenList = response.body()!!.data
                }else{
                    findViewById<TextView>(R.id.textViewErrorContent)?.text = getString(R.string.something_went_wrong_content)
                    findViewById<TextView>(R.id.textViewErrorTitle)?.text = getString(R.string.something_went_wrong_title)
                    findViewById<ImageView>(R.id.imageViewError)?.setImageResource(R.drawable.ic_server_error)
                    findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE
                }

                // This runs for both success and error replies, so on error the tabs come from the
                // previous list, which is empty on the first load.
                setTabwithChildren()

            }

            override fun onFailure(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                t: Throwable
            ) {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                // A network failure uses the same panel as the error branch with no-connection
                // text, so the retry button handles both cases.
                findViewById<TextView>(R.id.textViewErrorContent)?.text = getString(R.string.no_connection_content)
                findViewById<TextView>(R.id.textViewErrorTitle)?.text = getString(R.string.no_connection_title)
                findViewById<ImageView>(R.id.imageViewError)?.setImageResource(R.drawable.ic_sad_kid)
                findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The Up arrow acts the same as the back button.
            android.R.id.home -> {     // Respond to the action bar's Up/Home button

                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


}
