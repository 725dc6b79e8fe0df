/*
 * Shows the dogs reported over Bluetooth in a list and sends a vibration or e-shock command to the
 * selected ones, then hides both buttons behind a short countdown. New dog data arrives through
 * the BleHelper callback and replaces the contents of the one list the adapter reads. Taps on a
 * row flip that dog's selection and post a DogSelChange, which this fragment also receives to
 * redraw that row. The fragment registers with EventBus and BleHelper in create and unregisters in
 * onDestroyView.
 */
package com.brasalor.newdogneck.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.adapter.DogAdapter
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.databridge.KeyCmd
import com.brasalor.newdogneck.bluetooth.databridge.WriteCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.enentbus.ClearCache
import com.brasalor.newdogneck.entity.enentbus.DogSelChange
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import kotlinx.android.synthetic.main.fragment_training.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TrainingFragment : BaseFragment(), BleHelper.BleInfoCallback {

    private lateinit var dogAdapter: DogAdapter
    private var dogs = arrayListOf<Dog>()
    /**
     * Countdown value shared by the handler and countDownTimer; 4 is the reset value.
     */
    private var count = 4

    // Ticks once a second after a command is sent and restores the buttons when the count runs out
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // requireView() below throws when the fragment has no view, so ticks stop updating
            // once the view is gone.
            if (view == null) return
            // Trace after a click: the immediate message takes count from 4 to 3 and shows "3S",
            // then 2 and 1 follow a second apart, and the fourth tick reaches 0 and restores the
            // buttons, so they stay hidden for about three seconds.
            count--
            if (count == 0) {
                count = 4
                requireView().tv_vibr.visibility = View.VISIBLE
                requireView().tv_sec.visibility = View.GONE
                requireView().tv_e_shock.visibility = View.VISIBLE
                requireView().tv_sec2.visibility = View.GONE
                removeMessages(1)
            } else {
                requireView().tv_sec.text = count.toString() + "S"
                requireView().tv_sec2.text = count.toString() + "S"
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    override fun create(savedInstanceState: Bundle?) {
        initDogList()
        EventBus.getDefault().register(this)
        BleHelper.addBleInfoCallbacks(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending tick so the handler does not keep posting after the fragment is
        // destroyed.
        handler.removeMessages(1)
    }

    /**
     * Counts down 3000 ms in 1000 ms steps on the same count and labels, and on finish resets
     * count to 4 and shows the buttons again.
     */
    private val countDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            myLog(this, "onTick=$millisUntilFinished")
            count--
            showToast("onTick:${millisUntilFinished}|count:${count}")
            requireView().tv_sec.text = count.toString() + "S"
            requireView().tv_sec2.text = count.toString() + "S"
        }

        override fun onFinish() {
            showToast("onFinish|count:${count}")
            count = 4
            requireView().tv_sec.text = "1S"
            requireView().tv_sec2.text = "1S"
            requireView().tv_vibr.visibility = View.VISIBLE
            requireView().tv_sec.visibility = View.GONE
            requireView().tv_e_shock.visibility = View.VISIBLE
            requireView().tv_sec2.visibility = View.GONE
        }
    }

    override fun setListener() {
        requireView().tv_e_shock.setOnClickListener {
            // Each click rebuilds the selection from the dogs' isSel flags; an empty selection
            // sends nothing and leaves the buttons visible.
            val selDogPositions = getSelDogPositions()
            if (selDogPositions.size == 0) {
                showToast(getString(R.string.no_selected_device))
            } else {
                requireView().tv_vibr.visibility = View.GONE
                requireView().tv_sec.visibility = View.VISIBLE
                requireView().tv_sec.text = "3S"
                requireView().tv_e_shock.visibility = View.GONE
                requireView().tv_sec2.visibility = View.VISIBLE
                requireView().tv_sec2.text = "3S"
                // Resets count before the first tick so a click always starts again from "3S".
                count = 4
                handler.sendEmptyMessage(1)

                // The level getter reads the shown level at the moment of sending.
                WriteCmd.pet(
                    selDogPositions,
                    KeyCmd.E_SHOCK,
                    level
                )
                showToast(getString(R.string.sent))
            }
        }
        requireView().tv_vibr.setOnClickListener {
            val selDogPositions = getSelDogPositions()
            if (selDogPositions.size == 0) {
                showToast(getString(R.string.no_selected_device))
            } else {
                requireView().tv_vibr.visibility = View.GONE
                requireView().tv_sec.visibility = View.VISIBLE
                requireView().tv_sec.text = "3S"
                requireView().tv_e_shock.visibility = View.GONE
                requireView().tv_sec2.visibility = View.VISIBLE
                requireView().tv_sec2.text = "3S"
                count = 4
                handler.sendEmptyMessage(1)

                WriteCmd.pet(
                    selDogPositions,
                    KeyCmd.VIBR
                )
                showToast(getString(R.string.sent))
            }
        }

        requireView().sb_e_shock_level.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label shows progress plus one, so progress 0 displays "1"; the level getter
                // then sends this text.
                requireView().tv_e_shock_level.setText((progress + 1).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Only the flag changes here; the row is redrawn by dogSelChange when the posted event
        // comes back.
        dogAdapter.setOnItemClickListener { _, _, position ->
            dogs[position].isSel = !dogs[position].isSel
            EventBus.getDefault().post(DogSelChange(position))
        }

        requireView().cb_sel_all_dog.setOnCheckedChangeListener { _, isChecked ->
            dogs.forEach {
                it.isSel = isChecked
            }
            // Redraws the whole list at once instead of posting one event per dog.
            dogAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun dogSelChange(dogSelChange: DogSelChange) {
        dogAdapter.notifyItemChanged(dogSelChange.position)
    }

    @Subscribe
    fun clearCache(clearCache: ClearCache) {
        // Empties the list the adapter holds and redraws it.
        dogs.clear()
        dogAdapter.notifyDataSetChanged()
    }

    // Level as sent to the collar: always two digits
    private val level: String
        get() {
            val level = requireView().tv_e_shock_level.text.toString()
            // Example: label "1" gives "01", while label "10" is sent as it stands.
            return if (level.length < 2) {
                "0$level"
            } else level
        }

    /**
     * Returns the indices of the selected dogs in ascending order, or an empty list when none are
     * selected.
     */
    private fun getSelDogPositions(): ArrayList<Int> {
        val selDogPositions = arrayListOf<Int>()
        val size = dogs.size
        for (i in 0 until size) {
            if (dogs[i].isSel) {
                selDogPositions.add(i)
            }
        }
        return selDogPositions
    }

    override fun onDogData(dogs: ArrayList<Dog>) {
        super.onDogData(dogs)
        // Moves the update onto the UI thread before it touches the list the adapter reads. The
        // list is cleared and refilled in place because the adapter keeps a reference to this same
        // list.
        activity!!.runOnUiThread {
            this.dogs.clear()
            this.dogs.addAll(dogs)
            dogAdapter.notifyDataSetChanged()
        }
    }

    /**
     * dogAdapter is lateinit, so this must run before any code that uses the adapter.
     */
    private fun initDogList() {
        dogAdapter = DogAdapter(R.layout.item_dog, dogs)
        requireView().rv_dog.adapter = dogAdapter
        requireView().rv_dog.layoutManager = LinearLayoutManager(activity)
    }

    override fun onPasswordIncorrect() {}

    override fun onDestroyView() {
        super.onDestroyView()
        BleHelper.removeBleInfoCallback(this)
        EventBus.getDefault().unregister(this)
    }

    override fun setLayout(): Int {
        return R.layout.fragment_training
    }
}
