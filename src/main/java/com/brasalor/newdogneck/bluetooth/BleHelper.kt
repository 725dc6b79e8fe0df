/*
 * Wraps the FastBle BleManager to scan for devices advertising one service, connect by MAC, enable
 * notifications, write commands and relay every event to registered BleInfoCallback listeners.
 * initBle must run before anything else, because it configures the manager and creates the
 * listener list. A connection proceeds from connect, to onConnectSuccess opening notify, to notify
 * success reporting onConnectSuccess. Incoming bytes go to listeners raw and to FormatCmd.format,
 * whose parsed results come back through the hook installed in initBle. The shared bleDevice field
 * is set on GATT success, cleared on disconnect or failure, and gates every write.
 */
package com.brasalor.newdogneck.bluetooth

import android.app.Application
import android.bluetooth.BluetoothGatt

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.brasalor.newdogneck.App
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.bluetooth.databridge.WriteCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.utils.SharedPreferencesUtils

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object BleHelper {
    private lateinit var bleManager: BleManager
    /**
     * Passed to setSplitWriteNum, so a 45-byte command goes out as packets of 20, 20 and 5 bytes.
     */
    private var SUB_PKG_LENGTH = 20  // 每一包数据的长度
    /**
     * In milliseconds, handed to setConnectOverTime.
     */
    private var TIME_OUT = 10000L    // 连接超时时间
    /**
     * Used both as the scan filter in initBle and as the service for notify and write.
     */
    private var UUID_SERVICE = "0000AB00-0000-1000-8000-00805F9B34FB"
    private var UUID_NOTIFY = "0000AB02-0000-1000-8000-00805F9B34FB"
    private var UUID_WRITE = "0000AB01-0000-1000-8000-00805F9B34FB"
    /**
     * Assigned only after the GATT connection succeeds, even if notify later fails; write and
     * isConnected depend on it being non-null.
     */
    private var bleDevice: BleDevice? = null
    var deviceVer: String? = null
    /**
     * Last password passed to sendPassword; saved under the device MAC only once FormatCmd reports
     * it correct.
     */
    private var pwd = ""

    /**
     * Copy-on-write so a listener can add or remove itself while a dispatch loop is iterating,
     * without a ConcurrentModificationException.
     */
    private lateinit var bleInfoCallbacks: CopyOnWriteArrayList<BleInfoCallback>

    /**
     * Every method has an empty default except onPasswordIncorrect, which each implementer must
     * supply.
     */
    interface BleInfoCallback {
        fun onScanStarted() {}
        fun onScanFinished() {}
        fun onScanning(bleDevice: BleDevice?) {}

        fun onWriteSuccess() {}
        fun onWriteFailure() {}
        fun onNotify(bytes: ByteArray) {}
        fun onNotifyFormat(datas: String) {}
        fun onDogData(dogs: java.util.ArrayList<Dog>) {}
        fun onGpsData(dogTrajectory: DogTrajectory) {}
        fun onTrailDataStart() {}
        fun onTrailDataEnd() {}
        fun onStartConnect (mac: String) {}
        fun onConnectFail(bleDevice: BleDevice?) {}
        fun onConnectSuccess(bleDevice: BleDevice?) {}
        fun onConnectDeviceSuccess(bleDevice: BleDevice?) {}
        fun onDisconnected(
            isActiveDisConnected: Boolean,
            device: BleDevice?
        ) {
        }
        fun onPasswordIncorrect()
    }

    /**
     * Configures split size, timeout and the service-UUID scan rule, then wires FormatCmd results
     * back into the listener list; calling it again replaces the list and drops existing
     * listeners.
     */
    fun initBle(application: Application) {
        bleManager = BleManager.getInstance()
        bleManager.init(application)
        bleManager
            .enableLog(false)
            .setSplitWriteNum(SUB_PKG_LENGTH)
            .setConnectOverTime(TIME_OUT)
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setServiceUuids(arrayOf(UUID.fromString(UUID_SERVICE)))
            .build()
        bleManager.initScanRule(scanRuleConfig)
        // Created here, so addBleInfoCallbacks before initBle throws
        // UninitializedPropertyAccessException.
        bleInfoCallbacks = CopyOnWriteArrayList()

        FormatCmd.onFormatData = object : FormatCmd.OnFormatData {
            override fun onData(data: String) {
                // Empty parse results are dropped rather than relayed.
                if (data.isNotEmpty()) {
                    for (callback in bleInfoCallbacks) {
                        callback.onNotifyFormat(data)
                    }
                }
            }

            override fun onDogData(dogs: ArrayList<Dog>) {
                super.onDogData(dogs)
                for (callback in bleInfoCallbacks) {
                    callback.onDogData(dogs)
                }
            }

            override fun onGpsData(dogTrajectory: DogTrajectory) {
                super.onGpsData(dogTrajectory)
                for (callback in bleInfoCallbacks) {
                    callback.onGpsData(dogTrajectory)
                }
            }

            // Distinct from onConnectSuccess, which fires when notify is enabled;
            // onConnectDeviceSuccess fires only after the device accepts the password, and the
            // password is then stored keyed by MAC.
            override fun onCorrectPassword() {
                WriteCmd.connect()
                bleDevice?.run {
                    SharedPreferencesUtils.putString(bleManager.context, mac, pwd)
                }
                for (callback in bleInfoCallbacks) {
                    callback.onConnectDeviceSuccess(bleDevice)
                }
            }

            // Forgets the stored password, stops notifications and disconnects every device before
            // telling listeners.
            override fun onIncorrectPassword() {
                bleDevice?.run {
                    SharedPreferencesUtils.remove(bleManager.context, mac)
                }
                bleManager.removeNotifyCallback(bleDevice, UUID_NOTIFY)
                disconnect()
                for (callback in bleInfoCallbacks) {
                    callback.onPasswordIncorrect()
                }
            }

            override fun onTrailDataStart() {
                for (callback in bleInfoCallbacks) {
                    callback.onTrailDataStart()
                }
            }

            override fun onTrailDataEnd() {
                for (callback in bleInfoCallbacks) {
                    callback.onTrailDataEnd()
                }
            }
        }
    }


    fun addBleInfoCallbacks(bleInfoCallback: BleInfoCallback) {
        bleInfoCallbacks.add(bleInfoCallback)
    }

    fun removeBleInfoCallback(bleInfoCallback: BleInfoCallback) {
        bleInfoCallbacks.remove(bleInfoCallback)
    }


    /**
     * Results are limited to devices advertising UUID_SERVICE by the rule set in initBle; the
     * final result list is discarded, so listeners must collect devices from onScanning.
     */
    fun scan() {
        bleManager.scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                for (callback in bleInfoCallbacks) {
                    callback.onScanFinished()
                }
            }

            // The success flag is ignored, so listeners get onScanStarted even if the scan failed
            // to start.
            override fun onScanStarted(success: Boolean) {
                for (callback in bleInfoCallbacks) {
                    callback.onScanStarted()
                }
            }

            override fun onScanning(result: BleDevice?) {
                for (callback in bleInfoCallbacks) {
                    callback.onScanning(result)
                }
            }
        })
    }

    /**
     * A NullPointerException from cancelScan is printed and swallowed, so callers never see it.
     */
    fun stopScan() {
        try {
            bleManager.cancelScan()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    fun connect(mac: String) {
        // 连接
        bleManager.connect(mac, object : BleGattCallback() {

            override fun onStartConnect() {
                myLog("onStartConnect")
                for (callback in bleInfoCallbacks) {
                    callback.onStartConnect(mac)
                }
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean, device: BleDevice?,
                gatt: BluetoothGatt?, status: Int
            ) {
                myLog("onDisConnected", device?.name, device?.mac)
                // Clearing the device makes write reject with a toast and isConnected return
                // false.
                bleDevice = null
                for (callback in bleInfoCallbacks) {
                    callback.onDisconnected(isActiveDisConnected, device)
                }
            }

            // Listeners are not told here; they get onConnectSuccess later, from openNotify, once
            // notifications are enabled.
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                myLog("onConnectSuccess", bleDevice?.name, bleDevice?.mac)
                openNotify(bleDevice)
                BleHelper.bleDevice = bleDevice
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                myLog("onConnectFail")
                BleHelper.bleDevice = null
                for (callback in bleInfoCallbacks) {
                    callback.onConnectFail(bleDevice)
                }
            }
        })
    }


    /**
     * Subscribes to UUID_NOTIFY; each notification is passed to listeners as raw bytes first, then
     * to FormatCmd for parsing.
     */
    internal fun openNotify(_bleDevice: BleDevice?) {
        bleManager.notify(
            _bleDevice, UUID_SERVICE, UUID_NOTIFY,
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    myLog("onNotifySuccess")
                    for (callback in bleInfoCallbacks) {
                        callback.onConnectSuccess(_bleDevice)
                    }
                }

                // Only logged: listeners never receive onConnectSuccess, yet bleDevice stays set
                // from the GATT callback.
                override fun onNotifyFailure(exception: BleException?) {
                    myLog("onNotifyFailure")
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    // Null payloads are skipped entirely, reaching neither listeners nor
                    // FormatCmd.
                    if (null != data) {
                        for (callback in bleInfoCallbacks) {
                            callback.onNotify(data)
                        }
                        FormatCmd.format(data)
                    }
                }
            })
    }

    /**
     * Disconnects every device the manager holds; bleDevice is cleared afterwards by the
     * onDisConnected callback.
     */
    fun disconnect() {
        bleManager.disconnectAllDevice()
    }

    /**
     * With no device it shows a toast and returns without firing onWriteFailure.
     */
    fun write(bytes: ByteArray) {
        if (null == bleDevice) {
            App.instance.showToast(App.instance.getString(R.string.device_is_not_connected))
            return
        }
        myLog(String(bytes))
        bleManager.write(
            bleDevice, UUID_SERVICE, UUID_WRITE, bytes,
            object : BleWriteCallback() {
                // The packet position (current of total) is discarded, so listeners cannot tell
                // which split packet succeeded.
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    myLog("onWriteSuccess")
                    for (callback in bleInfoCallbacks) {
                        callback.onWriteSuccess()
                    }
                }

                override fun onWriteFailure(exception: BleException?) {
                    myLog("onWriteFailure", exception?.description)
                    for (callback in bleInfoCallbacks) {
                        callback.onWriteFailure()
                    }
                }
            })
    }

    /**
     * The password is stored before writing, even if write then rejects it. For example, "1234"
     * becomes "Pass#1234\r\n", 11 bytes, which fits in one 20-byte packet.
     */
    fun sendPassword(pwd: String) {
        this.pwd  = pwd
        val data  = "Pass#$pwd\r\n"
        val bytes = data.toByteArray()
        write(bytes)
    }

    /**
     * Appends CRLF, then encodes the string as UTF-8, which is the Kotlin default for toByteArray.
     */
    fun write(data: String) {
        val bytes = "$data\r\n".toByteArray()
        write(bytes)
    }

    /**
     * True only when a device is recorded and the manager also reports its MAC as connected.
     */
    val isConnected: Boolean
        get() {
            if (null == bleDevice) {
                return false
            }
            return bleManager.isConnected(bleDevice?.mac)
        }



}
