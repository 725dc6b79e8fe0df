/*
 * Always builds a GoogleMapTool for the given activity and map view id, returning it as a MapTool.
 */
package com.brasalor.newdogneck.maptools

import androidx.appcompat.app.AppCompatActivity
import com.brasalor.newdogneck.maptools.googlemaps.GoogleMapTool

object MapToolFactory {
    fun getMapTool(activity: AppCompatActivity,mapViewId:Int):MapTool{
        return GoogleMapTool(activity, mapViewId)
    }
}
