/*
 * Wraps a nullable Google Maps Polyline, and remove does nothing when gPolyline is null.
 */
package com.brasalor.newdogneck.maptools.model

import com.google.android.gms.maps.model.Polyline

class MyPolyline(var gPolyline:Polyline?) {
    fun remove(){
        gPolyline?.remove()
    }
}
