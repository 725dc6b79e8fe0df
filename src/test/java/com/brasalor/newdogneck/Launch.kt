package com.brasalor.newdogneck

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start (README): Robolectric is the Android host. This does the host's part only: it builds
 * the app from its manifest, answers the location request as a user tapping Allow would, starts
 * the activity the app asks for, and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class Launch {
    @Test
    fun start() {
        val main = openMain { shot(it, "1-splash") }
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)!!.select()
            idle(300)
            shot(main, "${i + 2}-main-tab-$i")
        }
    }

    companion object {
        /** The user starts the app and allows location; gives the MainActivity it opens. */
        fun openMain(onSplash: (Activity) -> Unit = {}): MainActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            onSplash(splash)
            allow(splash)
            val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
            idle(1500)
            return main
        }

        /** The user taps Allow on the pending permission request. */
        fun allow(activity: Activity) = answer(activity, PackageManager.PERMISSION_GRANTED)

        /** Answers the permission request [activity] started; gives the permissions asked for. */
        fun answer(activity: Activity, result: Int): List<String> {
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).nextStartedActivity // the same request, off the list of started ones
            val permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*permissions)
            activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
            return permissions.toList()
        }

        /** Runs the main looper for about [ms] of real time, for the app's timers and threads. */
        fun idle(ms: Long) {
            val end = System.currentTimeMillis() + ms
            do {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            } while (System.currentTimeMillis() < end)
        }

        /** The intent [activity] starts, waited for up to 5 s. */
        fun nextStarted(activity: Activity) = (0 until 250).firstNotNullOf {
            idle(20)
            shadowOf(activity).nextStartedActivity
        }

        fun shot(activity: Activity, name: String) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screens").mkdirs()
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Launch::class.java)
            result.failures.forEach { println(it.trace) }
            println("${result.runCount - result.failureCount} passed, ${result.failureCount} failed")
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
