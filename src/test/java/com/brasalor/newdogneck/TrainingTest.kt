/*
 * Seeds three dogs, opens the main screen through openMain and connects a Collar whose written
 * buffer collects what the app sends, then works the Training tab. Nothing is sent until a dog is
 * selected. After a shock or vibration command, both command buttons give way to a countdown
 * driven by the main looper's clock. rows marks selected dogs with a trailing star and buttons
 * shows "-" for a hidden view, so each check reads the whole tab state.
 */
package com.brasalor.newdogneck

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.openMain
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    @Test
    fun shockAndVibrationGoToTheSelectedDogsThenTheButtonsCountDown() {
        // Each dog gets a distinct id string ending in its index.
        for ((i, name) in listOf("Rex", "Bo", "Max").withIndex()) ObjectBox.putEntity(Dog::class.java, Dog(name, "86100000000000$i"))
        val main = openMain()
        val collar = Collar()
        collar.connect(main)
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        idle(200)
        val list = main.findViewById<RecyclerView>(R.id.rv_dog)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.tv_dog_name).text.toString() + if (row.findViewById<View>(R.id.iv_sel_dog).visibility == View.VISIBLE) "*" else ""
        }
        fun view(id: Int) = main.findViewById<TextView>(id)
        fun buttons() = listOf(R.id.tv_e_shock, R.id.tv_sec2, R.id.tv_vibr, R.id.tv_sec).map { if (view(it).visibility == View.VISIBLE) view(it).text.toString() else "-" }
        fun send(id: Int): String {
            // Clearing the buffer first makes the returned string hold only what this one click
            // sent.
            collar.written.setLength(0)
            view(id).performClick()
            idle(200)
            return collar.written.toString()
        }
        assertEquals(listOf("Rex", "Bo", "Max"), rows())

        // With no dog selected, both commands write nothing and shock shows the no_selected_device
        // toast.
        assertEquals("", send(R.id.tv_e_shock))
        assertEquals(main.getString(R.string.no_selected_device), ShadowToast.getTextOfLatestToast())
        assertEquals("", send(R.id.tv_vibr))

        list.getChildAt(1).performClick()
        idle(50)
        assertEquals(listOf("Rex", "Bo*", "Max"), rows())
        // The shown level is one above the seek bar progress, so 11 reads as 12.
        main.findViewById<SeekBar>(R.id.sb_e_shock_level).progress = 11
        assertEquals("12", view(R.id.tv_e_shock_level).text)
        // For Bo alone, at list position 1, the part after the seven-character head reads 01. It
        // is padded with zeros to 20 characters and ends with CRLF.
        assertEquals("Pet#012" + "01" + "0".repeat(18) + "\r\n", send(R.id.tv_e_shock))
        assertEquals(main.getString(R.string.sent), ShadowToast.getTextOfLatestToast())
        // Each pass advances the main looper by one second. The counters show 3S, 2S and 1S while
        // both command buttons are hidden, and then the buttons return.
        for (left in listOf("3S", "2S", "1S")) {
            assertEquals(listOf("-", left, "-", left), buttons())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(listOf(main.getString(R.string.e_shock), "-", main.getString(R.string.vibration), "-"), buttons())

        main.findViewById<View>(R.id.cb_sel_all_dog).performClick()
        idle(50)
        assertEquals(listOf("Rex*", "Bo*", "Max*"), rows())
        main.findViewById<SeekBar>(R.id.sb_e_shock_level).progress = 3
        // With all three dogs selected, the same part reads 111, again padded to 20 characters.
        // Vibration starts the same three-second countdown on both counters.
        assertEquals("Pet#100" + "111" + "0".repeat(17) + "\r\n", send(R.id.tv_vibr))
        assertEquals(listOf("-", "3S", "-", "3S"), buttons())
    }
}
