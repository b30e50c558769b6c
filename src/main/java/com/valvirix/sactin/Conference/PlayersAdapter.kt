/*
 * Lays out WebRTC client streams in a grid RecyclerView and keeps a TabLayout of pages in step
 * with the number of peers. addPeer and removePeer change the peer list, set the GridLayoutManager
 * span count from the new size, notify the adapter, and then call updateChanges to rebuild the
 * tabs. Binding sizes each cell from the RecyclerView's measured width and hides the renderer of
 * any peer that is not streaming. Recycled holders release their renderer. The RecyclerView must
 * use a GridLayoutManager, because both its layout manager and each cell's layout params are cast
 * to that type.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout

import io.antmedia.webrtcandroidframework.WebRTCClient

import org.webrtc.SurfaceViewRenderer

import kotlin.math.ceil

class PlayersAdapter(var context: Context, var recyclerView: RecyclerView, var tablayout: TabLayout, var row_span: Int, var column_span:Int) : RecyclerView.Adapter<PlayersAdapter.ViewHolder>() {

    /**
     * Peers in display order; a peer's index here is its adapter position.
     */
    private val peers: ArrayList<WebRTCClient> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_conference_participant, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        var lp: GridLayoutManager.LayoutParams =
                holder.itemView.layoutParams as GridLayoutManager.LayoutParams
        var width: Int = recyclerView.measuredWidth
        // With up to two peers each cell takes the full measured width. With more, the width is
        // split by column_span: a width of 1080 and a column_span of 2 give cells 540 wide.
        if (peers.size > 2) {
            lp.width = width / column_span
        } else {
            lp.width = width
        }


        holder.itemView.layoutParams = lp
        Log.e("recylerview", "onbind at : " + position.toString())
        // The renderer is GONE while its peer is not streaming, leaving only the name visible.
        if(peers[position].isStreaming){
            holder.player_view.visibility = View.VISIBLE
        } else {
            holder.player_view.visibility = View.GONE
        }
        holder.textViewUserName.text = "Teacher"
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // The renderer is released before the holder can be rebound to another peer.
        holder.player_view.release()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return peers.size
    }

    fun updateChanges() {
        // There is one tab per page of row_span × column_span peers, rounded up. For example, 5
        // peers on 2×2 pages give ceil(5/4) = 2 tabs.
        val tabCount =
            ceil((peers.size.toDouble() / (row_span * column_span).toDouble())).toInt()

        // The selected index is saved before removeAllTabs clears the tabs, so the same index can
        // be chosen in the rebuilt set.
        var position = tablayout.selectedTabPosition

        tablayout.removeAllTabs()
        // With one page or none, no tabs are added and the TabLayout is left empty.
        if (tabCount > 1) {
            for (i in 0 until tabCount) {
                var tab = tablayout.newTab()
                if (i == position) {
                    tab.select()
                }
                tablayout.addTab(tab)
            }
        }
    }

    fun addPeer(peer: WebRTCClient) {
        peers.add(peer)
        Log.d("size", "peer added" + peers.size)
        // The span count follows the new size: 1 peer gives 1, 2 or 3 peers give 2, and more give
        // row_span. Up to 3 peers the whole list is rebound. After that, only the appended row is
        // inserted.
        when (peers.size) {
            1 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 1
                notifyDataSetChanged()
            }
            2 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 2
                notifyDataSetChanged()
            }
            3 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 2
                notifyDataSetChanged()
            }
            else -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = row_span
                notifyItemInserted(peers.size - 1)
            }

        }
        updateChanges()

    }

    fun removePeer(peer: WebRTCClient) {
        // The position is taken before removal for notifyItemRemoved. If the peer is absent it is
        // -1, and peers.remove leaves the list unchanged.
        var position = peers.indexOf(peer)
        peers.remove(peer)
        Log.d("removing", "peer" + peers.size)
        // The span count follows the new size: 0 or 1 peer gives 1, 2 gives 2, and 3 or more give
        // row_span. At 2 or fewer the whole list is rebound.
        when (peers.size) {
            0 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 1
                notifyDataSetChanged()
            }
            1 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 1
                notifyDataSetChanged()
            }
            2 -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = 2
                notifyDataSetChanged()
            }
            else -> {
                (recyclerView.layoutManager as GridLayoutManager).spanCount = row_span
                notifyItemRemoved(position)
                // Rows from the removed position onward are rebound, since their indices have
                // shifted down by one.
                notifyItemRangeChanged(position, peers.size)
            }
        }

        updateChanges()
    }

    fun contains(client: WebRTCClient): Boolean {
        return peers.contains(client)
    }


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var player_view: SurfaceViewRenderer = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.player_view)
        var textViewUserName: TextView = mView.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewUserName)
        val context: Context = itemView.context
    }


    interface OnListClickListener {
        fun onListClick(item: WebRTCClient)
    }

}
