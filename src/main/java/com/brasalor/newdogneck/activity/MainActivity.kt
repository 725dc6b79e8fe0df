/*
 * Hosts the app's four-tab home screen and ties it to the Bluetooth collar link. After setup it
 * listens in three ways: BleHelper callbacks for connection, dog and trail events, EventBus events
 * that bring the user back to the map tab, and a broadcast receiver for pairing changes. Each
 * incoming dog position is checked against the stored fences that are switched on. A trail
 * download shows a loading dialog, and a 5-second timer gives up if no trail data starts to
 * arrive. onDestroy undoes each registration made at startup.
 */
package com.brasalor.newdogneck.activity

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2

import com.clj.fastble.data.BleDevice
import com.google.android.material.tabs.TabLayoutMediator
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.HomePagerAdapter
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.bluetooth.databridge.WriteCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.entity.enentbus.ClearCache
import com.brasalor.newdogneck.entity.enentbus.Move2MapFragment
import com.brasalor.newdogneck.entity.enentbus.Move2MapFragment2
import com.brasalor.newdogneck.entity.enentbus.Move2Position
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.utils.DialogUtils
import com.brasalor.newdogneck.utils.FenceUtils
import com.brasalor.newdogneck.utils.NotifyUtils
import com.brasalor.newdogneck.view.LoadingDialog

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Receives BLE events by registering itself through addBleInfoCallbacks in setListener, and
 * handles every menu-item tap through onClick.
 */
class MainActivity : BaseActivity(), BleHelper.BleInfoCallback, View.OnClickListener {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the pending 5-second trail timeout so onTrailDataEnd can cancel it before it fires.
     */
    private var timerTask: TimerTask? = null
    /**
     * One timer serves the whole activity; it is cancelled in onDestroy, which also drops any
     * timeout still waiting.
     */
    private val timer: Timer = Timer()

    /**
     * Set by onTrailDataStart and cleared by onTrailDataEnd; the timeout task reads it to decide
     * whether to give up.
     */
    private var isStartReceiveTrail = false

    private val homePageAdapter: HomePagerAdapter by lazy { HomePagerAdapter(this) }

    override fun setLayout(): Int = R.layout.activity_main

    override fun create(savedInstanceState: Bundle?) {
        // Register the EventBus
        EventBus.getDefault().register(this)
        initFragments()
        registerBleReceiver()
        // Waits one second on a worker thread, then runs FormatCmd.getOldData on the UI thread, so
        // the request is not sent in the same pass as setup.
        thread { Thread.sleep(1000); runOnUiThread { FormatCmd.getOldData() } }
    }

    /**
     * Each of these three EventBus handlers only switches the pager to page 0, the map tab.
     */
    @Subscribe
    fun move2Position(move2Position: Move2Position) {
        findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
    }

    @Subscribe
    fun move2MapFragment(move2MapFragment: Move2MapFragment) {
        findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
    }

    @Subscribe
    fun move2MapFragment2(move2MapFragment: Move2MapFragment2) {
        findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
    }

    private fun clearCache() {
        AlertDialog.Builder(activity)
            .setMessage(getString(R.string.clear_cache_hint))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton( R.string.confirm) { _, _ ->
                BleHelper.disconnect()
                // The fence, marker, trajectory and dog boxes are cleared after the disconnect, so
                // no device data arrives while the tables are emptied.
                ObjectBox.boxStore.boxFor(FenceEntity::class.java).removeAll()
                ObjectBox.boxStore.boxFor(MarkerEntity::class.java).removeAll()
                ObjectBox.boxStore.boxFor(DogTrajectory::class.java).removeAll()
                ObjectBox.boxStore.boxFor(Dog::class.java).removeAll()
                // Tells other EventBus subscribers that the stored data is gone.
                EventBus.getDefault().post(ClearCache())
                showToast(getString(R.string.done))
            }.show()
    }

