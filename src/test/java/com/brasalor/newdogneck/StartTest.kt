/*
 * Runs the launch path under Robolectric, from the splash screen's location request to the main
 * screen's tabs and pop-up menu. Each test builds its own splash screen and passes the intent that
 * screen started into MainActivity, so the main screen receives whatever that intent carries. The
 * helpers allow, answer, idle and nextStarted come from Launch, and each check follows a call to
 * idle.
 */
package com.brasalor.newdogneck

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.brasalor.newdogneck.Launch.Companion.allow
import com.brasalor.newdogneck.Launch.Companion.answer
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.nextStarted
import com.brasalor.newdogneck.activity.AboutActivity
import com.brasalor.newdogneck.activity.FenceListActivity
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.PdfActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.brasalor.newdogneck.activity.TagListActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashAsksForLocationThenOpensMainWithFourTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The list is compared in order, so fine location must be requested before coarse
        // location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), allow(splash))
        val intent = nextStarted(splash)
        // The started intent must name its target class explicitly; an implicit intent has no
        // component and fails here on the !!.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(200)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Titles are read from index 0 up to tabCount, so adding, dropping or reordering a tab
        // changes this list.
        assertEquals(listOf("Map", "Compass", "Training", "BLE"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The menu icon shows on the first tab, Map, and must hide once index 1, Compass, is
        // selected.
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
        // With location denied, the splash screen must start nothing, even after a longer wait
        // than the other tests use.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun menuEntriesOpenTheirScreens() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        allow(splash)
        val controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup()
        val main = controller.get()
        idle(200)
        main.findViewById<View>(R.id.ivMenu).performClick()
        // The menu opens as a popup window, fetched from the application shadow, and its content
        // view serves every open call below.
        val menu = shadowOf(main.application).latestPopupWindow.contentView
        // Clicks one entry and returns the class of the activity it started, or null.
        // Robolectric's nextStartedActivity removes the intent it returns, so each call sees only
        // its own click.
        fun open(id: Int): String? {
            menu.findViewById<View>(id).performClick()
            idle(50)
            return shadowOf(main).nextStartedActivity?.component?.className
        }
        assertEquals(FenceListActivity::class.java.name, open(R.id.ivFence))
        assertEquals(TagListActivity::class.java.name, open(R.id.tvTag))
        // With no collar connected, Track starts nothing and shows the device_not_connected toast
        // instead.
        assertNull(open(R.id.ivTrack))
        assertEquals(main.getString(R.string.device_not_connected), ShadowToast.getTextOfLatestToast())
        // Clear cache starts nothing either; it first asks for confirmation in a dialog carrying
        // clear_cache_hint.
        assertNull(open(R.id.tvClearCache))
        assertEquals(main.getString(R.string.clear_cache_hint), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertEquals(PdfActivity::class.java.name, open(R.id.ivManual))
        assertEquals(AboutActivity::class.java.name, open(R.id.tvAbout))
        controller.destroy()
    }
}
