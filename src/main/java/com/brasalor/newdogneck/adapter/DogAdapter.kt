/*
 * Binds each Dog to a row showing its name, battery percentage, selection mark and a posture
 * picture chosen from its online state and status code.
 */
package com.brasalor.newdogneck.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.dogmoving
import com.brasalor.newdogneck.entity.dogsitting
import com.brasalor.newdogneck.entity.dogstanding
import com.brasalor.newdogneck.view.BatteryView

class DogAdapter(layoutResId: Int, data: MutableList<Dog>) :
    BaseQuickAdapter<Dog, BaseViewHolder>(layoutResId, data) {

    /**
     * The picture tables are indexed by the row's layout position, so each row takes its own
     * entry. An online dog with status 1 uses dogstanding, 2 uses dogmoving and any other value
     * uses dogsitting, while an offline dog uses dogstanding.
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
        }else{
            dogstanding[helper.layoutPosition]
        }
        helper.setText(R.id.tv_dog_name, item.name)
            .setText(R.id.tv_dog_power, (item.power.toString() + "%"))
            .setImageResource(R.id.iv_dog, dogImg)
            .setVisible(R.id.iv_sel_dog, item.isSel)
            .run {
                // The same power value drives the BatteryView drawing beside the percentage text.
                val batteryView = getView<BatteryView>(R.id.batteryView)
                batteryView.setPower(item.power)
            }
    }

}
