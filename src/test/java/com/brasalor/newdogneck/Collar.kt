package com.brasalor.newdogneck

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.activity.MainActivity
import com.google.android.material.tabs.TabLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Plays one collar through Robolectric's Bluetooth shadows: it advertises the collar's service,
 * takes the app's GATT connection, keeps what the app writes and sends lines on the notify
 * characteristic.
 */
class Collar(val mac: String = "C0:11:A2:00:00:01", name: String = "Collar-1") {
    private val serviceUuid = uuid("AB00")
    private val notify = BluetoothGattCharacteristic(uuid("AB02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val write = BluetoothGattCharacteristic(uuid("AB01"), BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device = adapter.getRemoteDevice(mac)!!
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null

    /** Everything the app wrote to the write characteristic, in order. */
    val written = StringBuilder()

    init {
        shadowOf(adapter).setEnabled(true)
        notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            this.gatt = gatt
            val shadow = shadowOf(gatt)
            app = shadow.gattCallback
            shadow.addDiscoverableService(service)
            shadow.allowCharacteristicNotification(notify)
            shadow.setGattCallback(Recorder(shadow.gattCallback))
        }
    }

    /** Advertises the service, so a scan started after this finds the collar. */
    fun advertise() {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(serviceUuid.leastSignificantBits).putLong(serviceUuid.mostSignificantBits).array()
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 7) + uuid)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))
    }

    /** Accepts the app's pending connection. */
    fun accept() = shadowOf(gatt!!).notifyConnection(mac)

    /** Sends one line, CR-terminated, as the collar does. */
    fun send(line: String) = app!!.onCharacteristicChanged(gatt!!, notify, "$line\r".toByteArray())

    /** The user scans on [main]'s BLE tab and taps this collar; gives the device list. */
    fun scanAndTap(main: MainActivity): RecyclerView {
        advertise()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        idle(100)
        main.findViewById<View>(R.id.tvScan).performClick()
        idle(100)
        val list = main.findViewById<RecyclerView>(R.id.rvDevice)
        list.getChildAt(0).performClick()
        idle(100)
        return list
    }

    /** Connects [main] to this collar with a typed password the collar accepts; [written] starts empty after. */
    fun connect(main: MainActivity) {
        scanAndTap(main)
        accept()
        idle(100)
        typePassword("0000")
        idle(700)
        send("Pass#0")
        idle(700)
        written.setLength(0)
    }

    private inner class Recorder(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
            app.onConnectionStateChange(gatt, status, newState)

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            app.onDescriptorWrite(gatt, descriptor, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            written.append(String(characteristic.value))
            app.onCharacteristicWrite(gatt, characteristic, status)
        }
    }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805F9B34FB")

    companion object {
        /** The user types [password] into the password dialog and confirms. */
        fun typePassword(password: String) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            editText(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        private fun editText(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }
    }
}
