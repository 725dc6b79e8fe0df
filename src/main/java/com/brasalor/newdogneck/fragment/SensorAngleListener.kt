/*
 * Turns sensor angle readings into map bearing changes, but only while the map is tilted and not
 * moved. isBearingFinished keeps at most one bearing animation in progress at a time.
 */
package com.brasalor.newdogneck.fragment

import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.utils.SensorHelper

class SensorAngleListener(private val mFragment: MapFragment) : SensorHelper.OnSensorListener {
    override fun onAngle(angle: Float) {
        if (mFragment.isTilt) {
            // Readings that arrive while an animation is running are dropped, not queued, so the
            // map follows the latest angle once it is free.
            if (mFragment.isBearingFinished && !mFragment.isMove) {
                mFragment.isBearingFinished = false
                mFragment.mapTool.bearing(angle, object : MapTool.CancelableCallback {
                    override fun onFinish() {
                        // The flag is reset on both finish and cancel, so an interrupted rotation
                        // does not block all later sensor updates.
                        mFragment.isBearingFinished = true
                    }

                    override fun onCancel() {
                        mFragment.isBearingFinished = true
                    }
                })
            }
        }
    }
}
