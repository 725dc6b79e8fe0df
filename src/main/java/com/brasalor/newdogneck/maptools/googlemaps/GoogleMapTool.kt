/*
 * Adapts a Google Maps MapView to the MapTool interface. The activity's MapView is wrapped,
 * lifecycle calls are forwarded to it, and once the map is ready its click, camera and info-window
 * events go to the listeners kept by MapTool, with Google types turned into Position and My*
 * wrappers. Drawing and camera methods turn Position values into LatLng, and most do nothing or
 * return null until getMapAsync has delivered the map into googleMap. Location tracking starts
 * only once the map is ready and is removed in onDestroy; googleMap, position and locationCallback
 * are the state shared across these paths.
 */
package com.brasalor.newdogneck.maptools.googlemaps

import android.location.Location
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.GMapInfoWindowAdapter
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.maptools.model.MyCap
import com.brasalor.newdogneck.maptools.model.MyCircle
import com.brasalor.newdogneck.maptools.model.MyMarker
import com.brasalor.newdogneck.maptools.model.MyPolygon
import com.brasalor.newdogneck.maptools.model.MyPolyline

/**
 * The class registers itself as the map's marker-click listener, so marker taps arrive in
 * onMarkerClick below.
 */
class GoogleMapTool(
    var activity: AppCompatActivity, mapViewId: Int
) : MapTool(), GoogleMap.OnMarkerClickListener {
    /**
     * Stays null until onMapReady runs, and every drawing or camera method checks it first.
     */
    var googleMap: GoogleMap? = null

    /** The fix updates asked for in initLocationService, removed again in onDestroy. */
    private var locationCallback: LocationCallback? = null
    /**
     * Resolved at construction, so the MapView must already be in the activity's layout; a missing
     * id makes this non-null property throw a NullPointerException.
     */
    private var mapView: MapView =
        activity.findViewById(mapViewId)

    /**
     * The lifecycle observer is registered before the map is requested, and each on* method below
     * forwards to mapView.
     */
    override fun initMap() {
        addLifeObserver(activity)
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                // googleMap is set before onLoadOk so that a listener drawing on the map right
                // away finds it ready. It is also set before initLocationService, whose
                // lastLocation handler calls moveCamera and needs the map.
                googleMap = map
                googleMap?.setInfoWindowAdapter(GMapInfoWindowAdapter(activity))
                onMapLoadOkListener?.onLoadOk()
                initLocationService()

                // The SDK throws a SecurityException here if location permission has not been
                // granted, so permission must be in place before the map loads.
                map.isMyLocationEnabled = true
                map.uiSettings.isMyLocationButtonEnabled = false
                map.uiSettings.isCompassEnabled = false
                map.uiSettings.isMapToolbarEnabled = false
                map.setOnMarkerClickListener(this@GoogleMapTool)
                map.setOnInfoWindowCloseListener(object : GoogleMap.OnInfoWindowCloseListener {
                    override fun onInfoWindowClose(marker: Marker?) {
                        // The SDK may pass a null marker, and it goes into MyMarker unchanged.
                        onInfoWindowCloseListener?.onInfoWindowClose(MyMarker(marker))
                    }
                })
                map.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                    override fun onMapClick(latLng: LatLng) {
                        // The tap's LatLng becomes a Position with lat first and lng second, as in
                        // every conversion in this class.
                        onMapClickListener?.onClick(Position(latLng.latitude,latLng.longitude))
                    }
                })

                map.setOnMapLongClickListener(object : GoogleMap.OnMapLongClickListener {
                    override fun onMapLongClick(latLng: LatLng) {
                        onMapLongClickListener?.onLongClick(Position(latLng.latitude,latLng.longitude))
                    }
                })
                map.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        onCameraMoveIdleListener?.onCameraIdle()
                    }
                })
                map.setOnCameraMoveListener(object : GoogleMap.OnCameraMoveListener {
                    override fun onCameraMove() {
                        onCameraMoveListener?.onCameraMove()
                    }
                })
                map.setOnCameraMoveStartedListener(object : GoogleMap.OnCameraMoveStartedListener {
                    override fun onCameraMoveStarted(reason: Int) {
                        // The map's move-reason code is passed on unchanged.
                        onCameraMoveStartedListener?.onCameraMoveStarted(reason)
                    }
                })
            }
        })
    }

    /**
     * Gives callers the raw GoogleMap as Any, or null before the map is ready.
     */
    override val map: Any? get() {
        return googleMap
    }

    override fun clear() {
        googleMap?.clear()
    }

    override fun setMapType(mapType: Int) {
        googleMap?.mapType = mapType
    }

    override fun addMarker(
        position: Position,
        icon: Int,
        title: String,
        distance: String
    ): MyMarker? {
        if (googleMap == null) return null
        // The icon is a drawable resource id. Anchor (0.5, 0.5) centres the bitmap on the point
        // rather than putting its bottom edge there. A non-empty distance is joined to the title
        // with "+", so "Rex" and "120m" give "Rex+120m", and an empty distance leaves "Rex".
        val markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromResource(icon))
            .position(position.toGoogleLatLng())
            .anchor(0.5f, 0.5f)
            .title(if (distance != "") title + "+" + distance else title)
        return MyMarker(googleMap?.addMarker(markerOptions))
    }

    /**
     * Returns null with no map. An empty list gives an empty result, and each marker gets the same
     * icon but no title.
     */
    override fun addMarkers(positions: MutableList<Position>, icon: Int): MutableList<MyMarker>? {
        googleMap ?: return null
        val markers: ArrayList<MyMarker> = ArrayList()
        positions.forEach {
            val markerOption = MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(icon)
            )
                .position(it.toGoogleLatLng())
                .anchor(0.5f, 0.5f)
            markers.add(MyMarker(googleMap?.addMarker(markerOption)))
        }
        return markers
    }

    override fun tiltMore(callback: CancelableCallback?) {
        // The builder copies the current target, zoom and bearing, so only the tilt changes to 45
        // degrees. With no map the method returns at once and the callback is never called.
        val position = CameraPosition.Builder(googleMap?.cameraPosition ?: return).tilt(45F).build()
        googleMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                position
            ), object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    callback?.onFinish()
                }

                override fun onCancel() {
                    callback?.onCancel()
                }

            }
        )

    }

    override fun tiltLess(callback: CancelableCallback?) {
        // Same as tiltMore, but it brings the camera back to a flat view at 0 degrees.
        val position = CameraPosition.Builder(googleMap?.cameraPosition ?: return).tilt(0F).build()
        googleMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                position
            ), object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    callback?.onFinish()
                }

                override fun onCancel() {
                    callback?.onCancel()
                }

            }
        )
    }

    // Scrolls horizontally by scrollX pixels
    override fun scroll(scrollX: Float) {
        googleMap?.animateCamera(CameraUpdateFactory.scrollBy(scrollX, 0F))
    }

    override fun bearing(angle: Float, callback: CancelableCallback?) {
        // The angle is a compass bearing in degrees, clockwise from north; target, zoom and tilt
        // are kept.
        val position = CameraPosition.Builder(googleMap?.cameraPosition ?: return).bearing(angle).build()
        googleMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                position
            ), object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    callback?.onFinish()
                }

                override fun onCancel() {
                    callback?.onCancel()
                }
            }
        )
    }

    /**
     * Fill and stroke share one color, and r is the radius in meters. Unlike addMarker, this
     * returns a MyCircle wrapping null instead of null when the map is not ready.
     */
    override fun addCircle(position: Position, color: Int, r: Double): MyCircle? {
        return (MyCircle(
            googleMap?.addCircle(
                CircleOptions().center(LatLng(position.lat,position.lng)).fillColor(color)
                    .strokeColor(color).radius(r)
            )
        ))
    }

    override fun addPolyline(
        positions: MutableList<Position>,
        color: Int,
        width: Float
    ): MyPolyline? = googleMap?.run {
        val options=PolylineOptions().apply {
            for (p in positions)add(p.toGoogleLatLng())
            color(color)
            width(width)
            // The red_point bitmap is drawn at the line's start, scaled against a reference stroke
            // width of 20 pixels.
            startCap(CustomCap(BitmapDescriptorFactory.fromResource(R.mipmap.red_point),20F))
        }
        MyPolyline(addPolyline(options))
    }

    override fun addPolyline(
        positions: MutableList<Position>,
        color: Int,
        width: Float,
        startCap: MyCap
    ): MyPolyline? = googleMap?.run {
        val options=PolylineOptions().apply {
            for (p in positions)add(p.toGoogleLatLng())
            color(color)
            width(width)
            // The cap comes from the caller's MyCap through its gCap rather than the fixed
            // red_point image.
            startCap(startCap.gCap)
        }
        MyPolyline(addPolyline(options))
    }


    /**
     * The move is animated, and the map's finish or cancel is passed to the caller's callback.
     * With no map, neither is ever called.
     */
    override fun moveCamera(position: Position, zoom: Float, callback: CancelableCallback?) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(position.toGoogleLatLng(), zoom),
            object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    callback?.onFinish()
                }

                override fun onCancel() {
                    callback?.onCancel()
                }

            }
        )
    }

    override fun moveCamera(position: Position, zoom: Float) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(position.toGoogleLatLng(), zoom)
        )
    }

    /**
     * The current zoom level is kept, and only the target moves.
     */
    override fun moveCamera(position: Position) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLng(
                position.toGoogleLatLng()
            )
        )
    }

    override fun moveCamera(position: Position, callback: CancelableCallback?) {
        // Jumps without animation, unlike the other moveCamera overloads, so the move has finished
        // when the callback is told.
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLng(
                position.toGoogleLatLng()
            )
        ) ?: return
        // Reached only when googleMap was non-null, since the safe call above gives null only
        // then.
        callback?.onFinish()
    }

    override fun addPolygon(
        positions: MutableList<Position>,
        fillColor: Int,
        strokeColor: Int,
        strokeWidth: Float
    ): MyPolygon? {
        // Vertices are added in list order, and the SDK closes the ring itself. strokeWidth is in
        // screen pixels.
        if (googleMap == null) return null
        val polygon = googleMap!!.addPolygon(
            PolygonOptions().apply {
                for (v in positions)add(v.toGoogleLatLng())
                fillColor(fillColor)
                strokeWidth(strokeWidth)
                strokeColor(strokeColor)
            }
        )
        return MyPolygon(polygon)
    }

    /**
     * Called from onMapReady. It does two things at once: it moves the camera to the cached last
     * fix, and it subscribes to ongoing high-accuracy updates.
     */
    internal fun initLocationService() {
        myLog("initLocationService")
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity)
        val request = LocationRequest()
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Both the normal and the fastest interval use LOCATION_GAP, so updates are not delivered
        // faster than that gap.
        request.interval = LOCATION_GAP
        request.fastestInterval = LOCATION_GAP
        // lastLocation can succeed with null when no fix is cached. In that case nothing moves,
        // and position waits for the first update.
        fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                this@GoogleMapTool.myLog("lastLocation", location?.toString() ?: "lastLocation=null")
                if (location != null) {
                    onPositionChangeListener?.onPosition(Position(location.latitude, location.longitude))
                    position = Position(location.latitude, location.longitude)
                    // Only this first fix moves the camera, at DEF_ZOOM. Later updates just record
                    // position and notify the listener.
                    moveCamera(position!!, DEF_ZOOM)
                }
            }
        })
        // Results are delivered on the main looper, so the listener runs on the UI thread. The
        // callback is kept in locationCallback so onDestroy can remove it.
        fusedLocationClient.requestLocationUpdates(request, object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                myLog("onLocationResult", result?.toString() ?: "onLocationResult=null")
                super.onLocationResult(result)
                // Inside run, lastLocation is the newest fix in this LocationResult, not the
                // client's cached lastLocation.
                result?.run {
                    onPositionChangeListener?.onPosition(
                        Position(
                            lastLocation.latitude,
                            lastLocation.longitude
                        )
                    )
                    position = Position(lastLocation.latitude, lastLocation.longitude)
                }
            }
        }.also { locationCallback = it }, Looper.getMainLooper())

    }

    override fun onCreate() {
        super.onCreate()
        // No saved-state Bundle is passed, so the MapView starts from its defaults each time.
        mapView.onCreate(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Location updates are removed before the view is destroyed, so no update arrives after
        // teardown. The observer is removed last.
        locationCallback?.let { LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(it) }
        mapView.onDestroy()
        removeLifeObserver(activity)
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning false keeps the SDK's default marker behaviour, which centres the camera on
        // the marker and opens its info window.
        onMarkerClickListener?.onMarkerClick(MyMarker(marker))
        return false
    }
}
