/*
 * Shows a map through a MapTool from MapToolFactory and draws four kinds of overlay on it: saved
 * marker tags and fences read from ObjectBox, live dog markers pushed by BleHelper, and per-day
 * dog trails chosen in a calendar dialog. create registers for EventBus and BLE callbacks and
 * initialises the map once location permission is granted. setListener wires the toolbar icons and
 * the map callbacks, and the lifecycle overrides forward to mapTool. Each overlay kind keeps what
 * it drew in its own list, so a hide method can remove those objects before a show method redraws
 * from the database. The isSelected flags of ivMark, ivFence and ivTrajectory record which
 * overlays are on.
 */
package com.brasalor.newdogneck.fragment

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.activity.AddFenceActivity
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.cons.Cons
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.entity.DogTrajectory_
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.entity.dogmoving
import com.brasalor.newdogneck.entity.dogscolors
import com.brasalor.newdogneck.entity.dogspoints
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.entity.dogsitting
import com.brasalor.newdogneck.entity.endpoints
import com.brasalor.newdogneck.entity.enentbus.ClearCache
import com.brasalor.newdogneck.entity.enentbus.Move2MapFragment
import com.brasalor.newdogneck.entity.enentbus.Move2MapFragment2
import com.brasalor.newdogneck.entity.enentbus.Move2Position
import com.brasalor.newdogneck.entity.enentbus.PositionChange
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.maptools.MapToolFactory
import com.brasalor.newdogneck.maptools.model.MyMarker
import com.brasalor.newdogneck.maptools.model.MyPolygon
import com.brasalor.newdogneck.maptools.model.MyPolyline
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.utils.SensorHelper
import com.brasalor.newdogneck.utils.TimeUtils
import com.brasalor.newdogneck.view.CalendarDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_map.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements BleHelper.BleInfoCallback so that BleHelper delivers dog lists through onDogData and
 * single GPS fixes through onGpsData.
 */
class MapFragment : BaseFragment(), BleHelper.BleInfoCallback {

    /**
     * Latest fix reported by mapTool's onPositionChangeListener, and the start point of the
     * navigate link; it stays null until the first fix arrives.
     */
    var currentPosition: Position?=null

    private var isLocationClick = false
    /**
     * Becomes true when the user drags the map. While it is true, position updates neither
     * recentre the camera nor change the location icon.
     */
    var isMove = false
    /**
     * When true and the map has not been dragged, each position update redraws userPositionMarker
     * and shows the compass image on iv_location.
     */
    var isTilt = false
    /**
     * Custom marker for the user, replaced on every tilted position update and removed when a
     * gesture starts; its empty title makes marker clicks ignore it.
     */
    var userPositionMarker: MyMarker? = null

    /**
     * Assigned in create; setListener and every lifecycle override use it, so create must run
     * before them or access throws UninitializedPropertyAccessException.
     */
    lateinit var mapTool: MapTool

    /**
     * Built on the first onResume and reused afterwards; it listens only between onResume and
     * onPause.
     */
    private var sensorHelper: SensorHelper? = null


    /**
     * Built on the first press of the trajectory icon and kept, so later presses reopen the same
     * dialog.
     */
    private var calendarDialog: CalendarDialog? = null

    override fun setLayout(): Int = R.layout.fragment_map

    /**
     * Registration happens first, so events and BLE data can arrive even before the map is ready.
     * Both registrations are undone in onDestroyView.
     */
    override fun create(savedInstanceState: Bundle?) {
        //注册订阅
        EventBus.getDefault().register(this)
        BleHelper.addBleInfoCallbacks(this)

        //获取地图
        mapTool = MapToolFactory.getMapTool(activity as AppCompatActivity, R.id.mapView)
        // 1.获取权限
        RxPermissions(requireActivity()).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe {
                // RxPermissions emits true only when every requested permission is granted; on
                // denial initMap is never called.
                if (it) {
                    //2.初始化地图
                    mapTool.initMap()
                }
            }
    }

