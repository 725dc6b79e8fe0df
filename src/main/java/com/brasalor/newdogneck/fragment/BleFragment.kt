/*
 * Lists nearby BLE devices, connects to the one tapped and proves access with a password, keeping
 * each row's status in step with BleHelper's callbacks. A scan tap goes through scan(), which
 * checks support, Bluetooth and location before BleHelper.scan(). Found devices arrive in
 * onScanning and join the shared devices list, one row per mac. A tap on a row starts a
 * connection: onStartConnect records the mac, onConnectSuccess sends the typed or saved password,
 * and onConnectDeviceSuccess marks the row connected. The fragment registers for callbacks in
 * create and unregisters in onDestroyView.
 */
package com.brasalor.newdogneck.fragment

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.BleDeviceAdapter
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.SystemSetting
import com.brasalor.newdogneck.bluetooth.databridge.WriteCmd
import com.brasalor.newdogneck.cons.BleStatus
import com.brasalor.newdogneck.cons.KeySp
import com.brasalor.newdogneck.entity.Device
import com.brasalor.newdogneck.expansion.getBooleanByShared
import com.brasalor.newdogneck.expansion.putBooleanToShared
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.utils.SharedPreferencesUtils
import com.clj.fastble.data.BleDevice
import kotlinx.android.synthetic.main.fragment_ble.view.*

/**
 * 蓝牙页：扫描、连接、密码验证、断开
 */
class BleFragment : BaseFragment(), BleHelper.BleInfoCallback {

    // Built in create; setListener also uses it, which works because BaseFragment calls create
    // before setListener.
    private lateinit var bleDeviceAdapter: BleDeviceAdapter
    // Handed to the adapter at creation. Every change here is followed by a notify call, so the
    // rows match the list.
    private val devices = arrayListOf<Device>()

    // 正在连接的设备，密码错误后重连用
    private var mac: String? = null

    // 用户输入的密码，连接成功后发送
    private var password: String? = null

    override fun setLayout(): Int = R.layout.fragment_ble

    override fun create(savedInstanceState: Bundle?) {
        bleDeviceAdapter = BleDeviceAdapter(R.layout.item_device, devices)
        // requireView is safe here because BaseFragment runs create from onActivityCreated, after
        // the view exists.
        requireView().rvDevice.adapter = bleDeviceAdapter
        requireView().rvDevice.layoutManager = LinearLayoutManager(activity)
        // Paired with removeBleInfoCallback in onDestroyView, so callbacks stop reaching a view
        // that is gone.
        BleHelper.addBleInfoCallbacks(this)
    }

    override fun setListener() {
        requireView().tvScan.setOnClickListener { scan() }
        // 点击已连接的设备断开，其它设备则连接
        bleDeviceAdapter.setOnItemClickListener { _, _, position ->
            BleHelper.stopScan()
            // A tap on a connected row disconnects it. On any other row, a device with a null mac
            // does nothing.
            val device = devices[position]
            if (device.bleStatus == BleStatus.CONNECTED) BleHelper.disconnect()
            else device.mac?.let { BleHelper.connect(it) }
        }
    }

    /**
     * 扫描前检查蓝牙和位置信息
     */
    private fun scan() {
        val activity = requireActivity()
        // The checks run in order: support, then Bluetooth on, then location. Each failing check
        // stops the scan for this tap.
        when {
            !SystemSetting.isSupportBle() -> showToast(R.string.ble_not_supported)
            !SystemSetting.isOpenBle() -> SystemSetting.openBle(this, REQUEST_OPEN_BLE)
            !SystemSetting.isOpenLocation(activity) && !activity.getBooleanByShared(KeySp.NO_HINT_OPEN_LOCATION) ->
                AlertDialog.Builder(activity)
                    .setMessage(R.string.open_location_hint)
                    .setPositiveButton(R.string.setting) { _, _ -> SystemSetting.openLocation(this, REQUEST_OPEN_LOCATION) }
                    .setNegativeButton(R.string.no_hint) { _, _ ->
                        activity.putBooleanToShared(KeySp.NO_HINT_OPEN_LOCATION, true)
                        // The flag is already stored, so this call skips the location branch and
                        // goes on to scan instead of showing the dialog again.
                        scan()
                    }.show()
            else -> {
                // Connected rows stay so the live device remains visible. Every other row is
                // cleared, so only devices seen in this scan come back.
                devices.removeAll { it.bleStatus != BleStatus.CONNECTED }
                bleDeviceAdapter.notifyDataSetChanged()
                BleHelper.scan()
            }
        }
    }

