// Stand-in for FastBle's BleManager (com.clj.fastble, not served): scans by service UUID, connects by MAC with a
// timeout, enables notifications and writes split packets over android.bluetooth; app callbacks run on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Scan scan;
    private final Map<String, Link> links = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        scan = null;
        links.clear();
    }

    public Context getContext() {
        return context;
    }

    // This stand-in writes no log, so the switch has nothing to turn.
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * FastBle throws IllegalArgumentException for a null callback; this stub does not check. Of
     * the scan rule, this stub uses only the service UUIDs and the scan timeout. Device names, MAC
     * and fuzzy matching set on the rule therefore filter nothing here, while FastBle applies them
     * to each result.
     */
    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || scan != null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scan = new Scan(adapter.getBluetoothLeScanner(), callback);
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : scanRule.getServiceUuids()) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        handler.post(() -> callback.onScanStarted(true));
        scan.scanner.startScan(filters.isEmpty() ? null : filters, new ScanSettings.Builder().build(), scan);
        handler.postDelayed(scan.timeout, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scan != null) scan.finish();
    }

    /**
     * Before connecting, FastBle checks that Bluetooth is on and reports onConnectFail when it is
     * off. It also passes the scan rule's autoConnect flag and retries as set by
     * setReConnectCount. This stub skips the check, always passes autoConnect false and makes a
     * single attempt.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        Link old = links.get(mac);
        if (old != null) old.close();
        Link link = new Link(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)), callback);
        links.put(mac, link);
        handler.post(callback::onStartConnect);
        link.gatt = link.device.getDevice().connectGatt(context, false, link);
        handler.postDelayed(link.timeout, connectOverTime);
        return link.gatt;
    }

    public boolean isConnected(String mac) {
        Link link = links.get(mac);
        return link != null && link.connected;
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            if (!link.connected) continue;
            link.active = true;
            links.remove(link.device.getMac());
            link.gatt.disconnect();
        }
    }

    /**
     * FastBle fails a notify or write that gets no answer within its operate timeout, set by
     * setOperateTimeout. This stub sets no such timer, so a descriptor or write acknowledgement
     * that never comes leaves the callback without any result.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Link link = connected(bleDevice);
        BluetoothGattCharacteristic c = link == null ? null : characteristic(link.gatt, uuidService, uuidNotify);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        if (d == null || !link.gatt.setCharacteristicNotification(c, true)) {
            handler.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "device not connected, characteristic or descriptor not found, or notification refused")));
            return;
        }
        link.notifies.put(c.getUuid(), callback);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(d)) {
            link.notifies.remove(c.getUuid());
            handler.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeDescriptor fail")));
        }
    }

    public void removeNotifyCallback(BleDevice bleDevice, String uuidNotify) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        if (link != null) link.notifies.remove(UUID.fromString(uuidNotify));
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Link link = connected(bleDevice);
        BluetoothGattCharacteristic c = link == null ? null : characteristic(link.gatt, uuidService, uuidWrite);
        if (c == null || data == null || data.length == 0) {
            handler.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "device not connected, characteristic not found or no data")));
            return;
        }
        byte[][] packets = new byte[(data.length + splitWriteNum - 1) / splitWriteNum][];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
        }
        link.writes.add(new Write(c, packets, callback));
        link.sendNext();
    }

    private Link connected(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected ? link : null;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String uuid) {
        BluetoothGattService s = gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
    }

    /** One running scan: reports each new device once, and all of them when stopped or timed out. */
    private final class Scan extends ScanCallback {
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        final List<BleDevice> found = new ArrayList<>();
        final Runnable timeout = this::finish;

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice device = new BleDevice(result.getDevice());
            handler.post(() -> {
                if (scan != this) return;
                for (BleDevice d : found) if (d.getMac().equals(device.getMac())) return;
                found.add(device);
                callback.onScanning(device);
            });
        }

        void finish() {
            scanner.stopScan(this);
            handler.removeCallbacks(timeout);
            scan = null;
            handler.post(() -> callback.onScanFinished(found));
        }
    }

    private static final class Write {
        final BluetoothGattCharacteristic characteristic;
        final byte[][] packets;
        final BleWriteCallback callback;
        int index;

        Write(BluetoothGattCharacteristic characteristic, byte[][] packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /** One GATT link to a device: connection steps, notify callbacks by characteristic, and queued writes. */
    private final class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Write> writes = new ArrayDeque<>();
        final Runnable timeout = () -> fail(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!");
        BluetoothGatt gatt;
        boolean connected, active, dead, busy;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (dead) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) fail(BleException.ERROR_CODE_OTHER, "gatt discoverServices fail");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!connected) {
                        fail(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status);
                        return;
                    }
                    close();
                    callback.onDisConnected(active, device, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (dead || connected) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status);
                    return;
                }
                handler.removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> {
                BleNotifyCallback cb = notifies.get(d.getCharacteristic().getUuid());
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onNotifySuccess();
                else cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(c.getUuid(), c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(c.getUuid(), value);
        }

        private void changed(UUID uuid, byte[] value) {
            byte[] data = value == null ? null : value.clone();
            handler.post(() -> {
                BleNotifyCallback cb = notifies.get(uuid);
                if (cb != null) cb.onCharacteristicChanged(data);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                Write w = writes.peek();
                if (w == null) return;
                busy = false;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writes.poll();
                    w.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status: " + status));
                } else {
                    w.index++;
                    if (w.index == w.packets.length) writes.poll();
                    w.callback.onWriteSuccess(w.index, w.packets.length, w.packets[w.index - 1]);
                }
                sendNext();
            });
        }

        /** Writes the next packet of the oldest queued write; the device's acknowledgement sends the one after. */
        void sendNext() {
            Write w = writes.peek();
            if (w == null || dead || busy) return;
            busy = true;
            w.characteristic.setValue(w.packets[w.index]);
            if (!gatt.writeCharacteristic(w.characteristic)) {
                busy = false;
                writes.poll();
                handler.post(() -> w.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail")));
                sendNext();
            }
        }

        void fail(int code, String description) {
            if (dead) return;
            close();
            callback.onConnectFail(device, new BleException(code, description));
        }

        void close() {
            dead = true;
            links.remove(device.getMac(), this);
            handler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}
