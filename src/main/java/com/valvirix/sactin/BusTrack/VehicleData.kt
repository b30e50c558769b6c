/*
 * Wraps a list of VehicleModel entries as one serializable value.
 */
package com.valvirix.sactin.BusTrack

import java.io.Serializable
import java.util.ArrayList

data class VehicleData(
    val vehicleData: ArrayList<VehicleModel>
) : Serializable
