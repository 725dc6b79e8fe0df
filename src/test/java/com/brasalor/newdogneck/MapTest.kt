/*
 * Drives the map tab the way a user would, from the splash screen on. start() grants location,
 * opens MainActivity from the intent the splash starts, and keeps the MapFragment and its
 * GoogleMap in the fields. Collar data goes in as text lines through FormatCmd.format, and
 * own-position fixes go in through the shadow LocationManager. The tests then read markers,
 * camera, info window, polylines, dialogs and toasts. Every test must set controller and main,
 * through start() or by hand, because tearDown reads both.
 */
package com.brasalor.newdogneck

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brasalor.newdogneck.Launch.Companion.allow
import com.brasalor.newdogneck.Launch.Companion.answer
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.nextStarted
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.entity.dogmoving
import com.brasalor.newdogneck.entity.dogsitting
import com.brasalor.newdogneck.entity.dogspoints
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.entity.endpoints
import com.brasalor.newdogneck.fragment.MapFragment
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.view.CalendarDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.haibin.calendarview.CalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** The map tab, from the app's start: own position, dogs, buttons, tags and tracks. */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * Set together with main, either by start() or by a test that builds MainActivity itself;
     * tearDown destroys it unless the activity is already destroyed.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var fragment: MapFragment
    private lateinit var map: GoogleMap

    /** Splash -> Main, past the stored-dog load one second after start; then, unless [fix] is false, one own-position fix. */
    private fun start(fix: Boolean = true) {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        allow(splash)
        controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup()
        main = controller.get()
        idle(1200)
        fragment = main.supportFragmentManager.fragments.single { it is MapFragment } as MapFragment
        // The cast throws if the map is still null or of another type, which is why it comes after
        // the 1.2 s wait.
        map = fragment.mapTool.map as GoogleMap
        if (fix) fix(22.5, 114.0)
    }

    private fun fix(lat: Double, lng: Double) {
        // The shadow LocationManager hands this Location to the listeners the app registered, and
        // the short idle lets the main looper run them before the caller checks anything.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).simulateLocation(
            Location("gps").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        idle(50)
    }

    @After
    fun tearDown() { if (!main.isDestroyed) controller.destroy() }

    /**
     * The 50 ms idle after the click lets work the click posts to the main looper finish before
     * the next assertion.
     */
    private fun click(id: Int) = fragment.requireView().findViewById<View>(id).performClick().also { idle(50) }

    private fun view(id: Int) = fragment.requireView().findViewById<View>(id)

    /**
     * Each line gets a CRLF appended and goes to FormatCmd.format as bytes, so
     * feed("F01#1|1|Rex,864000000000001") parses "F01#1|1|Rex,864000000000001\r\n".
     */
    private fun feed(vararg lines: String) = lines.forEach { FormatCmd.format("$it\r\n".toByteArray()) }.also { idle(50) }

    /**
     * single() throws on zero or several matches, so every use also asserts that the title is
     * unique on the map.
     */
    private fun marker(title: String) = map.markers.single { it.title == title }

    private fun Marker.at() = listOf(position.latitude, position.longitude)

    /**
     * Keeps the current tilt, sets zoom 10 and the given bearing; the 10f later shows up in the
     * compass check as the zoom that survives a north-only reset.
     */
    private fun gesture(lat: Double, lng: Double, bearing: Float) = map.performCameraGesture(
        CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(lat, lng), 10f, map.cameraPosition.tilt, bearing))).also { idle(50) }

    /**
     * Hidden views give null and visible ones their text, so an assertion can tell a hidden line
     * (null) from a shown empty one ("").
     */
    private fun infoText(id: Int) = map.infoWindowView!!.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /**
     * Taps that leave the app are wrapped in a chooser; this checks the wrapper and returns the
     * inner intent it carries.
     */
    private fun chosen(): Intent = shadowOf(main).nextStartedActivity.let {
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        it.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun fixAndDogsShowOnTheMapWithInfoWindowAndChoosers() {
        // Stored before start so that it arrives through the stored-dog load; the icon check below
        // shows that isOnline = true from the store does not survive the load.
        ObjectBox.putEntity(Dog::class.java, Dog("Old", "864000000000009", lat = 22.4, lng = 114.1, isOnline = true))
        start()
        assertEquals(LatLng(22.5, 114.0), map.cameraPosition.target)
        assertEquals(Position(22.5, 114.0), fragment.currentPosition)
        // the stored dog came back offline: standing
        assertEquals(dogstanding[0], marker("Old").icon.resourceId)

        // Rex, Max and Bob differ only in the field before the timestamp (2, 1, absent), and their
        // icons come out moving, standing and sitting; Zed at 0,0 gets no marker, and Old
        // disappears once the new list replaces the stored one.
        feed("F01#4|4|Rex,864000000000001|Max,864000000000002|Bob,864000000000003|Zed,864000000000004",
            "Gps#864000000000001,22.51,N,114.01,E,10,3,2,20240301120000",
            "Gps#864000000000002,22.52,N,114.02,E,10,3,1,20240301120000",
            "Gps#864000000000003,22.53,N,114.03,E,10,3,20240301120000",
            "Gps#864000000000004,0,N,0,E,10,3,2,20240301120000")
        // The icon array index follows the dog's place in the F01 list, so the third dog, Bob,
        // uses index 2.
        assertEquals(listOf("Rex" to dogmoving[0], "Max" to dogstanding[1], "Bob" to dogsitting[2]),
            map.markers.map { it.title to it.icon.resourceId })

        click(R.id.ivMapType)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        click(R.id.ivMapType)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)

        map.performMarkerClick(marker("Rex"))
        idle(50)
        // 1.51km is the distance from the fix at 22.5,114.0 to 22.51,114.01: about 1.11 km north
        // and 1.03 km east (cos 22.5° shrinks a degree of longitude), and sqrt(1.11² + 1.03²) ≈
        // 1.51. The total-track line is hidden for a live dog.
        assertEquals(listOf("Rex", "1.51km", null, "Latitude: 22.51", "Longitude: 114.01"),
            listOf(R.id.tv_name, R.id.tv_distance, R.id.tv_distance_sum, R.id.tv_latitude, R.id.tv_longitude).map(::infoText))
        assertEquals(View.VISIBLE, view(R.id.group_bottom_view).visibility)
        click(R.id.iv_navigate)
        // saddr is the own fix and daddr is the tapped dog.
        assertEquals("https://maps.google.com/maps?saddr=22.5,114.0&daddr=22.51,114.01", chosen().dataString)
        click(R.id.iv_share)
        assertEquals("https://maps.google.com/maps?q=22.51,114.01&z=12.25", chosen().getStringExtra(Intent.EXTRA_TEXT))
        // A tap on empty map closes the bottom bar that the marker click opened.
        map.performMapClick(LatLng(0.0, 0.0))
        assertEquals(View.GONE, view(R.id.group_bottom_view).visibility)
    }

    @Test
    fun ownPositionUnknownUntilTheFirstFixAndNotFollowedAfterTheMapCloses() {
        // The own position lives on MapTool, outside the activity, so it is cleared here;
        // otherwise a fix from an earlier test would leak into this one.
        MapTool.position = null
        start(fix = false)
        feed("F01#1|1|Rex,864000000000001", "Gps#864000000000001,22.51,N,114.01,E,10,3,2,20240301120000")
        map.performMarkerClick(marker("Rex"))
        idle(50)
        // With no fix yet, the distance line is shown but empty rather than hidden.
        assertEquals(listOf("Rex", ""), listOf(R.id.tv_name, R.id.tv_distance).map(::infoText))
        fix(22.5, 114.0)
        controller.destroy()
        // Three seconds of looper time after destroy give anything the closed map still schedules
        // a chance to run before the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        fix(1.0, 2.0)
        // The fix at 1,2 after the map closed leaves the stored position at the last fix taken
        // while it was open.
        assertEquals(Position(22.5, 114.0), MapTool.position)
    }

    @Test
    fun locationButtonDoesNothingWithoutAMap() {
        // Android brings Main back without the splash after location was taken away, and the user refuses it
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // Refusing the permission leaves the map never created, so the location button below must
        // cope with a null map.
        answer(main, PackageManager.PERMISSION_DENIED)
        fragment = main.supportFragmentManager.fragments.single { it is MapFragment } as MapFragment
        click(R.id.iv_location)
        assertNull(fragment.mapTool.map)
    }

    @Test
    fun locationAndCompassButtons() {
        start()
        // The camera as one comparable list: target latitude, longitude, zoom, tilt, bearing.
        fun camera() = map.cameraPosition.run { listOf(target.latitude, target.longitude, zoom, tilt, bearing) }
        // The own-position marker is the one with an empty title; it is null when the location
        // layer shows the position instead.
        fun ownMarker() = map.markers.singleOrNull { it.title == "" }?.at()
        // follow -> tilt, with the own marker instead of the location layer
        click(R.id.iv_location)
        assertEquals(listOf(22.5, 114.0, 2f, 45f, 0f), camera())
        assertEquals(listOf(22.5, 114.0), ownMarker())
        assertFalse(map.isMyLocationEnabled)
        // tilted -> untilt
        click(R.id.iv_location)
        assertEquals(listOf(22.5, 114.0, 2f, 0f, 0f), camera())
        assertNull(ownMarker())
        assertTrue(map.isMyLocationEnabled)
        // moved away and turned -> back north and onto the own position
        gesture(1.0, 2.0, 90f)
        // The compass turns against the map, so a bearing of 90 gives a rotation of -90.
        assertEquals(-90f, view(R.id.iv_compass).rotation, 0f)
        click(R.id.iv_location)
        assertEquals(listOf(22.5, 114.0, 16f, 0f, 0f), camera())
        // tilted, then moved -> untilt, north, own position
        click(R.id.iv_location)
        gesture(1.0, 2.0, 90f)
        click(R.id.iv_location)
        assertEquals(listOf(22.5, 114.0, 16f, 0f, 0f), camera())
        assertNull(ownMarker())
        assertTrue(map.isMyLocationEnabled)

        // compass: turned -> north only; tilted -> untilt, north, own position
        gesture(1.0, 2.0, 90f)
        click(R.id.iv_compass)
        // The compass only resets the bearing: the target 1,2 and the gesture's zoom 10 stay.
        assertEquals(listOf(1.0, 2.0, 10f, 0f, 0f), camera())
        assertEquals(0f, view(R.id.iv_compass).rotation, 0f)
        click(R.id.iv_location)
        click(R.id.iv_location)
        click(R.id.iv_compass)
        assertEquals(listOf(22.5, 114.0, 16f, 0f, 0f), camera())
        assertNull(ownMarker())
    }

    @Test
    fun longPressSetsUpATag() {
        start()
        val ivMark = view(R.id.ivMark)
        // With no tags stored, the tag button shows a hint dialog and does not toggle.
        click(R.id.ivMark)
        assertEquals(main.getString(R.string.set_marker_hint_msg), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertFalse(ivMark.isSelected)
        ShadowDialog.getLatestDialog().dismiss()

        fun setUp(name: String, icon: Int): AlertDialog {
            // The long press centres the camera on the pressed point and shows the set-tag bar;
            // that bar opens the dialog the helper fills and confirms.
            map.performMapLongClick(LatLng(22.6, 114.2))
            idle(400)
            assertEquals(LatLng(22.6, 114.2), map.cameraPosition.target)
            assertEquals(View.VISIBLE, view(R.id.cl_set_marker_tag).visibility)
            click(R.id.tv_set_up_tags)
            return (ShadowDialog.getLatestDialog() as AlertDialog).apply {
                findViewById<EditText>(R.id.et_set_marker_tag)!!.setText(name)
                findViewById<RadioButton>(icon)!!.isChecked = true
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idle(50)
            }
        }
        val empty = setUp("", R.id.rb_car_set_marker_tag)
        // An empty name is refused with a toast equal to the name field's hint, and nothing is
        // stored.
        assertEquals(empty.findViewById<EditText>(R.id.et_set_marker_tag)!!.hint.toString(), ShadowToast.getTextOfLatestToast())
        assertEquals(0L, ObjectBox.boxStore.boxFor(MarkerEntity::class.java).count())
        setUp("Camp", R.id.rb_car_set_marker_tag)
        assertEquals(View.GONE, view(R.id.cl_set_marker_tag).visibility)
        // The stored tag keeps the pressed point, the car icon and the name; id 1 is the first id
        // the box gives out.
        assertEquals(MarkerEntity(22.6, 114.2, R.mipmap.map_car, "Camp", 1), ObjectBox.boxStore.boxFor(MarkerEntity::class.java).all.single())
        assertEquals(R.mipmap.map_car, marker("Camp").icon.resourceId)
        assertTrue(ivMark.isSelected)

        // The tag button now toggles the tag markers: off, then back at the stored point.
        click(R.id.ivMark)
        assertTrue(map.markers.none { it.title == "Camp" })
        click(R.id.ivMark)
        assertEquals(listOf(22.6, 114.2), marker("Camp").at())
    }

    @Test
    fun trackOfAMarkedDay() {
        start()
        // Yesterday at 10 o'clock, minutes taken from now, so the track day is in the past and
        // differs from the live fix fed later.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 10) }
        val time = SimpleDateFormat("yyyyMMddHHmmss")
        feed("F01#2|2|Rex,864000000000001|Max,864000000000002")
        // Rex goes 22.5 → 22.505 → 22.51, a minute apart: 0.01° of latitude ≈ 1.11 km. Max's two
        // points are 0.001° apart, about 111 m, shown as 110m.
        for (k in 0..2) feed("Gps#864000000000001,${22.5 + k * 0.005},N,114.0,E,10,3,${time.format(Date(day.timeInMillis + k * 60000))}")
        for (k in 0..1) feed("Gps#864000000000002,${22.5 - k * 0.001},N,114.0,E,10,3,${time.format(Date(day.timeInMillis + k * 60000))}")

        click(R.id.ivTrajectory)
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        val calendar = dialog.findViewById<CalendarView>(R.id.calendarView)
        val confirm = dialog.findViewById<View>(R.id.iv_confirm)
        fun tap(date: Int) {
            // curMonth is 1-based while Calendar.MONTH is 0-based, hence the +1. The left arrow
            // steps back until the shown month is the track day's month.
            while (calendar.curYear * 12 + calendar.curMonth > day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1)
                dialog.findViewById<View>(R.id.iv_left).performClick()
            val first = Calendar.getInstance().apply { clear(); set(calendar.curYear, calendar.curMonth - 1, 1) }
            // The grid starts on Sunday: if the 1st is a Wednesday (DAY_OF_WEEK 4) and the date is
            // 10, the cell is 3 + 9 = 12, column 5, row 1.
            val cell = first.get(Calendar.DAY_OF_WEEK) - 1 + date - 1
            val month = calendar.getChildAt(0)
            // Taps the centre of a cell in a 7 × 6 grid laid over the calendar's first child.
            val x = (cell % 7 + 0.5f) * month.width / 7
            val y = (cell / 7 + 0.5f) * month.height / 6
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                month.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            idle(50)
        }
        // Any other day of the same month has no data: day 1, or day 2 when the track day is the
        // 1st. Such a day gives a toast and keeps confirm disabled.
        tap(if (day.get(Calendar.DATE) == 1) 2 else 1)
        assertEquals(main.getString(R.string.no_tracking_data), ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isEnabled)
        tap(day.get(Calendar.DATE))
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        idle(50)

        assertTrue(view(R.id.ivTrajectory).isSelected)
        // Sorted by point count, so Rex's three-point line comes before Max's two-point one, each
        // in its own colour.
        assertEquals(listOf(3 to 0xFF0A54A2.toInt(), 2 to 0xFF442A6E.toInt()),
            map.polylines.map { it.points.size to it.color }.sortedByDescending { it.first })
        // Each dog gets a start and an end marker, both titled with the name, "+" and the dog's
        // total track distance.
        assertEquals(setOf("Rex+1.11km" to dogspoints[0], "Rex+1.11km" to endpoints[0], "Max+110m" to dogspoints[1], "Max+110m" to endpoints[1]),
            map.markers.filter { "+" in it.title }.map { it.title to it.icon.resourceId }.toSet())
        // The start marker sits on the first point and the end marker on the last one.
        assertEquals(listOf(22.5, 114.0), map.markers.single { it.icon.resourceId == dogspoints[0] }.at())
        assertEquals(listOf(22.51, 114.0), map.markers.single { it.icon.resourceId == endpoints[0] }.at())
        map.performMarkerClick(map.markers.single { it.icon.resourceId == dogspoints[0] })
        idle(50)
        assertEquals("Total track distance: 1.11km", infoText(R.id.tv_distance_sum))

        // A fix stamped now extends Rex's shown line while the track view is on.
        feed("Gps#864000000000001,22.52,N,114.0,E,10,3,${time.format(Date())}")
        assertEquals(LatLng(22.52, 114.0), map.polylines.single { it.color == 0xFF0A54A2.toInt() }.points.last())
        // Turning the track view off removes all lines and track markers and leaves the two live
        // dog markers.
        click(R.id.ivTrajectory)
        assertFalse(view(R.id.ivTrajectory).isSelected)
        assertEquals(0, map.polylines.size)
        assertEquals(listOf("Rex", "Max"), map.markers.map { it.title })
    }
}
