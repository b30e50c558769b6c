/*
 * One bus of the transport list: identity, route, staff contact and the student it serves, plus
 * its latest VehicleModel position. The map marker and previous position are transient, so Java
 * serialization skips them and they come back null.
 */
package com.valvirix.sactin.BusTrack

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.io.Serializable

data class BusModel(
    val imeino: String,
    val vehicle_slno: String,
    val vehicle_no: String,
    val route_title: String?,
    val children_names: String?,
    val staff_name: String?,
    val staff_mobile: String?,
    val staff_photo: String?,
    val studentid: Int,
    var vehicle_details: VehicleModel,
    @Transient var marker: Marker? = null,
    @Transient var previous_latlong: LatLng? = null
) : Serializable
