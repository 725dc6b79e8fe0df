package com.brasalor.newdogneck

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.brasalor.newdogneck.Launch.Companion.allow
import com.brasalor.newdogneck.Launch.Companion.answer
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.nextStarted
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashAsksForLocationThenOpensMainWithFourTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), allow(splash))
        val intent = nextStarted(splash)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(200)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Map", "Compass", "Training", "BLE"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivMenu).visibility)
        tabs.getTabAt(1)!!.select()
        idle(100)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivMenu).visibility)
    }

    @Test
    fun refusedPermissionKeepsSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        answer(splash, PackageManager.PERMISSION_DENIED)
        idle(800)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
