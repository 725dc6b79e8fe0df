/*
 * Fills the Google Maps info window for a tapped marker, using one inflated layout that is
 * refilled on each call. getInfoWindow returns null, so the map keeps its default frame and asks
 * getInfoContents for the inner view.
 */
package com.brasalor.newdogneck.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.maptools.MapTool

class GMapInfoWindowAdapter(private var context: Context) : GoogleMap.InfoWindowAdapter {
    /**
     *Marker点击的时候显示的自定义窗口
     *
     *
     *如果想自定义marker的出现效果，就在该方法中进行设置
     *
     *
     *如果return *null*，则采用默认的方式
     *
     * @param marker 点击的marker
     * @return view
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }


    /**
     * This view is inflated once when the adapter is built and reused for every marker, so each
     * call must rewrite every field it shows.
     */
    private var view: View = View.inflate(context, R.layout.item_infowindow, null)

    /**
     * Marker点击的自定义窗口的内容
     *
     *
     *如果想自定义修改marker自定义窗口可以见面的内容，就在该方法中进行设置
     *
     *
     *如果自定义窗口已经在getInfoWindow()方法中设置过了就返回*null*
     *
     * @param marker 点击的marker
     */
    override fun getInfoContents(marker: Marker?): View? {
        if (marker != null) {
            // Returning null for an untitled marker lets the map fall back to its default
            // contents.
            if (marker.title.isNullOrEmpty())
                return null
            // Blank until the phone's own position is known.
            val distance = MapTool.position?.run {
                MapTool.getDistanceFormat(lat, lng, marker.position.latitude, marker.position.longitude)
            } ?: ""
            myLog("distance===" + marker.title)
            // A title such as "Rex+1.2km" splits into the name "Rex" and the total track distance
            // "1.2km". Only the first two pieces are read, so any text after a second "+" is
            // dropped.
            if (marker.title.contains("+")) {
                val moreStr = marker.title.split("+")
                view.findViewById<TextView>(R.id.tv_name).text = moreStr[0]
                view.findViewById<TextView>(R.id.tv_distance_sum).text =
                    context.getString(R.string.totaltrackdistance) + ": " +
                            moreStr[1]
                view.findViewById<TextView>(R.id.tv_distance_sum).visibility =
                    View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tv_name).text = marker.title
                view.findViewById<TextView>(R.id.tv_distance_sum).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.tv_distance).text = distance
            view.findViewById<TextView>(R.id.tv_longitude).text = context.getString(R.string.longitude) + ": " +marker.position.longitude
            view.findViewById<TextView>(R.id.tv_latitude).text = context.getString(R.string.latitude) + ": " +marker.position.latitude
        }
        // For a null marker, the view comes back unchanged, still showing the last marker's
        // values.
        return view
    }
}
