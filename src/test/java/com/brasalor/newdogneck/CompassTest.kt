/*
 * Tests the dog detail tab: its rows, row selection and the compass that points at each dog,
 * turning with the phone's heading. A Robolectric shadow replaces the compass SurfaceView's holder
 * with canvases that record, per colour, the rotation in force at each circle or path draw. show()
 * plays the surface lifecycle and returns the last complete frame, so a test can read where each
 * dog's mark, the north mark and the needle were drawn.
 */
package com.brasalor.newdogneck

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.openMain
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.brasalor.newdogneck.view.DogCompassView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSurfaceView
import kotlin.math.roundToInt

/**
 * The host's part of a SurfaceView: a surface whose canvas notes, per colour, how far it was turned
 * (whole degrees clockwise about its centre) when a circle or a path of that colour was drawn.
 */
@Implements(SurfaceView::class)
class TurnedSurfaceView : ShadowSurfaceView() {
    /**
     * A 1x1 bitmap backs the canvas. Only rotate, drawCircle and drawPath are overridden and
     * recorded; other drawing just lands on the bitmap.
     */
    class Frame : Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
        private var turn = 0f
        val circles = HashMap<Int, Int>()
        val paths = HashMap<Int, Int>()
        val pathBounds = HashMap<Int, RectF>()
        /**
         * Normalises to 0..359. For example, -90 gives (-90 % 360 + 360) % 360 = 270, and 450
         * gives 90.
         */
        private fun turn() = (turn.roundToInt() % 360 + 360) % 360
        override fun rotate(degrees: Float) { turn += degrees }
        /**
         * Keyed by colour, so a later draw in the same colour overwrites an earlier one.
         */
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { circles[paint.color] = turn() }
        override fun drawPath(path: Path, paint: Paint) {
            paths[paint.color] = turn()
            pathBounds[paint.color] = RectF().also { path.computeBounds(it, true) }
        }
    }

    /**
     * Volatile because the view may lock and post canvases from a thread other than the test's.
     */
    @Volatile private var drawing = Frame()
    @Volatile private var posted = Frame()
    private val holder = object : SurfaceHolder by fakeSurfaceHolder {
        // Each lock starts a fresh Frame, so one frame holds exactly one draw pass.
        override fun lockCanvas() = Frame().also { drawing = it }
        // Published only on unlock, so show() never returns a half-drawn frame.
        override fun unlockCanvasAndPost(canvas: Canvas) { posted = drawing }
    }

    @Implementation override fun getHolder(): SurfaceHolder = holder

    /** The host shows the surface, [size] pixels square, for a while, then takes it away; gives the last frame posted. */
    fun show(size: Int = 400): Frame {
        fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, 0, size, size) }
        idle(300)
        fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(holder) }
        // Gives a drawing pass still running after surfaceDestroyed time to end before the frame
        // is read.
        Thread.sleep(50)
        return posted
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TurnedSurfaceView::class])
class CompassTest {
    /**
     * The colours the compass uses for Rex's and Bo's marks. The frames are looked up by these
     * values.
     */
    private val rex = Color.parseColor("#0A54A2")
    private val bo = Color.parseColor("#442A6E")

