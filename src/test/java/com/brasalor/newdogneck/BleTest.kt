/*
 * Drives the BLE tab end to end under Robolectric, with a Collar standing in for the device. The
 * first test follows a typed password through to the dog lists. The second shows a wrong saved
 * password being dropped and asked for again. The third shows a scan with Bluetooth off asking to
 * switch it on.
 */
package com.brasalor.newdogneck

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.openMain
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.utils.SharedPreferencesUtils
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BleTest {
    private fun MainActivity.bleTab(): View {
        // Index 3 is the tab that holds the device list. The idle lets the page attach before the
        // lookup.
        findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        idle(100)
        return findViewById(R.id.rvDevice)
    }

    @Test
    fun scanConnectWithPasswordAndReceiveDogs() {
        val main = openMain()
        val collar = Collar()
        // Advertises, scans and taps the first row, returning the device list.
        val list = collar.scanAndTap(main)
        val row = list.getChildAt(0)
        assertEquals("Collar-1", row.findViewById<TextView>(R.id.tvDeviceName).text)
        assertEquals(collar.mac, row.findViewById<TextView>(R.id.tvDeviceMac).text)
        // The spinner shows as soon as the row is tapped, before the collar accepts.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.pbConnecting).visibility)

        collar.accept()
        idle(100)
        // No password is saved for this mac yet, so connecting opens the dialog. The typed text,
        // space included, goes out as "Pass#" + text + CRLF.
        Collar.typePassword("12 34")
        idle(700)
        assertEquals("Pass#12 34\r\n", collar.written.toString())

        // The collar's reply accepts the password. The row and the toolbar icon switch to
        // connected, and the typed password is saved under the mac.
        collar.send("Pass#0")
        idle(700)
        assertEquals(main.getString(R.string.connected), list.getChildAt(0).findViewById<TextView>(R.id.tvConnectStatus).text)
        assertEquals(R.mipmap.navi_ble_connect, shadowOf(main.findViewById<android.widget.ImageView>(R.id.ivBleStatus).drawable).createdFromResId)
        assertTrue(collar.written.endsWith("CONECT:OK\r\n\r\n"))
        assertEquals("12 34", SharedPreferencesUtils.getString(main, collar.mac, ""))

        // A dog-list line with two dogs fills both dog lists, on the detail tab and elsewhere.
        collar.send("F01#2|2|Rex,861000000000001|Bo,861000000000002")
        idle(300)
        for (id in listOf(R.id.rv_dog_detail, R.id.rv_dog)) {
            assertEquals(2, main.findViewById<RecyclerView>(id).adapter!!.itemCount)
        }
    }

    @Test
    fun wrongSavedPasswordIsDroppedAndAskedAgain() {
        val main = openMain()
        val collar = Collar()
        // A password saved in advance is sent on connect without any dialog.
        SharedPreferencesUtils.putString(main, collar.mac, "9999")
        val list = collar.scanAndTap(main)
        collar.accept()
        idle(700)
        assertEquals("Pass#9999\r\n", collar.written.toString())

        // A rejecting reply gives a toast, clears the saved password, opens the password dialog
        // and leaves the row and the icon disconnected.
        collar.send("Pass#1")
        idle(200)
        assertEquals(main.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals("", SharedPreferencesUtils.getString(main, collar.mac, ""))
        assertEquals(main.getString(R.string.password), ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        assertEquals("", list.getChildAt(0).findViewById<TextView>(R.id.tvConnectStatus).text)
        assertEquals(R.mipmap.navi_ble_disconnect, shadowOf(main.findViewById<android.widget.ImageView>(R.id.ivBleStatus).drawable).createdFromResId)
    }

    @Test
    fun scanAsksToSwitchBluetoothOnFirst() {
        val main = openMain()
        Collar()
        // Runs after Collar(), whose init switches the adapter on. In the reverse order Bluetooth
        // would end up enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        main.bleTab()
        main.findViewById<View>(R.id.tvScan).performClick()
        // The scan stops at a request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).nextStartedActivity.action)
    }
}
