/*
 * Loads the list of class divisions and shows one row for each; tapping a row opens
 * CompleteHomeWorkListActivity with that ClassDivisionModel. The first load runs from onCreate and
 * later loads from swipe refresh. Each load hides the no-data text and shows the spinner until one
 * of the callbacks stops it. Each response builds a new ClassDivisionAdapter, which is an inner
 * class so that its click handler can start activities from this screen.
 */
package com.valvirix.sactin.Homework.Admin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The principal picks a class division to review its homework (CompleteHomeWorkListActivity)
class HomeworksViewPrincipalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homeworks_view_principal)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getClassDivisions() }
        getClassDivisions()
    }

    private fun getClassDivisions() {
        // Hidden first so an earlier empty result does not linger; onResponse shows it again only
        // when the new list is empty.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getClassDivisionList().enqueue(object : Callback<APIInterface.Model.GetClassDivisionsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetClassDivisionsResult>, response: Response<APIInterface.Model.GetClassDivisionsResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // A non-2xx status is treated like an empty result: the no-data text shows and the
                // adapter gets an empty list. A successful status needs a body, because the !!
                // throws if there is none.
                val list = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (list.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = ClassDivisionAdapter(list)
            }

            // On a network failure the adapter is left alone, so rows from an earlier load stay on
            // screen.
            override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionsResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@HomeworksViewPrincipalActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Returns true for every item; only android.R.id.home is acted on, and it goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }

    /**
     * Inner rather than nested so the row click can use this@HomeworksViewPrincipalActivity as the
     * Intent's context.
     */
    inner class ClassDivisionAdapter(private val mValues: List<ClassDivisionModel>) : RecyclerView.Adapter<ClassDivisionAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_class_division, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = mValues[position]
            holder.textViewClass.text = item.class_name + " " + item.division_name
            holder.itemView.setOnClickListener {
                val intent = Intent(this@HomeworksViewPrincipalActivity, CompleteHomeWorkListActivity::class.java)
                // ClassDivisionModel is Serializable, which lets it go through putExtra;
                // CompleteHomeWorkListActivity casts it back under the same key.
                intent.putExtra("class_division", item)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int = mValues.size

        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        }
    }
}
