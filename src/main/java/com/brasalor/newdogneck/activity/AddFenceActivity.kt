/*
 * Map screen where the user taps points to draw a polygon fence, then names it and saves it to
 * ObjectBox. Each tap adds a Position to fenceEntity.positions, clears the map and redraws all
 * markers plus the polygon. The undo button removes the last point, and the clean button drops all
 * of them. Once the map has loaded, old data is requested over Bluetooth and, if a uid extra was
 * passed, the stored fence is loaded for editing. Dog positions arrive through the BleHelper
 * callback and are drawn as markers whose icon depends on online state and posture.
 */
package com.brasalor.newdogneck.activity

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.cons.KeyIntent
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.FenceEntity_
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.entity.dogmoving
import com.brasalor.newdogneck.entity.dogsitting
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.maptools.MapToolFactory
import com.brasalor.newdogneck.maptools.model.MyMarker
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_add_fence.*
import kotlin.math.abs

class AddFenceActivity : BaseActivity(), BleHelper.BleInfoCallback {

    private lateinit var mapTool: MapTool
    /**
     * This holds the fence being built; it is swapped for the stored entity when editing, so
     * saving writes to that same object.
     */
    private var fenceEntity: FenceEntity = FenceEntity()
    /**
     * A value of -1 means the screen is creating a new fence rather than editing one.
     */
    private var uid: Long = -1

    private var dogs = ArrayList<Dog>()
    /**
     * These are the markers currently drawn for dogs, kept so they can be removed before each
     * redraw.
     */
    private val dogMarkers = ArrayList<MyMarker>()

    override fun setLayout(): Int = R.layout.activity_add_fence

    override fun onDogData(dogs: ArrayList<Dog>) {
        super.onDogData(dogs)
        // The list and the map markers are only changed on the UI thread, where they are drawn.
        runOnUiThread {
            this.dogs.clear()
            this.dogs.addAll(dogs)
            addDogMarker()
        }
    }

    override fun create(savedInstanceState: Bundle?) {
        // The callback is removed again in onDestroy.
        BleHelper.addBleInfoCallbacks(this)

        fenceEntity.isOpenFence = true
        mapTool = MapToolFactory.getMapTool(activity, R.id.mapView)
        // The map is initialised only if the location permission is granted, so the load listener
        // in setListener fires only in that case.
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe {
            if (it) {
                //用户已经同意该权限
                mapTool.initMap()
            }
        }

        initToolbar()
        initViews()
    }

    override fun onPasswordIncorrect() {
    }

    override fun onDestroy() {
        super.onDestroy()
        BleHelper.removeBleInfoCallback(this)
    }

    private fun addDogMarker() {
        removeDogMarker()

        for (index in 0 until dogs.size) {
            val dog = dogs[index]
            // Each icon array is indexed by the dog's list position. For example, an online dog at
            // index 1 with status 2 gets dogmoving[1], and an offline dog gets dogstanding.
            if (abs(dog.lat) != 0.0 || abs(dog.lng) != 0.0) {
                val iconId = if (dog.isOnline) { // 在线--- 对应图标
                    when (dog.status) {
                        0 -> dogsitting[index]
                        1 -> dogstanding[index]
                        2 -> dogmoving[index]
                        else -> dogsitting[index]
                    }
                } else { // 离线
                    dogstanding[index]
                }

                // A marker is placed only when both coordinates are non-zero.
                if (dog.lat != 0.0 && dog.lng != 0.0) {
                    val position = Position(dog.lat, dog.lng)
                    val dogName = dog.name ?: "NULL"
                    // addMarker may return null, and only non-null markers are tracked for later
                    // removal.
                    mapTool.addMarker(position, iconId, dogName)?.let {
                        dogMarkers.add(it)
                    }
                }
            }
        }
    }

    private fun removeDogMarker() {
        for (dogMarker in dogMarkers) {
            dogMarker.remove()
        }
        dogMarkers.clear()
    }