    /**
     * Each overlay icon either toggles its overlay or, when the database holds nothing to show,
     * sends the user to create content instead.
     */
    override fun setListener() {
        ivMark.setOnClickListener {
            // With no saved markers there is nothing to toggle, so a hint dialog appears and the
            // icon stays unselected.
            if (!markerIsEmpty()) {
                ivMark.isSelected = ivMark.isSelected.not()
                showOrHideMarkerOrSetMarker()
            } else {
                showSetMarkerHintDialog()
            }
        }
        ivTrajectory.setOnClickListener {
            showOrHideTrajectory()
        }
        ivFence.setOnClickListener {
            // With no stored fence, AddFenceActivity opens directly instead of the icon toggling.
            if (!fenceIsEmpty()) {
                ivFence.isSelected = ivFence.isSelected.not()
                showOrHideFenceOrAddFence()
            } else {
                startActivity(AddFenceActivity::class.java)
            }
        }
        ivMapType.setOnClickListener {
            setMapType()
        }
        // tv_set_fence and tv_set_up_tags sit in the cl_set_marker_tag overlay, which fades out
        // before either action continues.
        tv_set_fence.setOnClickListener {
            hideSetMarkerTag()
            startActivity(AddFenceActivity::class.java)
        }
        tv_set_up_tags.setOnClickListener {
            hideSetMarkerTag()
            // The overlay's tag must already hold the tapped Position; the cast throws if the tag
            // is unset or of another type.
            showSetMarkerTagOptionDialog(tv_set_up_tags.tag as Position)
        }
        // Returning true consumes every touch, so the map underneath gets none while the overlay
        // is up; a tap only dismisses it.
        cl_set_marker_tag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hideSetMarkerTag()
            }
            return@setOnTouchListener true
        }
        iv_compass.setOnClickListener(CompassClickListener(this))
        iv_navigate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Navigate
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // Google Maps directions link from the latest fix (saddr) to the currently
                // selected marker (daddr).
                intent.data =
                    Uri.parse("https://maps.google.com/maps?saddr=${currentPosition?.lat},${currentPosition?.lng}&daddr=${currentMarker?.gMarker?.position?.latitude},${currentMarker?.gMarker?.position?.longitude}")
                startActivity(Intent.createChooser(intent, "navigate"))
            }
        })
        iv_share.setOnClickListener {
            // Runs only while a marker is selected; the link centres on that marker at zoom 12.25.
            currentMarker?.gMarker?.position?.let { ll ->
                val shareURL = "https://maps.google.com/maps?q=${ll.latitude},${ll.longitude}&z=12.25"
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareURL)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, "Share to"))
            }

        }
        iv_location.setOnClickListener(LocationClickListener(this))
        // Markers with an empty title, such as userPositionMarker, are ignored; any other marker
        // shows the bottom navigate and share group and becomes the target of those buttons.
        mapTool.onMarkerClickListener = object : MapTool.OnMarkerClickListener {
            override fun onMarkerClick(marker: MyMarker) {
                if (marker.gMarker?.title == "") return
                group_bottom_view.visibility = View.VISIBLE
                currentMarker = marker
            }
        }
        // Closing the info window hides the bottom group and clears the target, so navigate and
        // share lose their destination.
        mapTool.onInfoWindowCloseListener = object : MapTool.OnInfoWindowCloseListener {
            override fun onInfoWindowClose(marker: MyMarker) {
                group_bottom_view.visibility = View.GONE
                currentMarker = null
            }
        }
        // Three outcomes per fix. If the map is not dragged and is tilted, the user marker is
        // redrawn, the camera follows and the compass image is set. If it is not dragged and not
        // tilted, the camera follows and the my-place image is set. If it is dragged, only
        // currentPosition changes. PositionChange is posted in every case.
        mapTool.onPositionChangeListener = object : MapTool.OnPositionChangeListener {
            override fun onPosition(position: Position) {
                currentPosition = position
                myLog("MyPosition===${position}:::::isMove=${isMove}")
                if (!isMove && isTilt) {
                    // The synthetic view can be null once the view is gone, because this callback
                    // can outlive it. A disabled iv_location stops the camera from following.
                    if (iv_location != null && iv_location.isEnabled) {
                        userPositionMarker?.remove()
                        userPositionMarker = mapTool.addMarker(position, R.mipmap.user_position, "")
                        mapTool.moveCamera(position, null)
                    }
                }

                if (!isMove && iv_location != null && iv_location.isEnabled) {
                    mapTool.moveCamera(position, null)
                }
                // The isResumed check keeps image changes off a paused fragment; it does not
                // affect camera movement.
                if (!isMove && isTilt && isResumed && iv_location != null) {
                    iv_location.setImageResource(R.mipmap.map_compass)
                } else if (!isMove && isResumed && iv_location != null) {
                    iv_location.setImageResource(R.mipmap.map_my_place_btn)
                }
                EventBus.getDefault().post(PositionChange())

            }
        }

        mapTool.onCameraMoveStartedListener = object : MapTool.OnCameraMoveStartedListener {
            override fun onCameraMoveStarted(reason: Int) {
                //reason 1 用户手势动作
                if (reason == MapTool.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMove = true
                    userPositionMarker?.remove()
                    val map = mapTool.map
                    if (map is GoogleMap) {
                        // With the custom marker removed, the built-in my-location layer keeps the
                        // user's position visible.
                        map.isMyLocationEnabled = true
                    }
                    iv_location.setImageResource(R.mipmap.map_no_my_place_btn)
                }
            }

        }

        // Long presses on the map are handled by MapLongClickListener, which receives this
        // fragment.
        mapTool.onMapLongClickListener = MapLongClickListener(this)
        mapTool.onCameraMoveListener = object : MapTool.OnCameraMoveListener {
            override fun onCameraMove() {
                val map = mapTool.map
                if (map is GoogleMap) {
                    // The icon turns opposite to the camera bearing, so at a bearing of 90 it
                    // rotates by -90 and keeps pointing north.
                    iv_compass.rotation = -map.cameraPosition.bearing
                }
            }
        }
    }

    /**
     * A selected icon means satellite imagery; an unselected one means the normal map.
     */
    private fun setMapType() {
        ivMapType.isSelected = ivMapType.isSelected.not()
        if (ivMapType.isSelected) {
            mapTool.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
        } else {
            mapTool.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        }
    }

    var isBearingFinished = true


    override fun onStart() {
        super.onStart()
        mapTool.onStart()
    }

    /**
     * initUi runs on every resume, so overlays match the database after returning from
     * AddFenceActivity. A new SensorAngleListener is registered each time.
     */
    override fun onResume() {
        super.onResume()
        mapTool.onResume()
        initUi()
        if (sensorHelper == null) {
            sensorHelper = SensorHelper(requireActivity())
        }
        sensorHelper?.register(SensorAngleListener(this))
    }

    override fun onPause() {
        super.onPause()
        mapTool.onPause()
        sensorHelper?.unregister()
    }

    override fun onStop() {
        super.onStop()
        mapTool.onStop()
    }

    /**
     * Set by marker clicks and cleared when the info window closes; navigate and share read it.
     */
    private var currentMarker: MyMarker? = null
    /**
     * Only overlays that are switched on are touched. When their table has become empty they are
     * hidden and the icon is deselected; otherwise they are redrawn from the database.
     */
    private fun initUi() {
        if (ivMark.isSelected) {
            if (markerIsEmpty()) {
                hideMarkerTag()
                ivMark.isSelected = false
            } else {
                showMarkerTag()
            }
        }
        if (ivFence.isSelected) {
            if (fenceIsEmpty()) {
                hideFence()
                ivFence.isSelected = false
            } else {
                showFence()
            }
        }
    }

    /**
     * Undoes the EventBus and BleHelper registrations made in create.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        //取消订阅
        EventBus.getDefault().unregister(this)
        BleHelper.removeBleInfoCallback(this)
    }

    /**
     * Count query only; no entities are loaded.
     */
    private fun fenceIsEmpty(): Boolean {
        return ObjectBox.getEntityCount(FenceEntity::class.java) == 0L
    }

    private fun markerIsEmpty(): Boolean {
        return ObjectBox.getEntityCount(MarkerEntity::class.java) == 0L

    }

    /**
     * Builds a dialog with a label field and icon choices for the tapped position. With an empty
     * label, the field's hint is shown as a toast and nothing is stored.
     */
    private fun showSetMarkerTagOptionDialog(position: Position) {
        val dialogView = View.inflate(activity!!, R.layout.dialog_set_marker_tag, null)
        AlertDialog.Builder(activity!!)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { di, i ->
                if (dialogView.findViewById<EditText>(R.id.et_set_marker_tag).text.isNullOrEmpty()) {
                    showToast(dialogView.findViewById<EditText>(R.id.et_set_marker_tag).hint.toString())
                    return@setPositiveButton
                }
                // Home is the default, so the empty home branch and the case where no button is
                // checked both keep it.
                var markIcon = R.mipmap.map_home
                if (dialogView.findViewById<RadioButton>(R.id.rb_home_set_marker_tag).isChecked) {

                } else if (dialogView.findViewById<RadioButton>(R.id.rb_car_set_marker_tag).isChecked) {
                    markIcon = R.mipmap.map_car
                } else if (dialogView.findViewById<RadioButton>(R.id.rb_restaurant_set_marker_tag).isChecked) {
                    markIcon = R.mipmap.map_restaurant
                } else if (dialogView.findViewById<RadioButton>(R.id.rb_order_set_marker_tag).isChecked) {
                    markIcon = R.mipmap.map_othertag
                }
                addMarkerTag2Db(
                    position,
                    dialogView.findViewById<EditText>(R.id.et_set_marker_tag).text.toString(),
                    markIcon
                )

            }
            .show()

    }


    /**
     * Stores the tag, then redraws all markers. initUi redraws them again and also refreshes
     * fences if ivFence is selected.
     */
    private fun addMarkerTag2Db(position: Position, tag: String, icon: Int) {
        val markerEntity = MarkerEntity(position.lat, position.lng, icon, tag)
        ObjectBox.putEntity(MarkerEntity::class.java, markerEntity)
        showMarkerTag()
        ivMark.isSelected = true
        initUi()
    }

    @Subscribe
    fun move2MapFragment2(move2MapFragment2: Move2MapFragment2) {
        mapTool.onResume()
    }

    @Subscribe
    fun move2Position(move2Position: Move2Position) {
        // The camera moves first. The chosen overlay is then switched on whatever its earlier
        // state.
        mapTool.moveCamera(move2Position.position)
        // TYPE_MARKER shows saved markers; every other type shows fences.
        if (move2Position.type == Move2Position.TYPE_MARKER) {
            ivMark.isSelected = true
            showMarkerTag()
        } else {
            ivFence.isSelected = true
            showFence()
        }
    }

    /**
     * Owns every tag marker currently drawn; showMarkerTag empties it first, so repeated calls do
     * not stack duplicates.
     */
    private var tagMarkers = ArrayList<MyMarker>()
    private fun showMarkerTag() {
        hideMarkerTag()
        // Each stored MarkerEntity becomes a marker with its saved icon and label; markers that
        // mapTool fails to create are skipped.
        ObjectBox.getEntity(MarkerEntity::class.java) {
            it.forEach { marker ->
                val mapMarker = mapTool.addMarker(Position(marker.lat, marker.lng), marker.icon, marker.tag)
                mapMarker?.let { it1 -> tagMarkers.add(it1) }
            }
        }
    }

    private fun hideMarkerTag() {
        tagMarkers.forEach { marker ->
            marker.remove()
        }
        tagMarkers.clear()
    }

    /**
     * Fades the long-press overlay in over 200 ms. It becomes visible at the start, so the fade
     * can be seen.
     */
    fun showSetMarkerTag() {
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.addUpdateListener {
            cl_set_marker_tag.alpha = it.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                cl_set_marker_tag.visibility = View.VISIBLE

            }

        })
        animator.duration = 200
        animator.start()

    }

    /**
     * Fades the overlay out over 200 ms and sets it GONE only at the end; until then it still
     * takes touches.
     */
    private fun hideSetMarkerTag() {

        val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
        animator.addUpdateListener {
            cl_set_marker_tag.alpha = it.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                cl_set_marker_tag.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animator.duration = 200
        animator.start()
    }


    /**
     * The entity list passed to the callback is not used; the icon's current state alone decides
     * between show and hide.
     */
    private fun showOrHideMarkerOrSetMarker() {
        ObjectBox.getEntity(MarkerEntity::class.java) {
            if (ivMark.isSelected) {
                showMarkerTag()
            } else {
                hideMarkerTag()
            }
        }
    }


    private fun showSetMarkerHintDialog() {
        AlertDialog.Builder(activity!!)
            .setTitle(getString(R.string.set_marker_hint_title))
            .setMessage(getString(R.string.set_marker_hint_msg))
            .setPositiveButton(R.string.confirm, null)
            .show()
    }


    /**
     * Same pattern as the marker toggle: the fence icon's state decides, and the loaded fences are
     * ignored here.
     */
    private fun showOrHideFenceOrAddFence() {
        ObjectBox.getEntity(FenceEntity::class.java) {
            if (ivFence.isSelected) {
                showFence()
            } else {
                hideFence()
            }
        }
    }

    /**
     * Removes every fence vertex marker and polygon from the map, then forgets them.
     */
    private fun hideFence() {
        fenceMarkers.forEach {
            it.remove()
        }
        fencePolygons.forEach {
            it.remove()
        }
        fenceMarkers.clear()
        fencePolygons.clear()
    }

    private var fenceMarkers = ArrayList<MyMarker>()
    private var fencePolygons = ArrayList<MyPolygon>()
    /**
     * For each stored fence, draws one marker per vertex plus a polygon with a fenceColor fill and
     * a 2 px blue outline, keeping both so hideFence can remove them.
     */
    private fun showFence() {
        hideFence()
        ObjectBox.getEntity(FenceEntity::class.java) {
            it.forEach { fenceEntity ->
                val markers = mapTool.addMarkers(fenceEntity.positions, R.mipmap.map_fence)
                markers?.let { it1 -> fenceMarkers.addAll(it1) }
                val polygon = mapTool.addPolygon(
                    fenceEntity.positions,
                    ContextCompat.getColor(activity!!, R.color.fenceColor),
                    Color.BLUE,
                    2f
                )
                polygon?.let { it1 -> fencePolygons.add(it1) }
            }
        }

    }


    /**
     * Trail lines drawn from the calendar or from showDogTrajectory.
     */
    private var trajectoryPolylines = ArrayList<MyPolyline>()
    /**
     * Holds both the start and the end markers of drawn trails.
     */
    private var trajectoryStartMarkers = ArrayList<MyMarker>()


    /**
     * 要显示的轨迹
     */
    private fun showOrHideTrajectory() {
        // Unselected opens the calendar to pick a day; selected hides every trail.
        if (!ivTrajectory.isSelected) {
            if (calendarDialog == null) {
                calendarDialog =
                    CalendarDialog(
                        requireContext()
                    )
            }
            calendarDialog?.show()
            // A new listener replaces the previous one each time the dialog opens.
            calendarDialog?.setOnDateSelectedListener(object :
                CalendarDialog.OnDateSelectedListener {
                override fun onDateSelected(date: Date) {
                    trajectoryPolylines.forEach {
                        it.remove()
                    }
                    trajectoryPolylines.clear()
                    // The pattern has no zero padding, matching the keys built from Calendar
                    // fields below, so a one-digit month or day is written with one digit on both
                    // sides.
                    val dateStr = TimeUtils.date2String(date, "yyyy-M-d")
                    val currentDateStr =
                        TimeUtils.date2String(Date(), "yyyy-M-d")

                    // Per-device point lists for that day, keyed by imei; a day without data
                    // yields null and nothing is drawn.
                    val hashMap = trailMap[dateStr]
                    // Counts the devices drawn; it picks colours for devices that are missing from
                    // dogsColorMap.
                    var i = 0
                    hashMap?.entries?.forEach {
                        val positions = ArrayList<Position>()
                        it.value.forEach { dogTrajectory ->
                            positions.add(Position(dogTrajectory.lat, dogTrajectory.lng))
                        }
                        // Sums the distances between consecutive points; the first point only
                        // seeds position.
                        var allDistance = 0.0
                        var position: Position? = null
                        positions.forEach { dogPostion ->
                            position?.let {
                                allDistance += MapTool.getDistance(
                                    it.lat,
                                    it.lng,
                                    dogPostion.lat,
                                    dogPostion.lng
                                )
                            }
                            position = dogPostion
                        }
                        val distance = if (allDistance < 1000) {
                            "${allDistance.toInt()}m"
                        } else {
                            val bigDecimalMeter = BigDecimal(allDistance.toString())
                            val multiplier = BigDecimal(1000)
                            val bigDecimalKm =
                                bigDecimalMeter.divide(multiplier, 2, BigDecimal.ROUND_HALF_UP)
                            "${bigDecimalKm.toDouble()}km"
                        }
                        // Takes the name of the dog whose imei matches; a dog with a null name is
                        // skipped and leaves markerTag unchanged.
                        var markerTag = ""
                        dogs.forEach { dog ->
                            if (it.key == dog.imei) {
                                markerTag = dog.name
                                        ?: return@forEach
                            }
                        }
                        // first() cannot fail, since every device list is created holding one
                        // point. The icon and colour index come from the dog's position in the
                        // last BLE list, so trails match the live markers.
                        val mapMarker =
                            mapTool.addMarker(
                                positions.first(),
                                if (dogsColorMap.containsKey(it.key)) dogspoints[dogsColorMap[it.key] ?: i] else dogspoints[i],
                                markerTag,
                                distance
                            )
                        mapMarker?.let {
                            trajectoryStartMarkers.add(it)
                        }
                        val polyline = mapTool.addPolyline(
                            positions,
                            Color.parseColor(if (dogsColorMap.containsKey(it.key)) dogscolors[dogsColorMap[it.key] ?: i] else dogscolors[i]),
                            10f
                        )
                        // End markers are added only for past days, because today's trail keeps
                        // growing through onGpsData.
                        if (dateStr != currentDateStr) {
                            var latLngs = polyline?.gPolyline?.points
                            latLngs?.let { latLngList ->
                                val endLatLng = latLngList[latLngList.size - 1]
                                var markerTag = ""
                                dogs.forEach { dog ->
                                    if (it.key == dog.imei) {
                                        markerTag = dog.name
                                                ?: return@forEach
                                    }
                                }
                                val mapMarker =
                                    mapTool.addMarker(
                                        Position(endLatLng.latitude, endLatLng.longitude),
                                        if (dogsColorMap.containsKey(it.key)) endpoints[dogsColorMap[it.key] ?: i] else endpoints[i],
                                        markerTag,
                                        distance
                                    )
                                mapMarker?.let {
                                    trajectoryStartMarkers.add(it)
                                }
                            }
                        }
                        // Recorded per imei so that onGpsData can append new fixes to this line.
                        polyline?.let { polyline ->
                            showTrailMap[it.key] = polyline
                            trajectoryPolylines.add(polyline)
                        }
                        // Set inside the loop, so a date with no data leaves the icon unselected
                        // and hideDogTrajectory is not reached by the next press.
                        ivTrajectory.isSelected = true
                        i++
                    }
                }

            })
            // Sizes the dialog window to its content.
            val window = calendarDialog?.window
            val attributes = window?.attributes
            attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
            attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            calendarDialog?.window?.attributes = attributes
            // Loads every stored DogTrajectory once and groups it by date, then by imei, in query
            // order. hideDogTrajectory clears trailMap, so the next open reloads it.
            // Calendar.MONTH starts at 0, hence the +1.
            if (trailMap.isEmpty()) {
                val allData =
                    ObjectBox.boxStore.boxFor(DogTrajectory::class.java).query().build().find()
                allData.forEach {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = it.time
                    val dateString = "${calendar.get(Calendar.YEAR)}-${
                        calendar.get(
                            Calendar.MONTH
                        ) + 1
                    }-${calendar.get(Calendar.DATE)}"
                    val deviceId = it.imei
                    trailMap.let { trailMap ->
                        if (!trailMap.containsKey(dateString)) {
                            val dogTrajectoryMap = HashMap<String, ArrayList<DogTrajectory>>()
                            trailMap[dateString] = dogTrajectoryMap
                            dogTrajectoryMap[deviceId] = arrayListOf(it)

                        } else {
                            trailMap[dateString]?.let { hashMap ->
                                if (hashMap.containsKey(deviceId)) {
                                    hashMap[deviceId]?.add(it)
                                } else {
                                    val list = ArrayList<DogTrajectory>()
                                    list.add(it)
                                    hashMap[deviceId] = list
                                }
                            }
                        }
                    }
                }
            }
            // The dates that hold data, passed so the calendar can mark them.
            val schemeDates = ArrayList<String>()
            trailMap.forEach {
                schemeDates.add(it.key)
            }
            calendarDialog?.setSchemeDateList(schemeDates)
        } else {
            hideDogTrajectory()
        }

    }

    /**
     * startTime rounds the current time down to a multiple of Cons.millisecondsOfDay, then steps
     * back day such spans; both bounds of the query are exclusive.
     */
    private fun showDogTrajectory(day: Int, imei: String) {
        val currentTime = System.currentTimeMillis()
        val startTime =
            currentTime - currentTime % Cons.millisecondsOfDay - Cons.millisecondsOfDay * day
        val endTime = System.currentTimeMillis()
        val findData = ObjectBox.boxStore.boxFor(DogTrajectory::class.java)
            .query()
            .equal(DogTrajectory_.imei, imei, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
            .greater(DogTrajectory_.time, startTime)
            .less(DogTrajectory_.time, endTime)
            .build()
            .find()
        if (findData.isNotEmpty()) {
            // The icon toggles only when rows were found; with none, nothing changes.
            ivTrajectory.isSelected = !ivTrajectory.isSelected
        } else {
            return
        }
        addTrajectory2Map(findData)

    }

    /**
     * Draws one blue 5 px line and moves the camera to its last point, but only when there are
     * more than two points.
     */
    private fun addTrajectory2Map(dogTrajectorys: List<DogTrajectory>) {
        val positions = ArrayList<Position>()
        dogTrajectorys.forEach {
            positions.add(Position(it.lat, it.lng))
        }
        if (positions.size > 2) {
            mapTool.moveCamera(positions.get(positions.size - 1))
            val polyline = mapTool.addPolyline(positions, Color.BLUE, 5f)
            polyline?.let {
                trajectoryPolylines.add(it)
            }
        }
    }

    /**
     * Toggles the icon rather than clearing it, removes trail lines and markers, and empties
     * trailMap so the next calendar open rebuilds it from the database.
     */
    private fun hideDogTrajectory() {
        ivTrajectory.isSelected = !ivTrajectory.isSelected
        trajectoryPolylines.forEach {
            it.remove()
        }
        trailMap.clear()
        showTrailMap.forEach {
            it.value.gPolyline?.remove()
        }
        trajectoryStartMarkers.forEach {
            it.remove()
        }
    }

    /**
     * Live dog markers; removeDogMarker empties the list before each redraw.
     */
    private var dogMarkers = ArrayList<MyMarker>()

    /**
     * dogsColorMap records every dog's list index, even a dog without a fix, so trail colours stay
     * in step. The icon arrays are indexed by list position and must be at least as long as dogs.
     */
    private fun addDogMarker() {
        removeDogMarker()
        for (index in dogs.indices) {
            val dog = dogs[index]
            // A null imei is keyed as "dog".
            val imei = dog.imei ?: "dog"
            dogsColorMap[imei] = index
            // A fix of exactly 0,0 is treated as no fix yet.
            if (abs(dog.lat) == 0.0 && abs(dog.lng) == 0.0) {
                continue
            }
            // Online dogs use status 0 for sitting, 1 for standing and 2 for moving, and any other
            // value falls back to sitting; offline dogs always use the standing icon.
            val icon = if (dog.isOnline) {
                when (dog.status) {
                    0 -> {
                        dogsitting[index]
                    }
                    1 -> {
                        dogstanding[index]
                    }
                    2 -> {
                        dogmoving[index]
                    }
                    else -> {
                        dogsitting[index]
                    }
                }
            } else {
                dogstanding[index]
            }
            // Also skips a fix where only one coordinate is zero.
            if (dog.lat == 0.0 || dog.lng == 0.0) {
                continue
            }
            val mapMarker = mapTool.addMarker(
                Position(dog.lat, dog.lng),
                icon,
                dog.name ?: "NULL"
            )
            mapMarker?.let {
                dogMarkers.add(it)
            }
        }
    }

    private fun removeDogMarker() {
        dogMarkers.forEach {
            it.remove()
        }
        dogMarkers.clear()
    }

    private var dog2MyPolylines = ArrayList<MyPolyline>()
    /**
     * Draws a green line from the shared MapTool.position to each dog; with no known position
     * nothing is drawn, though the old lines are still removed.
     */
    private fun addDog2MyPolylines() {
        removeDog2MyPolylines()
        dogs.forEach { dog ->
            val currentPosition = MapTool.position
            currentPosition?.let {
                val positions = ArrayList<Position>()
                positions.add(currentPosition)
                positions.add(Position(dog.lat, dog.lng))
                val polyline = mapTool.addPolyline(positions, Color.GREEN, 10f)
                polyline?.let {
                    dog2MyPolylines.add(it)
                }
            }

        }


    }


    private fun removeDog2MyPolylines() {
        dog2MyPolylines.forEach {
            it.remove()
        }
        dog2MyPolylines.clear()
    }


    /**
     * Replaced wholesale by each onDogData call and read by the trail and marker code.
     */
    private var dogs = ArrayList<Dog>()

    override fun onDogData(dogs: ArrayList<Dog>) {
        super.onDogData(dogs)
        // Copied into this list and redrawn on the UI thread, where the list is drawn, because the
        // callback may arrive on another thread.
        activity!!.runOnUiThread {
            this.dogs.clear()
            this.dogs.addAll(dogs)
            addDogMarker()
        }
    }

    /**
     * Maps imei to the trail line drawn for it, for live appends.
     */
    private var showTrailMap = HashMap<String, MyPolyline>()
    /**
     * Maps a date string to imei to points for that day.
     */
    private var trailMap = HashMap<String, HashMap<String, ArrayList<DogTrajectory>>>()
    /**
     * Ignored unless trails are shown. A new fix for a device that has a drawn trail is appended
     * by copying the points and reassigning them, which makes the line redraw. trailMap is not
     * updated.
     */
    override fun onGpsData(dogTrajectory: DogTrajectory) {
        super.onGpsData(dogTrajectory)
        if (!ivTrajectory.isSelected) {
            return
        }
        showTrailMap[dogTrajectory.imei]?.gPolyline?.let {
            val arrayList = arrayListOf<LatLng>()
            arrayList.addAll(it.points)
            arrayList.add(LatLng(dogTrajectory.lat, dogTrajectory.lng))
            it.points = arrayList
        }


    }

    /**
     * Maps imei to that dog's index in the last list, so markers and trails use the same colour.
     */
    private var dogsColorMap = HashMap<String, Int>()

    /**
     * A Move2MapFragment event only shows the marker hint dialog.
     */
    @Subscribe
    fun move2MapFragment(move2MapFragment: Move2MapFragment) {
        showSetMarkerHintDialog()
    }

    /**
     * Removes every overlay. The icons are then forced off, because hideDogTrajectory toggles
     * ivTrajectory instead of clearing it.
     */
    @Subscribe
    fun clearCache(clearCache: ClearCache) {
        hideFence()
        hideMarkerTag()
        hideDogTrajectory()
        removeDogMarker()
        ivMark.isSelected = false
        ivFence.isSelected = false
        ivTrajectory.isSelected = false
    }

    /**
     * Incorrect-password callbacks are ignored on this screen.
     */
    override fun onPasswordIncorrect() {}

}
