/*
 * Supplies a GoogleMap backed by dynamic proxies so the map code can run on the JVM. install
 * registers stub delegates with the camera-update and bitmap-descriptor factories. It then builds
 * a GoogleMap whose delegate answers addMarker and getCameraPosition, and stores it in
 * TrackBusMapFragment.mMap. Each added marker is recorded in markers under its title, and its
 * proxy keeps that entry current when the position or title changes.
 */
package com.valvirix.sactin.BusTrack

import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.lang.reflect.Proxy

// Google Play services can't draw a map under Robolectric: the tests hand TrackBusMapFragment a GoogleMap
// whose delegate keeps the markers it is given (title -> position), so the fragment's own logic runs.
class FakeMap {
    /**
     * Insertion-ordered, keyed by title. A second marker with the same title replaces the first
     * one's entry.
     */
    val markers = LinkedHashMap<String, LatLng>()

    /**
     * The answer returns null to fall through to type defaults. Boolean compares the first
     * argument to the proxy by identity and int returns the identity hash, so equals and hashCode
     * agree. Delegate interfaces from the dynamic package get an ObjectWrapper, and other
     * references get null.
     */
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
            val a = args ?: emptyArray()
            answer(method.name, a) ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> a.firstOrNull() === self
                Integer.TYPE -> System.identityHashCode(self)
                java.lang.Float.TYPE -> 0f
                java.lang.Long.TYPE -> 0L
                java.lang.Double.TYPE -> 0.0
                else -> if (method.returnType.isInterface && method.returnType.name.startsWith("com.google.android.gms.dynamic"))
                    ObjectWrapper.wrap(a.firstOrNull() ?: Any()) else null
            }
        })

    private fun marker(options: MarkerOptions): Any {
        // title is a var because a title change moves the entry to a new key.
        var title = options.title
        markers[title] = options.position
        // The marker's interface is read from addMarker's declared return type, so the proxy
        // matches whatever type the delegate expects.
        val type = IGoogleMapDelegate::class.java.getMethod("addMarker", MarkerOptions::class.java).returnType
        return proxy(type) { name, a ->
            when {
                name == "getPosition" -> markers[title]
                // let { Unit } gives a non-null result, so the call does not fall through to the
                // defaults.
                name == "setPosition" -> markers.put(title, a[0] as LatLng).let { Unit }
                // Any other call with a single String argument is treated as a title change: the
                // entry moves to the new key. If the old key is already gone, the call falls
                // through to the defaults.
                a.size == 1 && a[0] is String -> markers.remove(title)?.let { markers[a[0] as String] = it; title = a[0] as String; Unit }
                else -> null
            }
        }
    }

    fun install(): GoogleMap {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java))
        // The parameter type of the factory's static zza method is found by reflection, and a
        // proxy of that type is passed to it.
        val bitmaps = BitmapDescriptorFactory::class.java.methods.first { it.name == "zza" }.parameterTypes[0]
        BitmapDescriptorFactory::class.java.getMethod("zza", bitmaps).invoke(null, proxy(bitmaps))
        // The camera position is always the origin at zoom 12.
        val map = GoogleMap(proxy(IGoogleMapDelegate::class.java) { name, a ->
            when (name) {
                "addMarker" -> marker(a[0] as MarkerOptions)
                "getCameraPosition" -> CameraPosition(LatLng(0.0, 0.0), 12f, 0f, 0f)
                else -> null
            }
        })
        // mMap is static, so the fake stays in place across tests until another install replaces
        // it.
        TrackBusMapFragment.mMap = map
        return map
    }
}
