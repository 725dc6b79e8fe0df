/*
 * Seeds two markers in ObjectBox, reaches the tag list through the main screen, then checks both
 * what is stored and what the list shows after each edit. stored and rows both give
 * name-to-icon-resource pairs, so the two compare directly. Rename and delete act on row 0 and row
 * 1 through AlertDialogs found as the latest dialog. Going to a tag is checked on the main screen,
 * which is still running, and whose tabs and map must react once the list finishes.
 */
package com.brasalor.newdogneck

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brasalor.newdogneck.Launch.Companion.allow
import com.brasalor.newdogneck.Launch.Companion.idle
import com.brasalor.newdogneck.Launch.Companion.nextStarted
import com.brasalor.newdogneck.activity.MainActivity
import com.brasalor.newdogneck.activity.SplashActivity
import com.brasalor.newdogneck.activity.TagListActivity
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.fragment.MapFragment
import com.brasalor.newdogneck.objectbox.ObjectBox
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The tag list screen: rows, rename, delete, go to a tag, back to the map with the hint. */
@RunWith(RobolectricTestRunner::class)
class TagListTest {
    @Test
    fun tagListRenameDeleteAndGoToTheMap() {
        // Both markers are seeded before any screen starts, so the map and the list both load
        // them. The list is expected in insertion order: Car, then Home.
        ObjectBox.putEntity(MarkerEntity::class.java, MarkerEntity(3.0, 4.0, R.mipmap.map_car, "Car"))
        ObjectBox.putEntity(MarkerEntity::class.java, MarkerEntity(5.0, 6.0, R.mipmap.map_home, "Home"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        allow(splash)
        val mainC = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup()
        val main = mainC.get()
        idle(300)
        main.menu(R.id.tvTag)
        val intent = nextStarted(main)
        assertEquals(TagListActivity::class.java.name, intent.component!!.className)
        val listC = Robolectric.buildActivity(TagListActivity::class.java, intent).setup()
        val list = listC.get()
        idle(100)
        val rv = list.findViewById<RecyclerView>(R.id.rv_tag_list)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails the test at once.
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // Each icon is compared by createdFromResId, the resource the drawable was loaded from,
        // not by its pixels.
        fun rows() = (0 until rv.adapter!!.itemCount).map {
            row(it).findViewById<TextView>(R.id.tv_marker_name).text.toString() to
                shadowOf(row(it).findViewById<ImageView>(R.id.iv_marker_icon).drawable).createdFromResId
        }
        // The list is returned right after getEntity, so these checks rely on the callback having
        // filled it before getEntity returns.
        fun stored() = ArrayList<Pair<String, Int>>().also { l -> ObjectBox.getEntity(MarkerEntity::class.java) { l.addAll(it.map { m -> m.tag to m.icon }) } }
        assertEquals(listOf("Car" to R.mipmap.map_car, "Home" to R.mipmap.map_home), rows())

        // Always renames row 0 and picks the icon by its radio button id; the dialog's positive
        // button applies both.
        fun rename(name: String, icon: Int) {
            row(0).findViewById<View>(R.id.tv_rename_marker).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.et_set_marker_tag)!!.setText(name)
            dialog.findViewById<RadioButton>(icon)!!.isChecked = true
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(50)
        }
        rename("Van", R.id.rb_restaurant_set_marker_tag)
        assertEquals(listOf("Van" to R.mipmap.map_restaurant, "Home" to R.mipmap.map_home), stored())
        rename("  ", R.id.rb_order_set_marker_tag) // a blank name keeps the old one, the icon is taken
        // The radio id and the icon need not share a name: rb_order stores map_othertag, while the
        // blank name leaves Van in place.
        assertEquals(listOf("Van" to R.mipmap.map_othertag, "Home" to R.mipmap.map_home), stored())
        // After the rename, the list must show the same pairs as storage.
        assertEquals(stored(), rows())

        // Deletes row 1, Home, after a confirmation carrying delete_it; afterwards only Van
        // remains in storage and on screen.
        row(1).findViewById<View>(R.id.tv_delete_marker).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(list.getString(R.string.delete_it), ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(50)
        assertEquals(listOf("Van" to R.mipmap.map_othertag), stored())
        assertEquals(stored(), rows())

        // Tab 1 is selected first, so the later return to tab 0 proves that the tag click moved
        // the pager.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The map comes from the MapFragment's mapTool, cast to GoogleMap so that its camera and
        // markers can be read.
        val map = (main.supportFragmentManager.fragments.first { it is MapFragment } as MapFragment).mapTool.map as GoogleMap
        // Clicking Van, stored at 3.0, 4.0, must finish the list, set the pager to 0, centre the
        // camera on that point and select ivMark. It must also leave Van as the only map marker,
        // since Home was deleted.
        row(0).findViewById<View>(R.id.contentView).performClick()
        idle(100)
        assertTrue(list.isFinishing)
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(LatLng(3.0, 4.0), map.cameraPosition.target)
        assertTrue(main.findViewById<View>(R.id.ivMark).isSelected)
        assertEquals(listOf("Van"), map.markers.map { it.title })

        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // A second list is started with no intent. Its menu_right item must also close it and
        // return to the map, this time showing the set_marker_hint_msg dialog.
        val againC = Robolectric.buildActivity(TagListActivity::class.java).setup()
        shadowOf(againC.get()).clickMenuItem(R.id.menu_right)
        idle(100)
        assertTrue(againC.get().isFinishing)
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(hint.isShowing)
        assertEquals(main.getString(R.string.set_marker_hint_msg), hint.findViewById<TextView>(android.R.id.message)!!.text.toString())
        againC.destroy()
        listC.destroy()
        mainC.destroy()
    }
}
