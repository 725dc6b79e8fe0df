/*
 * Covers the entries of the map tab's menu: track download, clear cache, manual, about, and what
 * happens when a collar's bond state changes. The menu extension opens the popup and taps an
 * entry. A Collar object links to the activity; lines given to its send reach the app, and what
 * the app writes builds up in written. Each test starts the app through Launch.openMain, so
 * location is already granted.
 */
package com.brasalor.newdogneck

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.openMain
import com.brasalor.newdogneck.activity.AboutActivity
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.PdfActivity
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.fragment.MapFragment
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.view.LoadingDialog
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The user opens the menu (map tab) and taps the entry [id]. */
internal fun MainActivity.menu(id: Int) {
    // The menu is a popup window; the entry is found in the content view of the latest popup the
    // application shows.
    findViewById<View>(R.id.ivMenu).performClick()
    shadowOf(application).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    idle(100)
}

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Test
    fun trackDownloadWaitsForTrailEndOrFiveSecondsWithoutStart() {
        val main = openMain()
        val collar = Collar()
        collar.connect(main)
        // The track entry writes exactly one "Trail" command line to the collar.
        main.menu(R.id.ivTrack)
        assertEquals("Trail\r\n", collar.written.toString())
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(loading.isShowing)
        collar.send("Trail start")
        // Once "Trail start" has arrived, the loading dialog stays up past the 5 s limit and
        // closes only on "Trail end".
        idle(5300)
        assertTrue(loading.isShowing)
        collar.send("Trail end")
        idle(100)
        assertFalse(loading.isShowing)
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast())

        // A second entry id starts the same download; with no "Trail start" reply, the dialog
        // closes by itself after about 5 s.
        main.menu(R.id.tvTrack)
        assertTrue(loading.isShowing)
        idle(5300)
        assertFalse(loading.isShowing)
    }

    @Test
    fun clearCacheEmptiesTheStoresAndScreensOnlyWhenConfirmed() {
        ObjectBox.putEntity(Dog::class.java, Dog("Rex", "861000000000001"))
        ObjectBox.putEntity(MarkerEntity::class.java, MarkerEntity(22.5, 114.0, 0, "Gate"))
        ObjectBox.putEntity(FenceEntity::class.java, FenceEntity("Yard"))
        val main = openMain()
        val collar = Collar()
        collar.connect(main)
        // The fix for the stored dog adds the single trajectory row and its map marker that the
        // state list counts.
        collar.send("Gps#861000000000001,22.5,N,114.0,E,10,80,1,20240101120000")
        idle(200)
        val map = (main.supportFragmentManager.fragments.single { it is MapFragment } as MapFragment).mapTool.map as GoogleMap
        // Seven counts: the four entity boxes, the dog list rows, the map markers, and 1 while BLE
        // is connected.
        fun state() = listOf(Dog::class.java, DogTrajectory::class.java, MarkerEntity::class.java, FenceEntity::class.java).map { ObjectBox.getEntityCount(it).toInt() } +
            main.findViewById<RecyclerView>(R.id.rv_dog).adapter!!.itemCount + map.markers.size + (if (BleHelper.isConnected) 1 else 0)
        fun answer(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick().also { idle(200) }
        assertEquals(List(7) { 1 }, state())
        main.menu(R.id.tvClearCache)
        // Cancelling changes nothing; only the positive button below clears all seven counts to
        // zero and drops the connection.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(List(7) { 1 }, state())
        main.menu(R.id.ivClearCache)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(List(7) { 0 }, state())
        assertEquals(R.mipmap.navi_ble_disconnect, shadowOf(main.findViewById<ImageView>(R.id.ivBleStatus).drawable).createdFromResId)
        assertEquals(main.getString(R.string.done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun manualShowsTheCachedGuideAndAboutOpensTheWebsite() {
        val main = openMain()
        val guide = File(main.externalCacheDir, "Guide_geolocalisation_Canicom_GPS.pdf")
        // no copy yet and the guide's server can't be reached: the wait ends with a message
        main.menu(R.id.tvManual)
        // The app only starts the intent; the test builds PdfActivity from it.
        Robolectric.buildActivity(PdfActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val loading = ShadowDialog.getLatestDialog()
        (0 until 500).first { idle(20); !loading.isShowing }
        assertEquals(main.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(guide.exists())

        // A minimal two-page PDF placed where the app caches the guide, so the next open reads it
        // without a download.
        guide.writeText("%PDF-1.4\n" +
            "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n" +
            "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n")
        main.menu(R.id.tvManual)
        val manual = Robolectric.buildActivity(PdfActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle(500)
        assertEquals(2, manual.findViewById<PDFView>(R.id.pdfView).pageCount)
        // No new dialog was shown, so with a cached copy the loading dialog is skipped.
        assertSame(loading, ShadowDialog.getLatestDialog())

        main.menu(R.id.ivAbout)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val toolbar = about.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(about.getString(R.string.about_the_company), toolbar.title)
        about.findViewById<View>(R.id.tv_net).performClick()
        val chooser = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val web = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(Uri.parse("https://www." + about.getString(R.string.website)), web.data)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun bondedCollarGetsThePasswordOtherBondStatesNothing() {
        val main = openMain()
        val collar = Collar()
        collar.scanAndTap(main)
        collar.accept()
        idle(200)
        // matches() needs the whole written buffer to be one Pass# line, so the buffer holds no
        // such line for BONDING and NONE and exactly that line after BONDED.
        for (state in listOf(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED)) {
            shadowOf(collar.device).setBondState(state)
            main.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, collar.device))
            idle(700)
            assertEquals(state == BluetoothDevice.BOND_BONDED, Regex("Pass#[^\r\n]+\r\n").matches(collar.written))
        }
    }
}
