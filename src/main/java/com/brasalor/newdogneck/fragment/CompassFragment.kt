/*
 * Shows a compass with one pointer per dog and a list of dog details below it, both driven by the
 * shared `dogs` list. Dog data from BLE is merged into that list on the UI thread, keeping each
 * shown dog's selection. `notifyDogPointer` then turns the list into pointers, using the angle
 * from `MapTool.position` to each dog. The compass rotation follows the sensor angle only between
 * `onResume` and `onPause`. Position-change and clear-cache events rebuild the pointers through
 * the same method.
 */
package com.brasalor.newdogneck.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.DogDetailAdapter
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.enentbus.ClearCache
import com.brasalor.newdogneck.entity.enentbus.DogSelChange
import com.brasalor.newdogneck.entity.enentbus.PositionChange
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.utils.SensorHelper
import com.brasalor.newdogneck.view.DogCompassView
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

class CompassFragment : BaseFragment(), BleHelper.BleInfoCallback {

    private lateinit var dogDetailAdapter: DogDetailAdapter

    private var sensorHelper: SensorHelper? = null

    /**
     * The adapter is built around this same list object, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private var dogs = CopyOnWriteArrayList<Dog>()

    override fun setLayout(): Int {
        return R.layout.fragment_compass
    }

    override fun create(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        BleHelper.addBleInfoCallbacks(this)
        initDogDetailList()
    }

    override fun setListener() {
        // After a tap, only the tapped dog can stay selected. For example, with dog 0 selected,
        // tapping 2 clears 0 and selects 2, and tapping 2 again leaves nothing selected.
        dogDetailAdapter.setOnItemClickListener { _, _, position ->
            dogs.forEachIndexed { index, dog ->
                if (dog.isSel && index != position) {
                    dog.isSel = false
                    dogDetailAdapter.notifyItemChanged(index)
                } else if (index == position) {
                    dog.isSel = !dog.isSel
                    dogDetailAdapter.notifyItemChanged(position)
                }
            }
            notifyDogPointer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (sensorHelper == null) {
            sensorHelper = SensorHelper(requireActivity())
        }
        // A new listener is registered on every resume, and `onPause` unregisters it.
        sensorHelper?.register(object : SensorHelper.OnSensorListener {
            override fun onAngle(angle: Float) {
                requireView().findViewById<DogCompassView>(R.id.dogCompassView).angle = angle
            }
        })
    }

    override fun onPause() {
        super.onPause()
        sensorHelper?.unregister()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the two registrations made in `create`.
        BleHelper.removeBleInfoCallback(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onDogData(dogs: ArrayList<Dog>) {
        super.onDogData(dogs)
        // BLE data is handed to the UI thread before touching the list, adapter and view.
        activity!!.runOnUiThread {
            val list = ArrayList<Dog>()
            dogs.forEach { dog ->
                // keep the selection state of a dog that is already shown
                val shownDog = this.dogs.singleOrNull { it.imei == dog.imei }
                if (shownDog == null) {
                    list.add(dog.copy(isSel = false))
                } else {
                    list.add(dog.copy(isSel = shownDog.isSel))
                }
            }
            this.dogs.clear()
            this.dogs.addAll(list)
            dogDetailAdapter.notifyDataSetChanged()
            notifyDogPointer()
        }
    }

    private fun notifyDogPointer() {
        val list = ArrayList<DogCompassView.Pointer>()
        with(MapTool.position) {
            // With no known position the list stays empty, and the compass is cleared of pointers.
            if (this != null) {
                dogs.forEach { dog ->
                    list.add(
                        DogCompassView.Pointer(
                            MapTool.getAngle(lat, lng, dog.lat, dog.lng).toFloat(), dog.isSel,
                            dog.isOnline
                        )
                    )
                }
            }
        }
        requireView().findViewById<DogCompassView>(R.id.dogCompassView).setDogPointer(list)
        dogDetailAdapter.notifyDataSetChanged()
    }

    @org.greenrobot.eventbus.Subscribe
    fun dogSelChange(dogSelChange: DogSelChange) {

    }

    @org.greenrobot.eventbus.Subscribe
    fun positionChange(positionChange: PositionChange) {
        notifyDogPointer()
    }

    @org.greenrobot.eventbus.Subscribe
    fun clearCache(clearCache: ClearCache) {
        // The following call redraws both the compass and the list from the now empty list.
        dogs.clear()
        notifyDogPointer()
    }

    private fun initDogDetailList() {
        // `dogDetailAdapter` is lateinit, so `setListener` and `onDogData` must not run before
        // this assignment.
        dogDetailAdapter =
            DogDetailAdapter(R.layout.item_dog_detail, dogs)
        requireView().findViewById<RecyclerView>(R.id.rv_dog_detail).adapter = dogDetailAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_dog_detail).layoutManager =
            LinearLayoutManager(activity)
    }

    override fun onPasswordIncorrect() {}
}
