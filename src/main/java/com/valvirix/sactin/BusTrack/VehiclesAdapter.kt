/*
 * Shows each BusModel as its serial label and registration number, and reports taps to the map
 * fragment's listener. That listener is non-null here, not optional. The list is only read.
 */
package com.valvirix.sactin.BusTrack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

// The buses along the top of the map; a tap selects one
class VehiclesAdapter(
    private val busses: ArrayList<BusModel>,
    private val listener: TrackBusMapFragment.OnListClickListener
) : RecyclerView.Adapter<VehiclesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val busNumber: TextView = view.findViewById(R.id.textViewBusNumber)
        val vehicleNumber: TextView = view.findViewById(R.id.textViewVehicleNumber)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bus = busses[position]
        // A bus with vehicle_slno "3" reads "Bus No. 3".
        holder.busNumber.text = "Bus No. ${bus.vehicle_slno}"
        holder.vehicleNumber.text = bus.vehicle_no
        // The bound bus is captured in the click handler, so a recycled row reports whichever bus
        // it was last bound to.
        holder.itemView.setOnClickListener { listener.onListClick(bus) }
    }

    override fun getItemCount() = busses.size
}
