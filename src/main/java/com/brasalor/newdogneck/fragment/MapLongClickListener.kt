/*
 * On a long press, the pressed Position is stored on the tv_set_up_tags view's tag, the camera
 * moves there, and once the camera goes idle the fragment's showSetMarkerTag runs a single time.
 */
package com.brasalor.newdogneck.fragment

import android.widget.TextView
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.maptools.MapTool

class MapLongClickListener(private val mFragment: MapFragment) : MapTool.OnMapLongClickListener {
    override fun onLongClick(position: Position) {
        val tvSetUpTags = mFragment.requireView().findViewById<TextView>(R.id.tv_set_up_tags)
        // The Position is kept in the view's tag so that it travels with that view.
        tvSetUpTags.tag = position
        mFragment.mapTool.moveCamera(position)
        mFragment.mapTool.onCameraMoveIdleListener = object : MapTool.OnCameraMoveIdleListener {
            override fun onCameraIdle() {
                mFragment.showSetMarkerTag()
                // The listener clears itself after the first idle, so later camera stops do not
                // call showSetMarkerTag again.
                mFragment.mapTool.onCameraMoveIdleListener = null
            }
        }
    }
}
