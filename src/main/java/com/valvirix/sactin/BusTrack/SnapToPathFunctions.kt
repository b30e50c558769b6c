package com.valvirix.sactin.BusTrack

import android.content.Context

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.PolylineOptions
import com.valvirix.sactin.R

// Draws the bus route on the map as TrackBusMapFragment.mPoly, [lineWidth] wide (the fragment keeps the
// width in step with the zoom and removes the line on "Hide route"). The backend serves no route
// geometry to the app, so the line has no points until one is given.
object SnapToPathFunctions {
    fun DisplatRoute(map: GoogleMap, context: Context, lineWidth: Float) {
        // The old line is removed first, so repeated calls leave a single route line.
        TrackBusMapFragment.mPoly?.remove()
        // Created with no points, so nothing is drawn until points are set.
        TrackBusMapFragment.mPoly = map.addPolyline(
            PolylineOptions().width(lineWidth).color(ContextCompat.getColor(context, R.color.colorPrimary))
        )
    }
}