    private fun initToolbar() {
        toolbar.setTitle(R.string.add_fence)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 导航按钮显示
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.fanhui) // 导航按钮图标
    }

    private fun initViews() {
        iv_fence_back.isEnabled = false
        iv_save_fence.isEnabled = false
    }

    private fun isEditFence() {
        uid = intent.getLongExtra(KeyIntent.UID, -1)
        if (uid != -1L) {
            myLog(this, "11111")
            // The fence is looked up by uid with a non-null assertion, so a uid with no stored
            // fence raises an exception.
            fenceEntity = ObjectBox.getUniqueEntity(FenceEntity::class.java, FenceEntity_.uid, uid)!!
            toolbar.title = getString(R.string.edit_fence)
            et_fence_name.setText(fenceEntity.name)
            updateMap()
            // Undo needs at least one point, and save needs at least three, the fewest points that
            // make a polygon.
            iv_fence_back.isEnabled = fenceEntity.positions.size > 0
            iv_save_fence.isEnabled = fenceEntity.positions.size > 2
        }
    }

    override fun setListener() {
        toolbar.setNavigationOnClickListener { finish() }
        ivMapType.setOnClickListener { setMapType() }
        iv_show_or_hide_fence_option.setOnClickListener {
            iv_show_or_hide_fence_option.isSelected = !iv_show_or_hide_fence_option.isSelected
            showOrHindFenceOption()
        }
        iv_clean_fence.setOnClickListener {
            iv_fence_back.isEnabled = false
            iv_save_fence.isEnabled = false
            fenceEntity.positions.clear()
            mapTool.clear()
        }
        iv_save_fence.setOnClickListener { saveFence() }
        mapTool.onMapClickListener = object : MapTool.OnMapClickListener {
            override fun onClick(position: Position) {
                addFence2Map(position)
            }
        }

        mapTool.onMapLoadOkListener = object : MapTool.OnMapLoadOkListener {
            override fun onLoadOk() {
                // Both steps wait for the map to load, because editing draws the stored fence on
                // the map at once.
                FormatCmd.getOldData()
                isEditFence()
            }
        }

        iv_fence_back.setOnClickListener { removeFence2Map() }
    }

    /**
     * 保存fence
     */
    private fun saveFence() {
        val fenceName = et_fence_name.text.toString()
        if (fenceName.isEmpty()) {
            showToast(et_fence_name.hint.toString())
            return
        }
        // A fence with fewer than three points is refused with a hint.
        if (fenceEntity.positions.size < 3) {
            showToast(R.string.set_fence_hint)
            return
        }
        putFence2Box(fenceName)
    }

    private fun putFence2Box(fenceName: String) {
        fenceEntity.name = fenceName
        ObjectBox.putEntity(FenceEntity::class.java, fenceEntity)
        showToast(getString(R.string.done))
        finish()
    }

    /**
     * 在地图中添加围栏 及 按钮状态
     */
    private fun addFence2Map(latLng: Position) {
        iv_fence_back.isEnabled = true
        // A fresh Position copy is stored, not the object passed in by the map callback.
        fenceEntity.positions.add(Position(latLng.lat, latLng.lng))
        iv_save_fence.isEnabled = fenceEntity.positions.size > 2
        // The whole map is cleared and then every point is redrawn, so the polygon always matches
        // the list.
        mapTool.clear()
        updateMap()
    }

    /**
     * 从地图中删除围栏 及 按钮状态
     */
    private fun removeFence2Map() {
        // The undo button is disabled once the list becomes empty, so it is clicked only while at
        // least one point remains.
        fenceEntity.positions.removeAt(fenceEntity.positions.size - 1)
        mapTool.clear()
        iv_save_fence.isEnabled = fenceEntity.positions.size > 2

        if (fenceEntity.positions.size > 0) {
            updateMap()
        } else {
            iv_fence_back.isEnabled = false
        }
    }

    /**
     * 更新地图
     */
    private fun updateMap() {
        // A marker is placed on each point, then the polygon is drawn with the fence fill colour
        // and a 2f blue outline.
        mapTool.addMarkers(fenceEntity.positions, R.mipmap.map_fence)
        mapTool.addPolygon(fenceEntity.positions, ContextCompat.getColor(activity, R.color.fenceColor), Color.BLUE, 2f)
    }

    /**
     * 改变当前地图的类型
     */
    private fun setMapType() {
        // The selected state acts as the toggle: selected means satellite view and unselected
        // means normal view.
        ivMapType.isSelected = !ivMapType.isSelected
        if (ivMapType.isSelected) { // 切换为卫星图
            mapTool.setMapType(MapTool.MAP_TYPE_SATELLITE)
        } else { // 切换为 普通图
            mapTool.setMapType(MapTool.MAP_TYPE_NORMAL)
        }
    }

    private fun showOrHindFenceOption() {
        if (iv_show_or_hide_fence_option.isSelected) {
            iv_show_or_hide_fence_option.animate().rotation(180f).start()
            // The panel slides up by its height minus the toggle's height, so the toggle stays
            // visible. For example, a 300 px panel with a 60 px toggle moves by -240 px.
            ll_fence_option.animate().translationY(-(ll_fence_option.height - iv_show_or_hide_fence_option.height).toFloat()).start()
        } else {
            iv_show_or_hide_fence_option.animate().rotation(0f).start()
            ll_fence_option.animate().translationY(0f).start()
        }
    }


}
