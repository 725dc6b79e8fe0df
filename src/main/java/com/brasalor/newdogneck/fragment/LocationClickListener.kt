/*
 * Handles taps on the location button as a small state machine over MapFragment's isMove and
 * isTilt flags. With isMove and not tilted, it recenters: bearing 0, then the camera moves to
 * MapTool.position. With isTilt set, it runs tiltLess, then bearing 0, optionally a camera move,
 * and finally swaps the custom user marker back to GoogleMap's my-location layer. With neither
 * flag set, it runs tiltMore and enters the tilted mode, replacing the my-location layer with a
 * user_position marker at currentPosition. Each branch starts its next animation only from the
 * previous step's callback.
 */
package com.brasalor.newdogneck.fragment

import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.maptools.MapTool

internal class LocationClickListener(private val mFragment: MapFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Example: isMove=true and isTilt=false land here; isMove=false and isTilt=false fall
        // through to the final else, which tilts the map.
        if (mFragment.isMove && !mFragment.isTilt) {
            // Clearing isMove first means a second tap during this animation takes the tiltMore
            // branch rather than recentring again.
            mFragment.isMove = false
            val ivLocation = mFragment.requireView().findViewById<ImageView>(R.id.iv_location)
            ivLocation.setImageResource(R.mipmap.map_my_place_btn)
            // The camera move is started only after the bearing reaches 0, so the two animations
            // do not cancel each other.
            mFragment.mapTool.bearing(0f, object : MapTool.CancelableCallback {
                override fun onFinish() {
                    val position = MapTool.position
                    position?.let { mFragment.mapTool.moveCamera(it, MapTool.DEF_ZOOM) }
                }

                override fun onCancel() {}
            })
        } else if (mFragment.isMove && mFragment.isTilt) {
            // Flags are cleared up front, as in CompassClickListener, so sensor-driven bearing
            // updates stop during the reset.
            mFragment.isTilt = false
            mFragment.isMove = false
            val ivLocation = mFragment.requireView().findViewById<ImageView>(R.id.iv_location)
            // The button is disabled during tiltLess and re-enabled in both its onFinish and its
            // onCancel.
            ivLocation.isEnabled = false
            mFragment.mapTool.tiltLess(object : MapTool.CancelableCallback {
                override fun onFinish() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    ivCompass.rotation = 0f
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                    mFragment.mapTool.bearing(0f, object : MapTool.CancelableCallback {
                        override fun onFinish() {
                            val position = MapTool.position
                            // A null position skips the camera move, but the marker-to-layer swap
                            // below still happens, so the view never stays in marker mode.
                            if (position != null) {
                                mFragment.mapTool.moveCamera(position, MapTool.DEF_ZOOM,
                                        object : MapTool.CancelableCallback {
                                            override fun onFinish() {
                                                val baseMap = mFragment.mapTool.map
                                                if (baseMap is GoogleMap) {
                                                    if (mFragment.userPositionMarker != null) {
                                                        mFragment.userPositionMarker!!.remove()
                                                    }
                                                    baseMap.isMyLocationEnabled = true
                                                }
                                                // The flags are cleared again after the camera move,
                                                // overwriting anything set while the animations ran.
                                                mFragment.isTilt = false
                                                mFragment.isMove = false
                                            }

                                            override fun onCancel() {}
                                        })
                            } else {
                                // This mirrors the onFinish above without moving the camera.
                                val baseMap = mFragment.mapTool.map
                                if (baseMap is GoogleMap) {
                                    if (mFragment.userPositionMarker != null) {
                                        mFragment.userPositionMarker!!.remove()
                                    }
                                    baseMap.isMyLocationEnabled = true
                                }
                                mFragment.isTilt = false
                                mFragment.isMove = false
                            }
                        }

                        override fun onCancel() {}
                    })
                }

                override fun onCancel() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    ivCompass.rotation = 0f
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                }
            })
        } else if (!mFragment.isMove && mFragment.isTilt) {
            // Tilted but not moved: the map is only un-tilted and un-rotated, with no camera move
            // to MapTool.position.
            mFragment.isTilt = false
            mFragment.isMove = false
            val ivLocation = mFragment.requireView().findViewById<ImageView>(R.id.iv_location)
            ivLocation.isEnabled = false
            mFragment.mapTool.tiltLess(object : MapTool.CancelableCallback {
                override fun onFinish() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    ivCompass.rotation = 0f
                    // The my-location layer is restored on both the finish and the cancel of this
                    // bearing call, so an interrupted rotation still leaves the marker mode
                    // exited.
                    mFragment.mapTool.bearing(0f, object : MapTool.CancelableCallback {
                        override fun onFinish() {
                            val baseMap = mFragment.mapTool.map
                            if (baseMap is GoogleMap) {
                                if (mFragment.userPositionMarker != null) {
                                    mFragment.userPositionMarker!!.remove()
                                }
                                baseMap.isMyLocationEnabled = true
                            }
                        }

                        override fun onCancel() {
                            val baseMap = mFragment.mapTool.map
                            if (baseMap is GoogleMap) {
                                if (mFragment.userPositionMarker != null) {
                                    mFragment.userPositionMarker!!.remove()
                                }
                                baseMap.isMyLocationEnabled = true
                            }
                        }
                    })
                    // These run as soon as bearing() is called, not after its callback.
                    mFragment.isTilt = false
                    mFragment.isMove = false
                }

                // Unlike the other branches, a cancelled tiltLess here still removes the marker
                // and re-enables the my-location layer.
                override fun onCancel() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_my_place_btn)
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                    val ivCompass = mFragment.requireView().findViewById<ImageView>(R.id.iv_compass)
                    ivCompass.rotation = 0f
                    val baseMap = mFragment.mapTool.map
                    if (baseMap is GoogleMap) {
                        if (mFragment.userPositionMarker != null) {
                            mFragment.userPositionMarker!!.remove()
                        }
                        baseMap.isMyLocationEnabled = true
                    }
                }
            })
        } else {
            // Neither flag set: this enters the tilted mode.
            val ivLocation = mFragment.requireView().findViewById<ImageView>(R.id.iv_location)
            ivLocation.isEnabled = false
            // The location button is disabled until tiltMore either finishes or is cancelled.
            mFragment.mapTool.tiltMore(object : MapTool.CancelableCallback {
                override fun onFinish() {
                    // isTilt is set only once the tilt animation has finished, so
                    // SensorAngleListener begins rotating the map only after that.
                    mFragment.isTilt = true
                    // The location icon switches to the compass image to show the tilted mode; the
                    // reset branches set map_my_place_btn again.
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).setImageResource(R.mipmap.map_compass)
                    val baseMap = mFragment.mapTool.map
                    if (baseMap is GoogleMap) {
                        // Without a currentPosition no marker is placed, yet the my-location layer
                        // is still switched off below.
                        val currentPosition = mFragment.currentPosition
                        if (currentPosition != null) {
                            if (mFragment.userPositionMarker != null) {
                                mFragment.userPositionMarker!!.remove()
                            }
                            // Any earlier marker is removed first, so no more than one
                            // user_position marker is left by this listener.
                            mFragment.userPositionMarker = mFragment.mapTool.addMarker(currentPosition, R.mipmap.user_position, "")
                        }
                        baseMap.isMyLocationEnabled = false
                    }
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                }

                // A cancelled tiltMore only re-enables the button; isTilt stays false, so the next
                // tap runs this branch again.
                override fun onCancel() {
                    mFragment.requireView().findViewById<ImageView>(R.id.iv_location).isEnabled = true
                }
            })
        }
    }
}
