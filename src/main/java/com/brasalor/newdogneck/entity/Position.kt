/*
 * ObjectBox entity for one geographic point with optional altitude; toGoogleLatLng turns it into a
 * Google Maps LatLng, keeping latitude and longitude but dropping altitude.
 */
package com.brasalor.newdogneck.entity

import androidx.annotation.Keep
import com.google.android.gms.maps.model.LatLng
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
@Keep
data class Position(
    /** 纬度 */
    var lat: Double,
    /** 经度 */
    var lng: Double,
    /** 海拔。高度（高于海平面的高度） */
    var altitude: Double = 0.0,
    @Id
    var id: Long = 0
) {
    fun toGoogleLatLng() : LatLng {
        return LatLng(lat, lng)
    }
}
