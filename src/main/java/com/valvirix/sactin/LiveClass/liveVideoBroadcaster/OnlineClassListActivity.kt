/*
 * Lists the teacher's online classes from getOnlineClasses and routes a tapped class by whether it
 * has a recording link. Rows come from an OnlineClassesAdapter built in the response callback. A
 * row's more icon opens a one-item popup whose Delete calls deleteOnlineClass; any server response
 * then reloads the whole list through getClasses. Every request builds its own service through
 * api().
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The older list of the teacher's online classes: a live one opens in LiveVideoBroadcasterActivity,
// a recorded one in MediaPlayerActivity1; "more" deletes.
class OnlineClassListActivity : AppCompatActivity() {
    /**
     * Two callbacks given to OnlineClassesAdapter: a row tap, and a tap on the row's more icon.
     * The icon's ImageView is passed so the popup can anchor to it.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView)
    }

    /**
     * Holds the last loaded list; each reload replaces it.
     */
    var mValues = ArrayList<OnlineClassModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_class_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The layout manager is set before the request, so the adapter assigned later in the
        // callback can lay out at once.
        getClasses()
    }

    /**
     * Creates a new service proxy on every call; the !! operators throw if the client instance or
     * the client is null.
     */
    private fun api() = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)

    private fun getClasses() {
        api().getOnlineClasses().enqueue(object : Callback<APIInterface.Model.GetOnlineClassResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetOnlineClassResult>, response: Response<APIInterface.Model.GetOnlineClassResult>) {
                // A non-success HTTP status counts as an empty list.
                mValues = if (response.isSuccessful) response.body()!!.data else ArrayList()
                // Visibility is set in both directions, so the no-data text hides again when a
                // reload finds classes.
                findViewById<TextView>(R.id.textViewNoData).visibility = if (mValues.isEmpty()) View.VISIBLE else View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = OnlineClassesAdapter(mValues, object : OnListClickListener {
                    override fun onListClick(item: OnlineClassModel) {
                        // A null or empty link opens LiveVideoBroadcasterActivity to broadcast the
                        // class; any non-empty link, e.g. a recording URL, opens
                        // MediaPlayerActivity1.
                        val target = if (item.online_class_link.isNullOrEmpty()) LiveVideoBroadcasterActivity::class.java
                        else MediaPlayerActivity1::class.java
                        startActivity(Intent(this@OnlineClassListActivity, target).putExtra("class", item))
                    }

                    override fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView) {
                        val popup = PopupMenu(this@OnlineClassListActivity, imageView)
                        popup.menu.add("Delete")
                        // Delete is the popup's only item, so any item click deletes the class
                        // without checking which item was chosen.
                        popup.setOnMenuItemClickListener { deleteClass(item); true }
                        popup.show()
                    }
                })
            }

            override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
                Toasty.error(this@OnlineClassListActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun deleteClass(item: OnlineClassModel) {
        api().deleteOnlineClass(item.id).enqueue(object : Callback<APIInterface.Model.DeleteOnlineClassResult> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteOnlineClassResult>, response: Response<APIInterface.Model.DeleteOnlineClassResult>) {
                // Reloads on any HTTP response, error statuses included, so the list shows what
                // the server now holds.
                getClasses()
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteOnlineClassResult>, t: Throwable) {
                Toasty.error(this@OnlineClassListActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }
}