    /**
     * 输入密码，连接断开时先重连
     */
    private fun askPassword() {
        val editText = EditText(activity)
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.password)
            .setView(editText)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                password = editText.text.toString()
                // The typed password waits in the field. If the link dropped while the dialog was
                // open, the reconnect's onConnectSuccess sends it through sendPassword. With no
                // recorded mac, nothing is sent.
                if (BleHelper.isConnected) sendPassword() else mac?.let { BleHelper.connect(it) }
            }.show()
    }

    // Updates every row whose mac equals the argument. A null argument matches only rows whose mac
    // is null.
    private fun setStatus(mac: String?, bleStatus: BleStatus) {
        devices.forEachIndexed { index, device ->
            if (device.mac == mac) {
                device.bleStatus = bleStatus
                bleDeviceAdapter.notifyItemChanged(index)
            }
        }
    }

    override fun onScanStarted() {
        requireView().tvScan.setText(R.string.scanning)
    }

    override fun onScanning(bleDevice: BleDevice?) {
        // Dedupes by mac. A collar that advertises twice gets one row.
        if (bleDevice != null && devices.none { it.mac == bleDevice.mac }) {
            devices.add(Device(bleDevice.name, bleDevice.mac, BleStatus.DISCONNECT))
            bleDeviceAdapter.notifyItemInserted(devices.size - 1)
        }
    }

    override fun onScanFinished() {
        requireView().tvScan.setText(R.string.scan)
    }

    override fun onStartConnect(mac: String) {
        // Kept for two later uses: the reconnect in askPassword and the saved-password lookup in
        // sendPassword.
        this.mac = mac
        setStatus(mac, BleStatus.CONNECTING)
    }

    override fun onConnectFail(bleDevice: BleDevice?) {
        // Uses the mac recorded in onStartConnect, not the callback's device.
        setStatus(mac, BleStatus.CONNECTFAIL)
    }

    override fun onConnectSuccess(bleDevice: BleDevice?) {
        sendPassword()
    }

    // 通知已打开：发送输入的或保存的密码，都没有时请用户输入
    private fun sendPassword() {
        // Saved passwords are stored per device mac.
        val saved = SharedPreferencesUtils.getString(requireContext(), mac ?: "", "")
        val pwd = password ?: saved
        // A typed password wins over the saved one and is used once. If "12 34" is typed while
        // "9999" is saved, "12 34" is sent, and the next connection falls back to the saved value.
        password = null
        if (pwd.isEmpty()) askPassword() else WriteCmd.sendPassword(pwd)
    }

    override fun onConnectDeviceSuccess(bleDevice: BleDevice?) {
        // A row turns CONNECTED only here. Until then it keeps the CONNECTING status set in
        // onStartConnect.
        setStatus(bleDevice?.mac, BleStatus.CONNECTED)
    }

    override fun onDisconnected(isActiveDisConnected: Boolean, device: BleDevice?) {
        setStatus(device?.mac, BleStatus.DISCONNECT)
    }

    override fun onPasswordIncorrect() {
        showToast(R.string.password_incorrect)
        // askPassword reconnects first if the link is gone by the time the user confirms.
        askPassword()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BleHelper.removeBleInfoCallback(this)
    }

    companion object {
        /**
         * Request codes handed to SystemSetting when it opens the system Bluetooth and location
         * screens.
         */
        private const val REQUEST_OPEN_BLE = 1
        private const val REQUEST_OPEN_LOCATION = 2
    }
}
