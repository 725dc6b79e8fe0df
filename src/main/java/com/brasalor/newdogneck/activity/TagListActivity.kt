/*
 * Lists the stored MarkerEntity records and lets the user delete one, change its icon and tag, or
 * jump to it on the map. create builds the adapter over datas and fills datas from the ObjectBox
 * callback. setListener needs create to have run first, because markerAdapter is lateinit. Each
 * edit changes datas at the clicked position, writes or removes the entity through ObjectBox, then
 * calls notifyDataSetChanged. Picking a marker or the right menu item posts an EventBus event and
 * closes the screen.
 */
package com.brasalor.newdogneck.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.MarkerAdapter
import com.brasalor.newdogneck.entity.MarkerEntity
import com.brasalor.newdogneck.entity.Position
import com.brasalor.newdogneck.entity.enentbus.Move2MapFragment
import com.brasalor.newdogneck.entity.enentbus.Move2Position
import com.brasalor.newdogneck.objectbox.ObjectBox

import kotlinx.android.synthetic.main.activity_tag_list.*
import kotlinx.android.synthetic.main.dialog_set_marker_tag.view.*

import org.greenrobot.eventbus.EventBus

class TagListActivity : BaseActivity() {

    /**
     * The adapter positions passed to the click handlers are used as indexes into this list, so it
     * must match what the adapter shows.
     */
    private var datas: ArrayList<MarkerEntity> = ArrayList()
    private lateinit var markerAdapter: MarkerAdapter

    override fun setLayout(): Int {
        return R.layout.activity_tag_list
    }

    override fun create(savedInstanceState: Bundle?) {
        initToolbar()

        markerAdapter = MarkerAdapter(R.layout.item_tag, datas)
        rv_tag_list.adapter = markerAdapter
        rv_tag_list.layoutManager = LinearLayoutManager(activity)
        // Only these three view ids reach the child click listener that setListener installs.
        markerAdapter.addChildClickViewIds(R.id.tv_delete_marker, R.id.tv_rename_marker, R.id.contentView)

        // The callback clears the list before adding, so a repeated callback replaces the entries
        // instead of duplicating them.
        ObjectBox.getEntity(MarkerEntity::class.java) {
            datas.clear()
            datas.addAll(it)
            markerAdapter.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        //返回按钮的点击事件，关闭该界面
        toolbar.setNavigationOnClickListener {
            finish()
        }

        markerAdapter.setOnItemChildClickListener { _, view, position ->

            if (view.id == R.id.tv_delete_marker) {
                // Nothing is removed until the user confirms; a cancel leaves both the store and
                // the list unchanged.
                AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.delete_it))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) {_, _ ->
                        val entity = datas[position]
                        ObjectBox.removeEntity(MarkerEntity::class.java, entity)
                        datas.removeAt(position)
                        markerAdapter.notifyDataSetChanged()
                    }.show()
            } else if (view.id == R.id.tv_rename_marker) {
                showSetMarkerTagOptionDialog(position)
            } else if (view.id == R.id.contentView) {
                // Sends the marker's coordinates as a TYPE_MARKER move, then closes this screen.
                EventBus.getDefault().post(Move2Position(Position(datas[position].lat, datas[position].lng), Move2Position.TYPE_MARKER))
                finish()
            }
        }
    }

    /**
     * Opens a dialog to pick an icon and rename the marker at position, saving both on confirm.
     */
    fun showSetMarkerTagOptionDialog(position: Int) {
        val dialogView = View.inflate(activity, R.layout.dialog_set_marker_tag, null)
        // Inside apply, the synthetic ids such as rb_home_set_marker_tag and et_set_marker_tag
        // resolve against the inflated dialogView, not the activity layout.
        dialogView.apply {
            AlertDialog
                .Builder(activity)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    var res = R.mipmap.map_home

                    if (rb_home_set_marker_tag.isChecked) {
                        res = R.mipmap.map_home
                    } else if (rb_car_set_marker_tag.isChecked) {
                        res = R.mipmap.map_car
                    } else if (rb_restaurant_set_marker_tag.isChecked) {
                        res = R.mipmap.map_restaurant
                    } else if (rb_order_set_marker_tag.isChecked) {
                        res = R.mipmap.map_othertag
                    }

                    // The icon is always overwritten: with no radio button checked it becomes
                    // map_home, while with the car button checked it becomes map_car.
                    datas[position].icon = res

                    // 输入不为空白时才更新标签名
                    if (!et_set_marker_tag.text.toString().isBlank()) {
                        // A blank entry such as "   " keeps the old tag, but the icon change above
                        // is still saved.
                        datas[position].tag = et_set_marker_tag.text.toString()
                    }
                    ObjectBox.putEntity(MarkerEntity::class.java, datas[position])
                    markerAdapter.notifyDataSetChanged()
                }
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_right, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, so all selections count as handled, though only menu_right does
     * anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_right -> {
                //关闭该界面，回到地图界面
                EventBus.getDefault().post(Move2MapFragment())
                finish()
            }
        }
        return true
    }

    private fun initToolbar() {
        // The up arrow shown here is handled by the navigation listener in setListener, which
        // calls finish.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.fanhui)
    }
}
