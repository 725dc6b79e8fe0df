/*
 * Binds each Dog to a detail row with its name, battery, posture picture, formatted time,
 * selection mark, and its distance from the phone's position as held by MapTool.
 */
package com.brasalor.newdogneck.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.dogmoving
import com.brasalor.newdogneck.entity.dogsitting
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.expansion.toDateString
import com.brasalor.newdogneck.maptools.MapTool
import com.brasalor.newdogneck.view.BatteryView
import kotlin.math.abs

class DogDetailAdapter(layoutResId: Int, data: MutableList<Dog>) :
    BaseQuickAdapter<Dog, BaseViewHolder>(layoutResId, data) {

    /**
     * The picture follows the row position and status as in the plain dog row: online 1 is
     * standing, 2 is moving, anything else is sitting, and offline is standing.
     */
    override fun convert(helper: BaseViewHolder, item: Dog) {
        val dogImg = if (item.isOnline) {
            when (item.status) {
                1 -> {
                    dogstanding[helper.layoutPosition]
                }
                2 -> {
                    dogmoving[helper.layoutPosition]
                }
                else -> {
                    dogsitting[helper.layoutPosition]
                }
            }
        } else {
            dogstanding[helper.layoutPosition]
        }
        // Distance stays blank while MapTool has no position, or when both of the dog's
        // coordinates are zero, which is treated as no fix. Otherwise getDistanceFormat formats
        // the gap from the phone's position to the dog.
        val distance = if (MapTool.position == null) ""
        else if (abs(item.lat) == 0.0 && abs(item.lng) == 0.0) ""
        else
            MapTool.position?.let {
                MapTool.getDistanceFormat(
                    it.lat,
                    it.lng,
                    item.lat,
                    item.lng
                )
            }
        helper.setText(R.id.tv_dog_name, item.name)
            .setText(R.id.tv_dog_power, (item.power.toString() + "%"))
            .setImageResource(R.id.iv_dog, dogImg)
            .setText(R.id.tv_time, item.time.toDateString("yyyy-MM-dd HH:mm:ss"))
            .setText(com.numaxes.canicomgps.R.id.tv_distance, distance)
            .setVisible(R.id.iv_sel_dog, item.isSel)
            .run {
                val batteryView = getView<BatteryView>(R.id.batteryView)
                batteryView.setPower(item.power)
            }
    }

}
