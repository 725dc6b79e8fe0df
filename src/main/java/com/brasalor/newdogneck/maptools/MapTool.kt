/*
 * Defines a map interface that the rest of the app can use without knowing which map SDK is
 * underneath. Subclasses implement the abstract drawing, camera and map-type operations and return
 * small wrapper objects such as MyMarker. The companion adds bearing and distance helpers, plus
 * one `position` slot shared by every instance. Callers hook the tool to an activity with
 * addLifeObserver, and onStateChanged then passes each lifecycle event to the matching open hook.
 * The listener properties are plain nullable slots that callers assign.
 */
package com.brasalor.newdogneck.maptools

import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.maptools.model.MyCap
import com.brasalor.newdogneck.maptools.model.MyCircle
import com.brasalor.newdogneck.maptools.model.MyMarker
import com.brasalor.newdogneck.maptools.model.MyPolygon
import com.brasalor.newdogneck.maptools.model.MyPolyline
import java.math.BigDecimal
import kotlin.math.cos
import kotlin.math.sin

abstract class MapTool : LifecycleEventObserver{
    companion object{
        /**
         * Values meant for setMapType.
         */
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2

        /**
         * Float zoom level, the same type as the zoom parameter of the moveCamera overloads.
         */
        const val DEF_ZOOM = 16F

        const val LOCATION_GAP = 2000L

        /**
         * One mutable value shared by all MapTool instances, since it lives in the companion. It
         * is null until some code assigns it, and nothing here synchronizes access to it.
         */
        var position : Position? = null
        //角度
        fun getAngle(lat1:Double,lng1:Double,lat2:Double, lng2:Double): Double {
            //将角度转换为弧度
            val radiansLatA = Math.PI * lat1 / 180.0 // A纬弧度
            // These radian values feed the forward-azimuth formula atan2(sin Δλ·cos φ2, cos φ1·sin
            // φ2 − sin φ1·cos φ2·cos Δλ), which gives the initial bearing on a sphere from point 1
            // to point 2.
            val radiansLatB = Math.PI * lat2 / 180.0 // B纬弧度
            val radiansLngA = Math.PI * lng1 / 180.0 // A经弧度
            val radiansLngB = Math.PI * lng2 / 180.0 // B经弧度

            // 公式中“radiansLngB - radiansLngA”表示经度差值
            val degree = Math.atan2(
                cos(radiansLatB) * sin(radiansLngB - radiansLngA),
                cos(radiansLatA) * sin(radiansLatB) - sin(radiansLatA)
                        * cos(radiansLatB) * cos(radiansLngB - radiansLngA)
            ) * 180 / Math.PI
            // atan2 returns values in (−180, 180], so negative results are shifted by 360 to give
            // [0, 360) clockwise from north; for example, a point due west on the equator gives
            // −90, which is returned as 270.
            return if(degree>=0) degree else 360+degree
        }

        fun getDistanceFormat(lat1:Double,lng1:Double,lat2:Double,lng2:Double):String{
            val arr = FloatArray(1)
            Location.distanceBetween(lat1,lng1,lat2,lng2,arr)
            val distance = arr[0]
            return if(distance<1000)
                "${distance.toInt()}m"
            else "${BigDecimal(distance.toString()).divide(BigDecimal("1000"),2,BigDecimal.ROUND_HALF_UP).toDouble()}km"
        }

        /**
         * Same measurement as getDistanceFormat, but returned as raw metres.
         */
        fun getDistance(lat1:Double,lng1:Double,lat2:Double,lng2:Double):Float{
            val arr = FloatArray(1)
            Location.distanceBetween(lat1,lng1,lat2,lng2,arr)
            return arr[0]
        }
    }
    /**
     * Each event has a single nullable slot. Assigning a new listener replaces the previous one,
     * and null means no one is registered.
     */
    var onMapLoadOkListener:OnMapLoadOkListener? = null
    var onMapClickListener:OnMapClickListener? = null
    var onMapLongClickListener:OnMapLongClickListener? = null
    var onCameraMoveIdleListener: OnCameraMoveIdleListener? = null
    var onPositionChangeListener: OnPositionChangeListener? = null
    var onMarkerClickListener: OnMarkerClickListener? = null
    var onInfoWindowCloseListener: OnInfoWindowCloseListener? = null
    var onCameraMoveStartedListener: OnCameraMoveStartedListener? = null
    var onCameraMoveListener: OnCameraMoveListener? = null
    abstract fun addCircle(position:Position, color:Int, r:Double):MyCircle?
    abstract fun moveCamera(position: Position,callback:CancelableCallback?)
    abstract fun moveCamera(position: Position)
    abstract fun moveCamera(position: Position,zoom:Float)
    abstract fun moveCamera(position: Position,zoom:Float,callback:CancelableCallback?)
    /**
     * Expects MAP_TYPE_NORMAL or MAP_TYPE_SATELLITE from the companion.
     */
    abstract fun setMapType(mapType:Int)
    abstract fun initMap()
    abstract fun clear()
    /**
     * Typed Any?, so callers must cast it to the concrete SDK map type before using it.
     */
    abstract val map:Any?
    abstract fun tiltLess(callback: CancelableCallback?)
    abstract fun tiltMore(callback: CancelableCallback?)
    abstract fun bearing(angle:Float,callback: CancelableCallback?)
    /**
     * The distance parameter is optional and defaults to an empty string.
     */
    abstract fun addMarker(position: Position, icon:Int,title:String,distance:String=""):MyMarker?
    abstract fun addMarkers(positions: MutableList<Position>, icon:Int):MutableList<MyMarker>?
    abstract fun addPolygon(positions: MutableList<Position>, fillColor:Int, strokeColor:Int, strokeWidth:Float):MyPolygon?
    abstract fun addPolyline(positions: MutableList<Position>, color:Int, width:Float):MyPolyline?
    abstract fun addPolyline(positions: MutableList<Position>, color: Int, width: Float,startCap: MyCap):MyPolyline?
    abstract fun scroll(scrollX:Float)
    /**
     * These lifecycle hooks do nothing by default, so subclasses override only the ones they need;
     * onStateChanged calls them.
     */
    open fun onCreate(){}
    open fun onStart(){}
    open fun onStop(){}
    open fun onResume(){}
    open fun onPause(){}
    open fun onDestroy(){}
    /**
     * Passes each lifecycle event to its hook one-to-one. ON_ANY is listed only so the when covers
     * every enum value, and it does nothing.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_CREATE ->onCreate()
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            Lifecycle.Event.ON_ANY->{}
        }
    }
    /**
     * If this is added after the activity has already moved past CREATED, the AndroidX lifecycle
     * registry replays the missed events, so onCreate and onStart still run.
     */
    fun addLifeObserver(activity: AppCompatActivity){
        activity.lifecycle.addObserver(this)
    }
    /**
     * Once this is removed, later events, including ON_DESTROY, no longer reach the hooks.
     */
    fun removeLifeObserver(activity: AppCompatActivity){
        activity.lifecycle.removeObserver(this)
    }
    interface OnMapLoadOkListener{
        fun onLoadOk()
    }
    interface OnMapClickListener{
        fun onClick(position: Position)
    }
    interface OnMapLongClickListener{
        fun onLongClick(position: Position)
    }
    interface OnCameraMoveIdleListener{
        fun onCameraIdle()
    }
    interface OnCameraMoveListener{
        fun onCameraMove()
    }

    interface OnPositionChangeListener{
        fun onPosition(position: Position)
    }
    interface OnMarkerClickListener{
        fun onMarkerClick(marker: MyMarker)
    }
    interface OnInfoWindowCloseListener{
        fun onInfoWindowClose(marker: MyMarker)
    }
    interface OnCameraMoveStartedListener{
        companion object{
            /**
             * Reason codes passed to onCameraMoveStarted.
             */
            const val REASON_GESTURE = 1
            const val REASON_API_ANIMATION = 2
            const val REASON_DEVELOPER_ANIMATION = 3
        }
        fun onCameraMoveStarted(reason:Int)
    }
    /**
     * Camera operations (moveCamera, tiltLess, tiltMore, bearing) accept this callback, and null
     * is allowed.
     */
    interface CancelableCallback{
        fun onFinish()
        fun onCancel()
    }
}
