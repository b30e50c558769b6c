/*
 * Shows the live positions of a set of buses on a Google Map by polling a tracking service on a
 * fixed cycle and animating each bus marker toward its latest reported position. The buses arrive
 * as a serialized list in the fragment arguments. With one bus it is selected at once; with
 * several, a horizontal list and marker taps choose the selected bus, which then drives the camera
 * and the bottom sheet details. A Handler runnable calls getBusLocation, and its callback matches
 * the returned vehicles to the buses by imeino in showVehicleMarker, then schedules the next poll.
 * The stoptracking flag, set in onPause and onDestroy and cleared in onResume, ends that loop at
 * its next tick, while the map and the route polyline live in the companion object and are shared
 * across instances.
 */
package com.valvirix.sactin.BusTrack

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.ui.IconGenerator

import es.dmoral.toasty.Toasty

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackBusMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnCameraIdleListener {
    /**
     * Length in milliseconds of one marker slide in changePositionSmoothly; it is longer than
     * REQUEST_UPDATE_DURATION, so several polls can arrive during one slide.
     */
    val MOVE_ANIMATION_DURATION = 8000.toLong()
    val ROTATE_ANIMATION_DURATION = 2500.toLong()
    /**
     * Target gap between the starts of consecutive location requests; the response and failure
     * callbacks subtract the time the request took, so a 600 ms response schedules the next poll
     * after 1400 ms.
     */
    val REQUEST_UPDATE_DURATION = 2000.toLong()
    /**
     * Stamped by getBusLocation just before each request and read by its callbacks to measure the
     * round trip.
     */
    var REQ_START_TIME: Long = 0
    val REQUEST_PERMISSION_LOCATION = 1
    /**
     * Replaced by the vehicle list from each successful response.
     */
    var vehicleList = ArrayList<VehicleModel>()
    /**
     * Buses passed in through the arguments; each BusModel also carries its own marker, vehicle
     * details and last accepted position across polls.
     */
    var myBusses = ArrayList<BusModel>()

    companion object {
        lateinit var mMap: GoogleMap
        // Lets the response callback skip marker work until onMapReady has assigned mMap, since
        // reading an unset lateinit throws.
        fun isMapSet() = ::mMap.isInitialized
        fun newInstance(): TrackBusMapFragment {
            return TrackBusMapFragment()
        }

        // Route line removed when the route is hidden and resized by onCameraIdle as the zoom
        // changes.
        var mPoly: Polyline? = null
    }

    var appBar: AppBarLayout? = null
    var toolbar: Toolbar? = null
    /**
     * Toggled by every map tap; true means the toolbar, list, bottom sheet and app bar are hidden.
     */
    var isFullScreen = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_track_map, container, false)
        appBar = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments, the rest of the setup is skipped: no bus list, no map callback and no
        // button handlers.
        val bundle = arguments ?: return
        // The arguments must carry an ArrayList of BusModel under "vehicles"; a missing entry
        // fails this cast.
        myBusses = bundle.getSerializable("vehicles") as ArrayList<BusModel>
        val toolbarLayout = requireView().findViewById<Toolbar>(R.id.toolbarLayout)
        if (toolbarLayout != null) {
            toolbarLayout.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Every menu item click is reported as handled, with no action taken.
        requireView().findViewById<Toolbar>(R.id.toolbarLayout)?.setOnMenuItemClickListener { true }

        context?.let {
            // Read before any marker or sheet work, because updateBottomSheetData uses it to
            // choose between the children names and the view students button.
            isUserPrincipal = SharedPrefManager.getInstance(it).user.isUserPrincipal
        }

        // A single bus is preselected, so its first marker focuses the camera and shows the sheet.
        // With several buses, nothing is selected until the user picks one, and the first matched
        // bus gets the initial camera.
        if (myBusses.size == 1) {
            selected_bus = myBusses[0]
        } else {
            setVehicleList()
        }

        var behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bottom_sheet))

        behavior.isHideable = false
        val constraintLayHeader = requireView().findViewById<ConstraintLayout>(R.id.layout_sheet_header)
        // Posted so that the header has been laid out and has a real height. Peek height is the
        // header height plus the sheet's top padding plus an extra dimension, for example 120 + 16
        // + 24 = 160 px.
        constraintLayHeader.post {
            val headerHeight: Int =
                requireView().findViewById<ConstraintLayout>(R.id.layout_sheet_header).height
            behavior.peekHeight =
                headerHeight + requireView().findViewById<View>(R.id.bottom_sheet).getPaddingTop() +
                        resources.getDimension(R.dimen.peek_height_extra).toInt()
        }
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives asynchronously in onMapReady, which is where polling first starts.
        mapFragment.getMapAsync(this)


        requireView().findViewById<AppCompatButton>(R.id.buttonViewStudents).setOnClickListener {
            // Navigates only when a bus is selected, passing its studentid under "id".
            if(selected_bus!=null) {
                val bundle = Bundle()
                bundle.putInt("id", selected_bus!!.studentid)
                findNavController().navigate(
                    R.id.action_TrackBusMapFragment_to_StudentsListRouteFragment,
                    bundle, options
                )
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonCall).setOnClickListener {
            if(activity!=null) {
                // When the permission is missing, checkCallPermission requests it, and the call is
                // then placed from onRequestPermissionsResult once the user grants it.
                if (checkCallPermission(activity!!)) {
                    makecall()
                }
            }
        }
        requireView().findViewById<View>(R.id.bottom_sheet).setOnClickListener{
            showBottomSheet()
        }
        // The label always names the next action. Hiding removes the shared polyline; showing asks
        // SnapToPathFunctions.DisplatRoute to draw it at the width given by the current zoom.
        requireView().findViewById<TextView>(R.id.textViewShowRoute)?.setOnClickListener {
            if (showBusRoute) {
                requireView().findViewById<TextView>(R.id.textViewShowRoute)?.text = "Show route"
                showBusRoute = false
                if (mPoly != null) mPoly!!.remove()
            } else {
                requireView().findViewById<TextView>(R.id.textViewShowRoute)?.text = "Hide route"
                showBusRoute = true
                if (context != null) {
                    SnapToPathFunctions.DisplatRoute(mMap, context!!, lineWidth)
                }
            }
        }
    }

    private lateinit var listener: OnListClickListener
    /**
     * Dials the selected bus's staff_mobile directly with ACTION_CALL. Any exception from starting
     * the activity, such as a missing call permission or no handler, becomes a short toast.
     */
    fun makecall() {
        try {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:" + selected_bus?.staff_mobile)
            startActivity(callIntent)
        } catch (activityException: Exception) {
            Toast.makeText(context, "Unable to make a call", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it requests the permission
     * through the fragment, so the result reaches this fragment's onRequestPermissionsResult under
     * CALL_REQ_CODE, and it returns false.
     */
    fun checkCallPermission(activity: Activity): Boolean {
        val result = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CALL_PHONE
        )
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), CALL_REQ_CODE)
            false
        }
    }

    private val CALL_REQ_CODE = 111

    /**
     * Below API 23, returns true without checking. From API 23 on, when fine location is not
     * granted, it asks through the host activity, but only if one is attached, and returns false.
     */
    fun checkPermissionForLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only ask for these permissions on runtime when running Android 6.0 or higher
            if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                activity?.let {
                    ActivityCompat.requestPermissions(
                        it,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_PERMISSION_LOCATION
                    )
                }
                return false
            }
        }
        return true
    }

    /**
     * Builds the dialog only when a context exists, and it cannot be dismissed by back or outside
     * taps. Yes opens the system location settings for result code 11; No cancels the dialog and
     * finishes the host activity.
     */
    private fun buildAlertMessageNoGps() {
        val builder = context?.let { AlertDialog.Builder(it) }
        builder?.setMessage("Your GPS seems to be disabled, do you want to enable it?")
            ?.setCancelable(false)
            ?.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    11
                )
            })
            ?.setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
                activity?.finish()
            })
        val alert: AlertDialog? = builder?.create()
        alert?.show()
    }

    var stoptracking: Boolean = false
    override fun onPause() {
        super.onPause()
        // The pending runnable sees this flag on its next run and returns without polling. A
        // request already in flight still reschedules r from its callback, and that run then
        // exits.
        stoptracking = true
    }

    override fun onResume() {
        super.onResume()
        stoptracking = false
        // startTracking removes any pending runnable before posting, so resuming does not stack a
        // second poll chain on the handler.
        startTracking()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // On a location grant, only a toast is shown; nothing is retried.
            REQUEST_PERMISSION_LOCATION ->
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show()
                }
            CALL_REQ_CODE -> {
                // Exiting the function if permission is not granted.

                if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(context, "Call Permission Denied", Toast.LENGTH_SHORT).show()
                    return
                }

                // Otherwise continuing to make the call.
                makecall()

            }
        }
    }

    var isUserPrincipal = false

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Marker taps are routed to onMarkerClick.
        googleMap!!.setOnMarkerClickListener(this)

        // Each tap on the map outside a marker flips between full screen and the normal layout by
        // hiding or showing the list, bottom sheet and app bar together.
        mMap.setOnMapClickListener { v ->
            if (isFullScreen) {
                isFullScreen = false
                toolbar?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.bottom_sheet)?.visibility = View.VISIBLE
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.visibility = View.VISIBLE
            } else {
                isFullScreen = true
                toolbar?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.bottom_sheet)?.visibility = View.GONE
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.visibility = View.GONE
            }

        }
        // Camera idle events keep the route polyline width in step with the zoom.
        mMap.setOnCameraIdleListener(this)
        // Polling is started here as well as in onResume, so it runs once the map exists; the
        // removeCallbacks in startTracking keeps a single pending runnable.
        startTracking()
    }

    /**
     * Width is the zoom minus 6, set to 1 when that is not positive, then rounded. Zoom 15.4 gives
     * 9.4, which becomes 9; zoom 5 gives 1; zoom 6.3 gives 0.3, which rounds to 0. It reads mMap,
     * so it must not be read before onMapReady.
     */
    val lineWidth: Float
        get() {
            val zoom = mMap.cameraPosition.zoom - 6
            var width = if (zoom > 0) zoom.toDouble() else 1.0
            width = Math.round(width).toDouble()
            return width.toFloat()
        }

    override fun onCameraIdle() {
        // This is only registered after mMap is set, so lineWidth can read the camera.
        if (mPoly != null) mPoly!!.width = lineWidth
    }

    /**
     * Zoom used whenever showBottomSheet focuses on the selected bus.
     */
    private val DEFAULT_ZOOM = 18f
    /**
     * mZoom and mBearing are updated by the camera move listener, so following a moving bus keeps
     * the zoom and rotation the user last chose.
     */
    private var mZoom = DEFAULT_ZOOM
    private var mBearing = 0f
    private var showBusRoute = false
    fun startTracking() {
        // Clearing first, then posting with no delay, runs a poll on the next handler pass and
        // leaves only this runnable pending.
        handler.removeCallbacks(r)
        handler.postDelayed(r, 0)
    }

    var selected_bus: BusModel? = null

    /**
     * Pairs each bus with the first vehicle whose imeino equals its own and attaches those
     * details. Buses with no match are skipped for this poll and their markers stay where they
     * were. Each matched bus then either gets a new marker or has its existing one moved and
     * rotated.
     */
    fun showVehicleMarker() {
        val filteredBus = ArrayList<BusModel>()
        for (bus in myBusses) {
            var foundVehicle: VehicleModel? = null
            for (vehicle in vehicleList) {
                if (bus.imeino.equals(vehicle.imeino)) {
                    foundVehicle = vehicle
                    break
                }
            }
            if (foundVehicle != null) {
                bus.vehicle_details = foundVehicle
                filteredBus.add(bus)
            }
        }

        // When no bus matches any returned vehicle, nothing on the map or the sheet changes.
        if (filteredBus.size == 0) {
            return
        }

        // The counter indexes the matched buses, not myBusses, so "first" means the first bus that
        // has data in this response.
        for ((counter, bus) in filteredBus.withIndex()) {
            // The sheet is refreshed for the selected bus on every poll, even when the bus has not
            // moved far enough to animate.
            if (selected_bus != null) {
                if (selected_bus!!.imeino.equals(bus.imeino)) {
                    updateBottomSheetData(bus)
                }
            }


            val latlong = LatLng(
                bus.vehicle_details.latitude.toDouble(),
                bus.vehicle_details.longitude.toDouble()
            )
            if (bus.marker == null) {
                // New Marker
                if (selected_bus != null) {
                    if (selected_bus!!.imeino.equals(bus.imeino)) {
                        requireView().findViewById<View>(R.id.bottom_sheet)?.visibility =
                            View.VISIBLE
                    }
                }
                // Renders the inflated bus_marker_layout, which shows the bus serial number, into
                // the marker bitmap. The null background leaves only the layout's own drawing, and
                // the cast requires the fragment's context to be an Activity.
                val iconGenerator = IconGenerator(context)
                iconGenerator.setBackground(null)
                val markerView = (context as Activity).layoutInflater.inflate(R.layout.bus_marker_layout, null)
                val textViewBusNumber = markerView.findViewById<TextView>(R.id.textViewBusNumber)
                textViewBusNumber.text = bus.vehicle_slno
                iconGenerator.setContentView(markerView)
                val icon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(bus.vehicle_slno))
                // Center anchoring makes the marker rotate around its middle, and a flat marker
                // lies on the map and turns with the map's bearing.
                val marker = mMap.addMarker(
                    MarkerOptions()
                        .position(latlong)
                        .title("Your Location")
                        .icon(icon)
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                )
                // The title is replaced with the imeino; onMarkerClick still finds buses by marker
                // identity, not by title.
                marker.title = bus.imeino
                bus.marker = marker
                // Baseline for the 50 m movement check on later polls.
                bus.previous_latlong = latlong

                // A newly placed selected bus pulls the camera to it with the remembered zoom and
                // bearing. With no selection, only the first matched bus centers the map, at zoom
                // 12.
                if (selected_bus != null) {
                    if (selected_bus!!.imeino.equals(bus.imeino)) {
                        val builder = CameraPosition.Builder()
                        val cameraPosition: CameraPosition = builder.target(selected_bus!!.marker!!.position)
                            .zoom(mZoom).bearing(mBearing).build()
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }
                } else {
                    if (counter == 0) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, 12f))
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(12f), 1000, null)
                    }
                }

                // Set again for every new marker, so only the last listener stays active. It also
                // fires during animated camera moves, so mZoom and mBearing follow those too.
                mMap.setOnCameraMoveListener {
                    mZoom = mMap.cameraPosition.zoom
                    mBearing = mMap.cameraPosition.bearing
                }
            } else {
                // Moves under 50 m are ignored, and previous_latlong keeps its old value in that
                // case. Small drifts therefore add up against the same baseline: three 20 m steps
                // stay hidden until the third, which is 60 m from the baseline.
                var checkDistance = checkDistanceLessThanThreshhold(
                        bus.previous_latlong!!.latitude, bus.previous_latlong!!.longitude, bus.vehicle_details.latitude, bus.vehicle_details.longitude
                )
                if(!checkDistance) {
                    bus.previous_latlong = latlong
                    changePositionSmoothly(bus.marker, latlong)
                    // The bearing is taken from where the marker stands right now, which can be
                    // partway through an earlier slide, toward the new fix.
                    val bearing = bearingBetweenLocations(bus.marker!!.position, latlong).toFloat()
                    rotateMarker(bus.marker!!, bearing)
                    if (selected_bus != null) {
                        if (selected_bus!!.imeino.equals(bus.imeino)) {
                            // The camera targets the end point of the slide, so during the 8 s
                            // animation it sits ahead of the marker.
                            val cameraPosition: CameraPosition = CameraPosition.Builder()
                                .target(latlong).zoom(mZoom).bearing(mBearing).build()
                            mMap.animateCamera(
                                CameraUpdateFactory
                                    .newCameraPosition(cameraPosition)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the sheet from the bus and its latest vehicle details. The driver photo URL is
     * APIClient.BASE_URL followed by staff_photo, with a placeholder shown while it loads and when
     * it fails. Visibility is changed here only for principals; for other users it stays as the
     * layout or earlier calls left it.
     */
    fun updateBottomSheetData(vehicle: BusModel) {
        requireView().findViewById<TextView>(R.id.textViewBusName)?.text =
            "Bus No. " + vehicle.vehicle_slno

        requireView().findViewById<TextView>(R.id.textViewPlace)?.text = vehicle.vehicle_details.location

        requireView().findViewById<TextView>(R.id.textViewStatus)?.text = vehicle.vehicle_details.status

        requireView().findViewById<TextView>(R.id.textViewVehicleNumber)?.text = vehicle.vehicle_no

        requireView().findViewById<TextView>(R.id.textViewSpeed)?.text =
            "${vehicle.vehicle_details.speed} Km/hr"

        requireView().findViewById<TextView>(R.id.textViewRouteTitle)?.text =
            vehicle.route_title

        requireView().findViewById<TextView>(R.id.textViewChildren)?.text =
            vehicle.children_names

        requireView().findViewById<TextView>(R.id.textViewDriverName)?.text = vehicle.staff_name

        requireView().findViewById<CircleImageView>(R.id.circleImageViewDriver)?.let {

            context?.let { it2 ->
                Glide.with(it2)
                    .load(APIClient.BASE_URL + vehicle.staff_photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(it)
            }
        }

        if(isUserPrincipal) {
            requireView().findViewById<TextView>(R.id.textViewChildren)?.visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.buttonViewStudents)?.visibility = View.VISIBLE
        }
    }

    fun checkDistanceLessThanThreshhold(
            latA: Double,
            lngA: Double,
            latB: Double,
            lngB: Double)
            : Boolean {
        val distance = calculateDistance(
            LatLng(latA, lngA), LatLng(
                latB,
                lngB
            )
        )
        // Location.distanceTo returns meters, so this threshold is 50 m.
        return distance < 50
    }

    /**
     * Provider names on these Location objects are just labels; distanceTo computes the distance
     * on the WGS84 ellipsoid.
     */
    fun calculateDistance(latlngA: LatLng, latlngB: LatLng): Float {
        val locationA = Location("point A")
        locationA.latitude = latlngA.latitude
        locationA.longitude = latlngA.longitude
        val locationB = Location("point B")
        locationB.latitude = latlngB.latitude
        locationB.longitude = latlngB.longitude
        return locationA.distanceTo(locationB)

    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north. atan2 gives -180 to 180 degrees, and the +360 % 360 step maps that to [0, 360). For
     * two points on the equator with the second to the east, lat is 0, so x is 0 and y is
     * positive, which gives 90.
     */
    private fun bearingBetweenLocations(latLng1: LatLng, latLng2: LatLng): Double {
        // Degrees are converted to radians with this rounded constant rather than Math.PI.
        val PI = 3.14159
        val lat1 = latLng1.latitude * PI / 180
        val long1 = latLng1.longitude * PI / 180
        val lat2 = latLng2.latitude * PI / 180
        val long2 = latLng2.longitude * PI / 180
        val dLon = long2 - long1
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(
            lat1
        ) * cos(lat2) * cos(dLon)
        var de = atan2(y, x)
        de = Math.toDegrees(de)
        de = (de + 360) % 360
        return de
    }

    /**
     * One flag for the whole fragment: while any marker is rotating, rotateMarker ignores calls
     * for every marker, including other buses.
     */
    private var isMarkerRotating = false
    val NORMAL_ROTATION = 0
    val START_360_END_ROTATION = 1
    val END_360_START_ROTATION = 2

    /**
     * Turns the marker to toRotation over ROTATE_ANIMATION_DURATION in about 16 ms frames, taking
     * the shorter way around. A difference within ±180 is interpolated directly; otherwise the
     * turn crosses 0/360. f1 and f2 are the shares of time spent before and after the wrap.
     */
    private fun rotateMarker(marker: Marker, toRotation: Float) {
        if (!isMarkerRotating) {
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val startRotation = marker.rotation
            val duration: Long = ROTATE_ANIMATION_DURATION
            var f1 = 0f
            var f2 = 0f
            val rotationType: Int
            // Example: from 350 to 10, diff is 340, so START_360_END applies with a = 20 and f1 =
            // f2 = 0.5. At t = 0.25 the rotation is 180 + 175 = 355, and at t = 0.75 it is 5. From
            // 10 to 350, diff is -340, so END_360_START applies: 5 at t = 0.25, then 355 at t =
            // 0.75.
            val diff = startRotation - toRotation
            if (180 >= diff && -180 <= diff) {
                rotationType = NORMAL_ROTATION
            } else if (-180 > diff) {
                val a = (360 - toRotation + startRotation)
                f1 = startRotation / a
                f2 = (360 - toRotation) / a
                rotationType = END_360_START_ROTATION
            } else {
                val a = (360 - startRotation + toRotation)
                f1 = (360 - startRotation) / a
                f2 = toRotation / a
                rotationType = START_360_END_ROTATION
            }
            val interpolator: Interpolator = LinearInterpolator()
            Log.d("marker_rotation", toRotation.toString())
            handler.post(object : Runnable {
                override fun run() {
                    isMarkerRotating = true
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t: Float = interpolator.getInterpolation(elapsed.toFloat() / duration)
                    var rot: Float
                    if (rotationType == NORMAL_ROTATION) {
                        rot = t * toRotation + (1 - t) * startRotation
                    } else if (rotationType == END_360_START_ROTATION) {
                        if (t < f2) {
                            rot = startRotation * (1 - 1 / f1 * t)
                        } else {
                            val p = (t - f1) * (1 / f2)
                            rot = p * toRotation + (1 - p) * 360
                        }
                    } else if (rotationType == START_360_END_ROTATION) {
                        if (t >= f2) {
                            val p = (t - f1) * (1 / f2)
                            rot = p * toRotation
                        } else {
                            rot = ((1 / f1) * t * 360) + (1 - (1 / f1) * t) * startRotation
                        }
                    } else {
                        rot = t * toRotation + (1 - t) * startRotation
                    }
                    marker.rotation = if (-rot > 180) rot / 2 else rot
                    // Frames continue until the interpolated time reaches 1, and only then is the
                    // shared flag released.
                    if (t < 1.0) {
                        handler.postDelayed(this, 16)
                    } else {
                        isMarkerRotating = false
                    }
                }
            })
        }
    }

    /**
     * Slides the marker to newLatLng over MOVE_ANIMATION_DURATION. The animator runs 0 to 100 with
     * ValueAnimator's default ease-in-ease-out timing, and a jump from 40 to 45 between frames
     * moves the marker 5% of the total delta.
     */
    fun changePositionSmoothly(myMarker: Marker?, newLatLng: LatLng) {
        if (myMarker == null) {
            return
        }
        val animator = ValueAnimator.ofFloat(0f, 100f)
        var previousStep = 0f
        // The deltas are fixed from the position at the start. Each frame adds its share to the
        // marker's current position, so a slide started while another is still running adds on top
        // of it.
        val deltaLatitude = newLatLng.latitude - myMarker.position.latitude
        val deltaLongitude = newLatLng.longitude - myMarker.position.longitude
        animator.duration = MOVE_ANIMATION_DURATION
        // Moves the marker by the share of the total delta covered since the previous frame
        animator.addUpdateListener { animation ->
            val step = animation.animatedValue as Float
            val stepDelta = step - previousStep
            previousStep = step
            myMarker.position = LatLng(
                myMarker.position.latitude + deltaLatitude * stepDelta / 100,
                myMarker.position.longitude + deltaLongitude * stepDelta / 100
            )
        }
        animator.start()
    }

    /**
     * Tapping a list item always selects that bus. If the bus has no marker yet, meaning no poll
     * has matched it, a warning is shown instead of focusing on it.
     */
    private fun setVehicleList() {
         listener = object : OnListClickListener {
            override fun onListClick(item: BusModel) {
                selected_bus = item
                if (item.marker == null) {
                    if(context!=null) {
                        Toasty.warning(context!!, "Tracking has not been setup", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showBottomSheet()
                }
            }
        }
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView?.layoutManager =
            LinearLayoutManager(
                activity,
                RecyclerView.HORIZONTAL,
                false
            )
        // The adapter is given the same list instance the fragment tracks, so a BusModel's marker
        // and details set during polls are visible to the list listener.
        mRecyclerView?.adapter = VehiclesAdapter(myBusses, listener)
    }

    interface OnListClickListener {
        fun onListClick(item: BusModel)
    }

    /**
     * Created with the fragment on its constructing thread's looper; it carries both the poll
     * runnable and the next-poll scheduling.
     */
    val handler = Handler()
    /**
     * Each run starts one request. The next run is scheduled only from that request's response or
     * failure callback, so polls are spaced by their outcome rather than by a fixed timer.
     */
    val r: Runnable = object : Runnable {
        override fun run() {
            if (stoptracking)
                return
            getBusLocation()
        }
    }

    /**
     * Fade transitions used when navigating to the students list.
     */
    val options = navOptions {
        anim {
            enter = android.R.animator.fade_in
            exit = android.R.animator.fade_out
            popEnter = android.R.animator.fade_in
            popExit = android.R.animator.fade_out
        }
    }
    
    var retrofit_call: Call<Model.GetBusLocationResult>? = null
    private fun getBusLocation() {
        REQ_START_TIME = SystemClock.uptimeMillis()
        Log.d(
            "time start",
            "$REQ_START_TIME"
        )
        // A service is created from trackClient on every poll, and the query arguments are passed
        // as written.
        retrofit_call = APIClient.getInstance()!!.trackClient!!.create(APIInterface::class.java)
            .getBusLocation("getLiveData",
                "Kerala", "123456","Kerala", "json")
        retrofit_call?.enqueue(object : Callback<Model.GetBusLocationResult?> {
            override fun onResponse(
                call: Call<Model.GetBusLocationResult?>,
                response: Response<Model.GetBusLocationResult?>
            ) {
                // The body is used only when the response is successful, the fragment still has
                // its view and the map is ready; otherwise the poll is dropped, but the loop still
                // reschedules.
                if (response.isSuccessful && view != null && isMapSet()) {
                    vehicleList = response.body()?.root!!.vehicleData
                    showVehicleMarker()
                }
                // The next poll waits for the remainder of the interval: a 700 ms round trip waits
                // 1300 ms, while a 2300 ms round trip polls again at once.
                val time_elapsed = SystemClock.uptimeMillis() - REQ_START_TIME
                Log.d("time elapsed", "$time_elapsed")
                handler.removeCallbacks(r)
                if (time_elapsed > REQUEST_UPDATE_DURATION) {
                    handler.postDelayed(r, 0)
                } else {
                    handler.postDelayed(r, REQUEST_UPDATE_DURATION - time_elapsed)

                }
            }

            override fun onFailure(
                call: Call<Model.GetBusLocationResult?>,
                error: Throwable
            ) {
                // Failures reschedule on the same cadence as responses, so network errors keep
                // retrying every interval.
                call.cancel()
                val time_elapsed = SystemClock.uptimeMillis() - REQ_START_TIME
                handler.removeCallbacks(r)
                if (time_elapsed > REQUEST_UPDATE_DURATION) {
                    handler.postDelayed(r, 0)
                } else {
                    handler.postDelayed(r, REQUEST_UPDATE_DURATION - time_elapsed)

                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The runnable still on the handler exits the next time it runs because of this flag.
        stoptracking = true

    }

    /**
     * Expects the selected bus to already have a marker. It focuses the camera at DEFAULT_ZOOM,
     * not the remembered mZoom, while keeping the current bearing, then fills and shows the sheet
     * and recomputes its peek height after layout, as in onActivityCreated.
     */
    fun showBottomSheet(){
        if (selected_bus != null) {
            val builder = CameraPosition.Builder()
            val cameraPosition: CameraPosition = builder.target(selected_bus!!.marker!!.position)
                .zoom(DEFAULT_ZOOM).bearing(mBearing).build()
            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            selected_bus!!.marker!!.hideInfoWindow()
            updateBottomSheetData(selected_bus!!)
            requireView().findViewById<View>(R.id.bottom_sheet)?.visibility = View.VISIBLE
            var behavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.bottom_sheet))
            val mHeader = requireView().findViewById<ConstraintLayout>(R.id.layout_sheet_header)
            mHeader.post {
                val headerHeight: Int =
                    requireView().findViewById<ConstraintLayout>(R.id.layout_sheet_header).height
                behavior.peekHeight =
                    headerHeight + requireView().findViewById<View>(R.id.bottom_sheet).getPaddingTop() +
                            resources.getDimension(R.dimen.peek_height_extra).toInt()
            }
        }
    }

    /**
     * Returning true consumes the tap, so the map's default centering and info window are skipped.
     * The bus is found by marker equality; a marker with no matching bus clears the selection and
     * leaves the sheet unchanged.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if(marker == null) {
            return false
        }
        selected_bus = myBusses.find { bus: BusModel -> bus.marker == marker }
        showBottomSheet()
        return true
    }

}
