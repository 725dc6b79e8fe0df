/*
 * Covers the fence features end to end: drawing a fence on the add screen, the fence list (switch,
 * edit, delete, show on the map), the out-of-fence alert, and the point-in-polygon rule.
 * Activities are built with Robolectric controllers and destroyed after each test, newest first.
 * Collar lines go straight into FormatCmd, and fences are stored in ObjectBox before the
 * activities start. Positions are written as (lat, lng) pairs; only pointInPolygonRule works in
 * (lng, lat).
 */
package com.brasalor.newdogneck

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brasalor.newdogneck.Launch.Companion.allow
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.nextStarted
import com.brasalor.newdogneck.activity.AddFenceActivity
import com.brasalor.newdogneck.activity.FenceListActivity
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.fragment.MapFragment
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.utils.FenceUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

/** Adding and editing a fence, the fence list, show/hide on the map, and the fence alert. */
@RunWith(RobolectricTestRunner::class)
class FenceTest {
    /**
     * Every controller started is kept here, so destroy() can tear them down after each test.
     */
    private val started = ArrayList<ActivityController<*>>()

    @After
    fun destroy() = started.reversed().forEach { it.destroy() }

    private fun <T : Activity> open(c: Class<T>, intent: Intent): T {
        // Fails early if the captured intent targets a different activity than the one about to be
        // built.
        assertEquals(c.name, intent.component!!.className)
        return Robolectric.buildActivity(c, intent).setup().also { started.add(it) }.get()
    }

