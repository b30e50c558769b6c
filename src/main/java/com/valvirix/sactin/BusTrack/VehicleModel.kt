package com.valvirix.sactin.BusTrack

import java.io.Serializable

// One vehicle of the live tracking feed (GetBusLocationResult.root.vehicleData)
data class VehicleModel(
    val imeino: String,
    val latitude: Double,
    val longitude: Double,
    val location: String?,
    val status: String?,
    val speed: String?
) : Serializable
