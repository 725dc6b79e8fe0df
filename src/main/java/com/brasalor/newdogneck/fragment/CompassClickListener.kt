/*
 * Handles taps on the compass button by reading the fragment's shared isTilt and isMove flags.
 * When the map is tilted, it resets the view in one fixed chain of callbacks: tiltLess, then
 * bearing(0f), then moveCamera to MapTool.position at DEF_ZOOM, then the custom user marker is
 * removed and GoogleMap's my-location layer is turned back on. Each step starts only from the
 * previous step's onFinish. When the map is not tilted, the tap only requests bearing 0 and leaves
 * the flags unchanged.
 */
package com.brasalor.newdogneck.fragment

import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.maptools.MapTool

internal class CompassClickListener(private val mFragment: MapFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both flags are cleared before any animation starts, so SensorAngleListener stops issuing
        // bearing updates while the reset is running.
        if (mFragment.isTilt) {
            mFragment.isTilt = false
            mFragment.isMove = false
            val ivLocation = mFragment.requireView().findViewById<ImageView>(R.id.iv_location)
            // The location button stays disabled until tiltLess finishes or is cancelled, so a tap
            // on it cannot start a competing chain partway through.
            ivLocation.isEnabled = false
            mFragment.mapTool.tiltLess(object : MapTool.CancelableCallback {
                override fun onFinish() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    // The compass icon is set back to 0 here to match the bearing(0f) requested
                    // next.
                    ivCompass.rotation = 0f
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                    mFragment.mapTool.bearing(0f, object : MapTool.CancelableCallback {
                        override fun onFinish() {
                            // The position is read only after the bearing animation ends; if it is
                            // null, the chain stops and the my-location layer is left as it was.
                            val position = MapTool.position
                            if (position != null) {
                                mFragment.mapTool.moveCamera(position, MapTool.DEF_ZOOM, object : MapTool.CancelableCallback {
                                    override fun onFinish() {
                                        if (mFragment.userPositionMarker != null) {
                                            mFragment.userPositionMarker!!.remove()
                                        }
                                        val baseMap = mFragment.mapTool.map
                                        // The my-location layer can only be switched on a
                                        // GoogleMap, so other map types get only the marker
                                        // removal.
                                        if (baseMap is GoogleMap) {
                                            baseMap.isMyLocationEnabled = true
                                        }
                                    }

                                    override fun onCancel() {}
                                })
                            }
                        }

                        override fun onCancel() {}
                    })
                }

                // A cancelled tiltLess restores only the buttons; the flags stay cleared and no
                // bearing or camera reset is run.
                override fun onCancel() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    ivCompass.rotation = 0f
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                }
            })
        } else {
            // Not tilted: the bearing is reset without a callback, and the flags and icons are
            // left unchanged.
            mFragment.mapTool.bearing(0f, null)
        }
    }
}
