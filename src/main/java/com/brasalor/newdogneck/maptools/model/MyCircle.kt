/*
 * Wraps a nullable Google Maps Circle. While circle is null, remove and setPosition do nothing;
 * otherwise setPosition moves the circle's centre.
 */
package com.brasalor.newdogneck.maptools.model

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng

class MyCircle(var circle:Circle?) {
    fun remove(){
        circle?.remove()
    }
    fun setPosition(lat:Double,lng:Double){
        circle?.center=LatLng(lat,lng)
    }
}