    /** Splash -> Main, then waits for the stored dogs to be loaded (1 s after start). */
    private fun startMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        allow(splash)
        // The idle covers the one-second delay before stored dogs load.
        return open(MainActivity::class.java, nextStarted(splash)).also { idle(1200) }
    }

    private fun mapIn(a: Activity): GoogleMap {
        var map: GoogleMap? = null
        // The map arrives through a callback on the main looper. Without the idle the map would
        // still be null and the next line would throw.
        a.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        idle(100)
        return map!!
    }

    /**
     * Each pair is (lat, lng). The fence is stored at once, before any activity reads it.
     */
    private fun fence(name: String, open: Boolean, vararg p: Pair<Double, Double>) = FenceEntity(name, open).also { f ->
        p.forEach { f.positions.add(Position(it.first, it.second)) }
        ObjectBox.putEntity(FenceEntity::class.java, f)
    }

    /** A line from the collar, as BleHelper hands each notification to FormatCmd. */
    private fun collar(line: String) = FormatCmd.format("$line\r\n".toByteArray())

    /**
     * getEntity hands the results to a callback. They are copied into a list here, so each call
     * reads the store afresh.
     */
    private fun stored() = ArrayList<FenceEntity>().also { l -> ObjectBox.getEntity(FenceEntity::class.java) { l.addAll(it) } }

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun addFenceFromTheMapTab() {
        val main = startMain()
        collar("F02#Rex,123456789012345")
        // One known dog with a fix, so the add screen shows a Rex marker.
        collar("Gps#123456789012345,22.5,N,113.9,E,10,0,00,20240101120000")
        main.findViewById<View>(R.id.ivFence).performClick() // no fence yet: opens the add screen
        val add = open(AddFenceActivity::class.java, nextStarted(main))
        val map = mapIn(add)
        assertEquals(listOf("Rex" to LatLng(22.5, 113.9)), map.markers.map { it.title to it.position })
        val back = add.findViewById<View>(R.id.iv_fence_back)
        val save = add.findViewById<View>(R.id.iv_save_fence)
        val taps = listOf(LatLng(1.0, 1.0), LatLng(1.0, 2.0), LatLng(2.0, 2.0))
        // With no points there is nothing to undo.
        assertFalse(back.isEnabled)
        taps.forEach { map.performMapClick(it) }
        // The polygon and the markers follow the taps in tap order.
        assertEquals(taps, map.polygons.single().points)
        assertEquals(taps, map.markers.map { it.position })
        assertTrue(back.isEnabled && save.isEnabled)
        // Undo drops the last point. Two points are too few to save, so save turns off.
        back.performClick()
        assertEquals(taps.take(2), map.polygons.single().points)
        assertTrue(back.isEnabled && !save.isEnabled)
        // Clearing removes every point and disables both buttons.
        add.findViewById<View>(R.id.iv_clean_fence).performClick()
        assertTrue(map.markers.isEmpty() && map.polygons.isEmpty() && !back.isEnabled && !save.isEnabled)

        val option = add.findViewById<View>(R.id.iv_show_or_hide_fence_option)
        val panel = add.findViewById<View>(R.id.ll_fence_option)
        option.performClick(); idle(500)
        // The panel slides up by its height less the option button's, so the button stays on
        // screen. The idle lets the animation finish.
        assertEquals(-(panel.height - option.height).toFloat(), panel.translationY)
        option.performClick(); idle(500)
        assertEquals(0f, panel.translationY)
        add.findViewById<View>(R.id.ivMapType).performClick()
        // Each tap toggles between the satellite and normal map types.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        add.findViewById<View>(R.id.ivMapType).performClick()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)

        val name = add.findViewById<EditText>(R.id.et_fence_name)
        name.setText("Yard")
        taps.take(2).forEach { map.performMapClick(it) }
        // With two points, save is refused with the hint toast.
        save.performClick() // disabled, and refused if reached anyway
        assertEquals(add.getString(R.string.set_fence_hint), ShadowToast.getTextOfLatestToast())
        map.performMapClick(taps[2])
        name.setText("")
        save.performClick()
        // With three points but an empty name, save is refused and nothing is stored.
        assertEquals(add.getString(R.string.fence_name_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(stored().isEmpty() && !add.isFinishing)
        name.setText("Yard")
        save.performClick()
        assertTrue(add.isFinishing)
        val f = stored().single()
        assertEquals("Yard", f.name)
        // A newly saved fence starts switched on, with its points in tap order.
        assertTrue(f.isOpenFence)
        assertEquals(taps, f.positions.map { it.toGoogleLatLng() })
    }

    @Test
    fun fenceListSwitchEditDeleteAndShowOnTheMap() {
        // Yard is switched on and Park is off. Both are stored before Main starts.
        val yard = fence("Yard", true, 1.0 to 1.0, 1.0 to 2.0, 2.0 to 2.0)
        fence("Park", false, 5.0 to 5.0, 5.0 to 6.0, 6.0 to 6.0)
        val main = startMain()
        main.findViewById<View>(R.id.ivMenu).performClick()
        // The Fence item in the menu popup opens the list.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvFence).performClick()
        val list = open(FenceListActivity::class.java, nextStarted(main))
        idle(100)
        val rv = list.findViewById<RecyclerView>(R.id.rv_fence_list)
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        fun <V : View> View.v(id: Int) = findViewById<V>(id)
        // The create-time column shows the uid formatted as a date, so the uid holds the creation
        // time in milliseconds.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(yard.uid))
        assertEquals(listOf("Yard", time, true), row(0).run { listOf(v<TextView>(R.id.tv_fence_name).text, v<TextView>(R.id.tv_fence_create_time).text, v<Switch>(R.id.sw_fence).isChecked) }.map { if (it is CharSequence) it.toString() else it })
        assertFalse(row(1).v<Switch>(R.id.sw_fence).isChecked)
        // Switching a row on is stored straight away, with no save step.
        row(1).v<View>(R.id.sw_fence).performClick() // switched on, stored at once
        assertEquals(listOf(true, true), stored().map { it.isOpenFence })

        row(0).v<View>(R.id.tv_edit_fence).performClick()
        val edit = open(AddFenceActivity::class.java, nextStarted(list))
        // Editing passes the fence's uid under "UID".
        assertEquals(yard.uid, edit.intent.getLongExtra("UID", -1))
        val emap = mapIn(edit)
        assertEquals(edit.getString(R.string.edit_fence), edit.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Yard", edit.findViewById<EditText>(R.id.et_fence_name).text.toString())
        assertEquals(yard.positions.map { it.toGoogleLatLng() }, emap.polygons.single().points)
        val editSave = edit.findViewById<View>(R.id.iv_save_fence)
        // In edit mode the three stored points are loaded, so save and undo start enabled.
        assertTrue(editSave.isEnabled && edit.findViewById<View>(R.id.iv_fence_back).isEnabled)
        edit.findViewById<EditText>(R.id.et_fence_name).setText("Garden") // a rename alone can be saved
        editSave.performClick()
        assertTrue(edit.isFinishing)
        // The rename keeps the points, and Park is untouched.
        assertEquals(listOf("Garden" to 3, "Park" to 3), stored().map { it.name to it.positions.size })

        row(1).v<View>(R.id.tv_delete_fence).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(list.getString(R.string.delete_it), message(ask))
        // Deleting asks first and removes the fence only after confirmation.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(listOf("Garden"), stored().map { it.name })

        // The toolbar's right menu item opens the add screen.
        shadowOf(list).clickMenuItem(R.id.menu_right)
        open(AddFenceActivity::class.java, nextStarted(list))

        main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val map = (main.supportFragmentManager.fragments.first { it is MapFragment } as MapFragment).mapTool.map as GoogleMap
        // Tapping a row closes the list, shows the first page and moves the camera to the fence's
        // first point.
        row(0).v<View>(R.id.contentView).performClick()
        idle(100)
        assertTrue(list.isFinishing)
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(LatLng(1.0, 1.0), map.cameraPosition.target)
        val ivFence = main.findViewById<View>(R.id.ivFence)
        assertTrue(ivFence.isSelected)
        assertEquals(1, map.polygons.size)
        // Hiding fences removes the polygons and their corner markers. A second tap brings the one
        // polygon back.
        ivFence.performClick()
        assertTrue(!ivFence.isSelected && map.polygons.isEmpty() && map.markers.none { it.position == LatLng(1.0, 2.0) })
        ivFence.performClick()
        assertTrue(ivFence.isSelected && map.polygons.size == 1)
    }

    @Test
    fun dogOutsideAnOpenFenceAlertsOncePerDogAndFence() {
        // Rex's fix falls inside Home and outside Far. Off is outside too, but it is switched off,
        // so only Far alerts.
        fence("Home", true, 22.0 to 113.0, 22.0 to 114.0, 23.0 to 114.0, 23.0 to 113.0)
        fence("Far", true, 1.0 to 1.0, 1.0 to 2.0, 2.0 to 2.0)
        fence("Off", false, 1.0 to 1.0, 1.0 to 2.0, 2.0 to 2.0)
        val main = startMain()
        val notes = shadowOf(main.getSystemService(NotificationManager::class.java))
        fun texts() = notes.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) + "|" + it.extras.getCharSequence(Notification.EXTRA_TEXT) }
        collar("F02#Rex,123456789012345")
        collar("F02#Max,543210987654321")
        // Lat 22.5 and lng 113.9 lie inside Home's 22..23 by 113..114.
        collar("Gps#123456789012345,22.5,N,113.9,E,10,0,00,20240101120000") // inside Home, outside Far and Off
        idle(100)
        assertEquals(listOf("Out of the fence|Dog:Rex   Fence:Far"), texts())
        assertEquals(main.getString(R.string.exited_fence_tip, "Rex"), message(ShadowDialog.getLatestDialog() as AlertDialog))
        // A second fix still outside Far adds no notification and no dialog, so each dog and fence
        // pair alerts once.
        collar("Gps#123456789012345,22.6,N,113.8,E,10,0,00,20240101120010")
        idle(100)
        assertEquals(1, texts().size)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // A different dog outside the same fence gets its own alert.
        collar("Gps#543210987654321,22.5,N,113.5,E,10,0,00,20240101120020")
        idle(100)
        assertEquals("Out of the fence|Dog:Max   Fence:Far", texts().last())
        assertEquals(2, texts().size)
    }

    @Test
    fun offlineTimerAlertsAgainFromItsOwnThread() {
        fence("Far", true, 1.0 to 1.0, 1.0 to 2.0, 2.0 to 2.0)
        val main = startMain()
        collar("F02#Rex,123456789012345")
        collar("Gps#123456789012345,22.5,N,113.9,E,10,0,00,20240101120000")
        idle(100)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // What the 5-minute offline timer hands on from its Timer thread: the dogs offline, alerts cleared.
        val dogs = ArrayList<Dog>().also { l -> ObjectBox.getEntity(Dog::class.java) { l.addAll(it) } }
        // Calls onDogData from a separate thread, as the offline timer does. With the dogs marked
        // offline and the alerts cleared, Rex alerts again.
        thread { dogs.forEach { it.isOnline = false }; FormatCmd.onFormatData!!.onDogData(dogs) }.join()
        idle(100)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertEquals(2, shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications.size)
        // Rex's marker now uses the first standing icon.
        assertEquals(dogstanding[0], mapIn(main).markers.single { it.title == "Rex" }.icon.resourceId)
    }

    @Test
    fun pointInPolygonRule() {
        // Pairs here are (lng, lat), the argument order of isPtInPoly, and are stored as
        // Position(lat, lng).
        fun poly(vararg p: Pair<Double, Double>) = p.map { Position(it.second, it.first) }.toMutableList() // (lng, lat)
        val square = poly(0.0 to 0.0, 10.0 to 0.0, 10.0 to 10.0, 0.0 to 10.0)
        fun inSquare(lng: Double, lat: Double) = FenceUtils.isPtInPoly(lng, lat, square)
        assertTrue(inSquare(5.0, 5.0))
        assertFalse(inSquare(15.0, 5.0) || inSquare(-1.0, 5.0) || inSquare(5.0, 11.0) || inSquare(5.0, -1.0))
        // Half-open edges: the bottom and right edges are in, the top and left edges out.
        assertTrue(inSquare(5.0, 0.0) && inSquare(10.0, 5.0) && inSquare(10.0, 0.0))
        // The top edge, the left edge and the corner where they meet are all outside.
        assertFalse(inSquare(5.0, 10.0) || inSquare(0.0, 5.0) || inSquare(0.0, 0.0))
        // A ray through a vertex counts it once; a concave notch is outside.
        val triangle = poly(0.0 to 0.0, 10.0 to 5.0, 0.0 to 10.0)
        // The ray from (5, 5) passes through the triangle's apex at (10, 5). That vertex counts
        // once, so the point is inside.
        assertTrue(FenceUtils.isPtInPoly(5.0, 5.0, triangle))
        assertFalse(FenceUtils.isPtInPoly(12.0, 5.0, triangle))
        val notched = poly(0.0 to 0.0, 10.0 to 0.0, 10.0 to 10.0, 5.0 to 5.0, 0.0 to 10.0)
        // (5, 8) sits in the notch under the vertex at (5, 5), so it is outside. (5, 3) lies below
        // the notch and is inside.
        assertFalse(FenceUtils.isPtInPoly(5.0, 8.0, notched))
        assertTrue(FenceUtils.isPtInPoly(5.0, 3.0, notched))
        // Fewer than 3 points enclose nothing.
        assertFalse(FenceUtils.isPtInPoly(0.0, 0.0, mutableListOf()) || FenceUtils.isPtInPoly(0.5, 0.5, poly(0.0 to 0.0, 1.0 to 1.0)))
    }
}
