/*
 * Wraps the Android calls that check and request Bluetooth and location. The is* methods query the
 * default BluetoothAdapter or the LocationManager. The open* methods start the system
 * enable-Bluetooth dialog or the location settings screen for a result, tagged with the caller's
 * request code. The Activity and Fragment overloads differ only in which component receives
 * onActivityResult.
 */
package com.brasalor.newdogneck.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment

object SystemSetting {

    /**
     * 是否支持蓝牙
     */
    fun isSupportBle(): Boolean {
        return BluetoothAdapter.getDefaultAdapter() != null
    }

    /**
     * 是否开启蓝牙 只有在有蓝牙的设备上才有用
     */
    fun isOpenBle(): Boolean {
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        // Call only after isSupportBle returns true, because the adapter is used directly here.
        return defaultAdapter.isEnabled
    }

    fun openBle(activity: Activity, requestCode: Int) {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The user's choice comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    /** 开启蓝牙 ,仅限于有蓝牙的手机
     *  fragment：作用域， requestCode：请求码
     */
    fun openBle(fragment: Fragment, requestCode: Int) {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * 是否开启位置信息
     */
    fun isOpenLocation(activity: Activity): Boolean {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // LocationManagerCompat gives one answer across Android versions for whether location
        // services are switched on.
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * 打开位置信息
     */
    fun openLocation(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 打开位置信息
     */
    fun openLocation(fragment: Fragment, requestCode: Int) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        fragment.startActivityForResult(intent, requestCode)
    }
}
