/*
 * Wraps a nullable Google Maps Marker, and remove does nothing when gMarker is null.
 */
package com.brasalor.newdogneck.maptools.model

import com.google.android.gms.maps.model.Marker

class MyMarker(var gMarker:Marker?) {
    fun remove(){
        gMarker?.remove()
    }
}
