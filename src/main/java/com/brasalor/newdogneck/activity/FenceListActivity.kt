/*
 * Lists the stored fence entities and lets the user edit, delete, toggle or jump to each one. The
 * adapter is built in create over the same fenceEntities list that later steps change, so each
 * change to that list is followed by notifyDataSetChanged. Data is reloaded from ObjectBox in
 * onResume, which runs after create, so returning from the add or edit screen shows fresh rows.
 * Row taps are routed by child view id in setListener.
 */
package com.brasalor.newdogneck.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Switch

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.FenceAdapter
import com.brasalor.newdogneck.cons.KeyIntent
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.entity.enentbus.Move2Position
import com.brasalor.newdogneck.objectbox.ObjectBox

import org.greenrobot.eventbus.EventBus

class FenceListActivity : BaseActivity() {
    private lateinit var fenceAdapter: FenceAdapter
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, because the adapter holds this instance.
     */
    private var fenceEntities:ArrayList<FenceEntity> = arrayListOf()
    override fun setLayout(): Int {
        return R.layout.activity_fence_list
    }

    override fun create(savedInstanceState: Bundle?) {
        initToolbar()
        initFenceList()
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.fanhui)
    }


    /**
     * 初始化列表数据
     */
    private fun initFenceList(){
        fenceAdapter = FenceAdapter(R.layout.item_fence,fenceEntities)
        val rvFenceList = findViewById<RecyclerView>(R.id.rv_fence_list)
        rvFenceList.adapter = fenceAdapter
        rvFenceList.layoutManager = LinearLayoutManager(activity)
        // Only these child ids reach the child click listener in setListener; a new clickable view
        // in the row must be added here too.
        fenceAdapter.addChildClickViewIds(R.id.tv_delete_fence,
            R.id.tv_edit_fence,
            R.id.contentView,
            R.id.sw_fence)
    }

    override fun onResume() {
        super.onResume()
        updateFenceList()
    }

    override fun setListener() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {finish()  }
        // Whole-row clicks are accepted but do nothing; the row's actions come from its child
        // views.
        fenceAdapter.setOnItemClickListener { adapter, view, position ->

        }
        fenceAdapter.setOnItemChildClickListener { adapter, view, position ->
            when{
                view.id == R.id.tv_edit_fence -> editFence(position)
                view.id == R.id.tv_delete_fence ->{
                    AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.delete_it))
                        .setNegativeButton(R.string.cancel,null)
                        .setPositiveButton(R.string.confirm) { _, _ ->
                            ObjectBox.removeEntity(FenceEntity::class.java,fenceEntities[position])
                            // Removed from storage and from the in-memory list by the same
                            // position, so the screen matches the store.
                            fenceEntities.removeAt(position)
                            fenceAdapter.notifyDataSetChanged()
                        }
                        .show()
                }
                view.id == R.id.contentView ->{
                    // Posts the fence's first stored position, then closes this screen; first()
                    // throws if the fence has no positions.
                    EventBus.getDefault().post(Move2Position(fenceEntities[position].positions.first(),Move2Position.TYPE_FENCE))
                    finish()
                }
                view.id == R.id.sw_fence ->{
                    updateSwitch(view,position)
                }
            }

        }

    }
    private fun updateSwitch(view: View, position:Int){
        view as Switch
        // The switch has already toggled when the click arrives, so isChecked is the new state,
        // which is written back and stored.
        fenceEntities[position].isOpenFence = view.isChecked
        ObjectBox.putEntity(FenceEntity::class.java,fenceEntities[position])
    }

    private fun editFence(position:Int){
        startActivity(
            Intent(activity,AddFenceActivity::class.java)
                .putExtra(KeyIntent.UID,fenceEntities[position].uid)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_right,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when{
            item.itemId == R.id.menu_right ->{
                startActivity(AddFenceActivity::class.java)
            }
        }
        // Returns true for every item, so all menu clicks, unknown ones included, are reported as
        // handled.
        return true
    }


    private fun updateFenceList(){
        ObjectBox.getEntity(FenceEntity::class.java){
            fenceEntities.clear()
            fenceEntities.addAll(it)
            fenceAdapter.notifyDataSetChanged()
        }

    }
}
