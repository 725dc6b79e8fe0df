/*
 * Binds each Device to a list row, turning its bleStatus into a status label, a text colour and a
 * spinner that is shown only while connecting.
 */
package com.brasalor.newdogneck.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.cons.BleStatus
import com.brasalor.newdogneck.entity.Device

class BleDeviceAdapter(layoutResId: Int, data: MutableList<Device>) :
    BaseQuickAdapter<Device, BaseViewHolder>(layoutResId, data) {
    /**
     * The label starts empty and the colour starts as colorPrimary, so any status not changed
     * below keeps those defaults. CONNECTFAIL gives red connect_fail text, CONNECTED gives
     * colorPrimary connected text, and DISCONNECT gives grey but empty text.
     */
    override fun convert(helper: BaseViewHolder, item: Device) {
        var connectStatus: String = ""
        var connectColor: Int = ContextCompat.getColor(context, R.color.colorPrimary)
        when (item.bleStatus) {
            BleStatus.CONNECTFAIL -> {
                connectColor = Color.RED
                connectStatus = context.getString(R.string.connect_fail)
            }
            BleStatus.CONNECTING -> {
                //正在连接
            }
            BleStatus.CONNECTED -> {
                connectStatus = context.getString(R.string.connected)
            }
            BleStatus.DISCONNECT -> {
                connectColor = Color.GRAY
            }
        }
        // A null device name shows as the literal text NULL.
        helper.setText(
            R.id.tvDeviceName,
            item.name ?: "NULL"
        )
            .setText(R.id.tvDeviceMac, item.mac)
            .setVisible(
                R.id.pbConnecting,
                item.bleStatus == BleStatus.CONNECTING
            )
            .setTextColor(R.id.tvConnectStatus, connectColor)
            .setText(R.id.tvConnectStatus, connectStatus)
    }

}
