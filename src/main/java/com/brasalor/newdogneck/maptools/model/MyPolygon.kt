/*
 * Wraps a nullable Google Maps Polygon, and remove does nothing when gPolygon is null.
 */
package com.brasalor.newdogneck.maptools.model

import com.google.android.gms.maps.model.Polygon

class MyPolygon(var gPolygon: Polygon?) {
    fun remove(){
        gPolygon?.remove()
    }
}