    override fun setListener() {
        // The menu button is only shown on the map page
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val ivMenu = findViewById<AppCompatImageView>(R.id.ivMenu)
                // Position 0 is the map page, so the menu icon shows only there.
                ivMenu.visibility= if (position==0)  View.VISIBLE else View.GONE
            }
        })
        // A new popup and layout are built on every tap; every row's icon and label share this
        // activity's onClick.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener{
            val popWindow = PopupWindow(this)
            val view = LayoutInflater.from(this).inflate(R.layout.layout_menu, null)
            view.findViewById<AppCompatImageView>(com.numaxes.canicomgps.R.id.ivFence).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvFence).setOnClickListener(this)
            view.findViewById<AppCompatImageView>(R.id.ivTag).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvTag).setOnClickListener(this)
            view.findViewById<AppCompatImageView>(R.id.ivTrack).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvTrack).setOnClickListener(this)
            view.findViewById<AppCompatImageView>(R.id.ivClearCache).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvClearCache).setOnClickListener(this)
            view.findViewById<AppCompatImageView>(R.id.ivManual).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvManual).setOnClickListener(this)
            view.findViewById<AppCompatImageView>(R.id.ivAbout).setOnClickListener(this)
            view.findViewById<AppCompatTextView>(R.id.tvAbout).setOnClickListener(this)
            popWindow.contentView = view
            popWindow.setBackgroundDrawable(null)
            // The width is given in pixels, not dp.
            popWindow.width = 460
            popWindow.isOutsideTouchable = true
            popWindow.isFocusable = true
            popWindow.showAsDropDown(findViewById<AppCompatImageView>(R.id.ivMenu))
        }
        // From here on, BLE events reach this activity's onConnect, onDogData and trail overrides
        // until onDestroy removes it.
        BleHelper.addBleInfoCallbacks(this)
    }

    private fun initFragments() {
        findViewById<ViewPager2>(R.id.viewPager).adapter = homePageAdapter
        // Swiping is turned off, so pages change only through the tabs or the EventBus handlers.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // With a limit of 4 and four tabs, every page stays alive once created.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 4
        // The two false flags turn off auto-refresh on adapter changes and smooth scrolling on tab
        // clicks.
        TabLayoutMediator(findViewById(R.id.tabs), findViewById(R.id.viewPager), false, false) { tab, position ->
            tab.setIcon(getTabIcon(position))
            tab.text = getTabTitle(position)
        }.attach()
    }

    /**
     * Covers the four tab positions 0 to 3; any other position throws, while getTabTitle returns
     * null instead.
     */
    private fun getTabIcon(position: Int): Int {
        return when (position) {
            0 -> R.mipmap.tabbar_map_icon
            1 -> R.mipmap.tabbar_compass_icon
            2 -> R.mipmap.tabbar_training_icon
            3 -> R.mipmap.tabbar_ble_icon
            else -> throw IndexOutOfBoundsException()
        }
    }

    private fun getTabTitle(position: Int): String? {
        return when (position) {
            0 -> getString(R.string.map)
            1 -> getString(R.string.compass)
            2 -> getString(R.string.instruction)
            3 -> getString(R.string.ble)
            else -> null
        }
    }

    /**
     * The status icon shows connected only after onConnectDeviceSuccess; onConnectSuccess leaves
     * it unchanged.
     */
    override fun onConnectFail(bleDevice: BleDevice?) {
        super.onConnectFail(bleDevice)
        setBleStatusIcon(false)
    }

    override fun onConnectSuccess(bleDevice: BleDevice?) {
        super.onConnectSuccess(bleDevice)
    }

    override fun onConnectDeviceSuccess(bleDevice: BleDevice?) {
        super.onConnectDeviceSuccess(bleDevice)
        setBleStatusIcon(true)
    }

    override fun onDisconnected(isActiveDisConnected: Boolean, device: BleDevice?) {
        super.onDisconnected(isActiveDisConnected, device)
        setBleStatusIcon(false)
    }

    private fun setBleStatusIcon(isConnected: Boolean) {
        findViewById<AppCompatImageView>(R.id.ivBleStatus).setImageResource(
            if (isConnected) R.mipmap.navi_ble_connect else R.mipmap.navi_ble_disconnect
        )
    }

    /***
     * Receiver for bond state changes; sends the password once paired
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only bond-state broadcasts that carry an intent are passed on; any other action is
        // ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (intent != null && action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) doStateChange(intent)
        }

        fun doStateChange(intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            when (device?.bondState) {
                BluetoothDevice.BOND_NONE -> myLog("pair cancel")
                BluetoothDevice.BOND_BONDING -> myLog("pairing")
                // Once bonding completes, a fixed password is written to the device; cancel and
                // in-progress states are only logged.
                BluetoothDevice.BOND_BONDED -> {
                    myLog("pair success")
                    val newPassword = "<DEVICE_PASSWORD>"
                    WriteCmd.sendPassword(newPassword)
                }
            }
        }
    }

    /***
     * Register the bond state receiver
     */
    private fun registerBleReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Undoes each registration from create and setListener, then disconnects the device.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleHelper.removeBleInfoCallback(this)
        BleHelper.disconnect()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastReceiver)
        timer.cancel()
    }

    override fun onPasswordIncorrect() {}

    /**
     * Raises the alert for a dog only once per fence: the dog's map records each fence name after
     * it fires, and a name already in the map is skipped.
     */
    override fun onDogData(dogs: ArrayList<Dog>) {
        super.onDogData(dogs)
        for (dog in dogs){
            // Skip dogs without a position
            if (dog.lat!=0.0 && dog.lng!=0.0){
                // A dog with either coordinate exactly 0.0 never reaches the fence check.
                ObjectBox.getEntity(FenceEntity::class.java) { entities ->
                    for (entity in entities){
                        if (entity.isOpenFence && dog.map[entity.name]==null){
                            // The point is passed as longitude first, then latitude. A dog outside
                            // the polygon of an open fence triggers both a system notification and
                            // a dialog.
                            if (!FenceUtils.isPtInPoly(dog.lng, dog.lat, entity.positions)) {
                                NotifyUtils.notify(dog.name ?: "", entity.name)
                                // The dialog is posted to the UI thread, so it can be built from
                                // inside the ObjectBox callback.
                                runOnUiThread { DialogUtils.showDialog(String.format(getString(R.string.exited_fence_tip), dog.name), this) }
                                dog.map[entity.name] = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting the flag here makes the pending timeout do nothing; the later onTrailDataEnd then
     * closes the dialog.
     */
    override fun onTrailDataStart() {
        super.onTrailDataStart()
        isStartReceiveTrail = true
    }

    /**
     * Called both by BleHelper at the real end of a trail and by the timeout. In both cases it
     * cancels the timer task, shows the done toast and dismisses the loading dialog.
     */
    override fun onTrailDataEnd() {
        isStartReceiveTrail = false
        timerTask?.cancel()
        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show()
        loadingDialog?.dismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.numaxes.canicomgps.R.id.ivFence, R.id.tvFence -> {
                startActivity(FenceListActivity::class.java)
            }
            R.id.ivTag, R.id.tvTag -> {
                startActivity(TagListActivity::class.java)
            }
            R.id.ivTrack, R.id.tvTrack -> {
                if (BleHelper.isConnected) {
                    WriteCmd.getAllTrail()
                    // The dialog is created once and then reused for later downloads.
                    if (loadingDialog == null) loadingDialog = LoadingDialog(this)
                    loadingDialog?.show()
                    // Stop waiting if no trail data has started arriving after 5 seconds
                    timerTask = object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                if (!isStartReceiveTrail){
                                    onTrailDataEnd()
                                }
                            }
                        }
                    }
                    // Worked case: Track is tapped at t=0 and onTrailDataStart never arrives. At
                    // t=5000 ms the task runs on the UI thread, finds the flag false and calls
                    // onTrailDataEnd, which closes the dialog. If data has started by then, the
                    // task does nothing.
                    timer.schedule(timerTask!!, 5000)
                } else Toast.makeText(this, R.string.device_not_connected, Toast.LENGTH_SHORT).show()
            }
            R.id.ivClearCache, R.id.tvClearCache -> {
                clearCache()
            }
            R.id.ivManual, R.id.tvManual -> {
                startActivity(PdfActivity::class.java)
            }
            R.id.ivAbout, R.id.tvAbout -> {
                startActivity(AboutActivity::class.java)
            }
        }
    }
}