    @Test
    fun dogsPointersAndCardFollowPositionSelectionAndHeading() {
        // Static state left by other tests is cleared, so no phone position or device version is
        // known at the start.
        MapTool.position = null
        BleHelper.deviceVer = null
        val app = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // Registered before openMain so the activity finds both sensors.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD).also { sensors.addSensor(it) }
        ObjectBox.putEntity(Dog::class.java, Dog("Rex", "861000000000001"))
        ObjectBox.putEntity(Dog::class.java, Dog("Bo", "861000000000002"))
        val main = openMain()
        // Rex 733 m east, Bo 1.11 km north of where the phone will be
        for (line in listOf("Gps#861000000000001,48.8566,N,2.3622,E,35,80,1,20240101120000",
                "Gps#861000000000002,48.8666,N,2.3522,E,35,55,2,20240101120500")) FormatCmd.format("$line\r".toByteArray())
        // The two fixes are parsed here: Rex at 2.3622 E and Bo at 48.8666 N.
        idle(100)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(1)!!.select()
        idle(200)
        val list = main.findViewById<RecyclerView>(R.id.rv_dog_detail)
        val view = main.findViewById<DogCompassView>(R.id.dogCompassView)
        val surface = Shadow.extract<TurnedSurfaceView>(view)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.tv_dog_name, R.id.tv_dog_power, R.id.tv_time, R.id.tv_distance).joinToString("|") { row.findViewById<TextView>(it).text }
        }
        fun selected() = (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.iv_sel_dog).visibility == View.VISIBLE }
        fun tap(row: Int) = list.getChildAt(row).performClick().also { idle(50) }
        assertEquals(listOf("Rex|80%|2024-01-01 12:00:00|", "Bo|55%|2024-01-01 12:05:00|"), rows())
        // With no phone position yet the distance column is empty, and only the grey circle is
        // drawn, unrotated.
        assertEquals(mapOf(Color.parseColor("#DCDCDC") to 0), surface.show().circles)

        val elapsed = SystemClock.elapsedRealtimeNanos()
        // Two fixes at the same spot, two seconds apart in elapsed time.
        for (k in 0..1) shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            latitude = 48.8566; longitude = 2.3522; time = System.currentTimeMillis(); elapsedRealtimeNanos = elapsed + k * 2_000_000_000L
        }).also { idle(50) }
        // Distances appear once the phone has a position: metres for Rex, kilometres with two
        // decimals for Bo.
        assertEquals(listOf("Rex|80%|2024-01-01 12:00:00|733m", "Bo|55%|2024-01-01 12:05:00|1.11km"), rows())
        tap(1)
        assertEquals(listOf(1), selected())
        tap(0)
        assertEquals(listOf(0), selected())
        // Tapping the selected row again clears the selection.
        tap(0)
        assertEquals(listOf<Int>(), selected())
        // Bo is selected, so the needle is drawn in Bo's colour.
        tap(1)
        // heading north: Rex to the right, Bo ahead with the needle, the card's north mark on top
        var frame = surface.show()
        // While heading north, Rex, due east, is turned 90 degrees and Bo, due north, 0.
        assertEquals(listOf(90, 0), listOf(frame.circles[rex], frame.circles[bo]))
        // The red path is the card's north mark, and Bo's path is the needle.
        assertEquals(mapOf(Color.RED to 0, bo to 0), frame.paths)

        // the phone turns east: the card turns left by 90 degrees
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 9.81f)).build())
        // Gravity on z with this magnetic vector reads as a heading of east. Everything turns by
        // -90, so Rex goes 90 to 0 and Bo 0 to 270.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(floatArrayOf(-30f, 0f, -40f)).build())
        frame = surface.show()
        assertEquals(listOf(0, 270), listOf(frame.circles[rex], frame.circles[bo]))
        assertEquals(mapOf(Color.RED to 270, bo to 270), frame.paths)
        // a smaller surface: the north mark and the needle are drawn about its new centre only
        frame = surface.show(200)
        // On a 200-pixel surface both paths centre at 100, not at the 200 of the earlier 400-pixel
        // surface.
        assertEquals(listOf(100f, 100f), listOf(Color.RED, bo).map { frame.pathBounds[it]!!.centerX() })

        tabs.getTabAt(0)!!.select()
        // Clearing the cache from the first tab's menu and confirming empties the dog list,
        // leaving only the grey circle on the compass.
        main.menu(R.id.tvClearCache)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        tabs.getTabAt(1)!!.select()
        idle(100)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(setOf(Color.parseColor("#DCDCDC")), surface.show().circles.keys)
    }
}
