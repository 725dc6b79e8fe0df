/*
 * Binds each MarkerEntity to a row, showing its tag as the name and passing its icon to
 * setImageResource as a drawable resource id.
 */
package com.brasalor.newdogneck.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.MarkerEntity

class MarkerAdapter(layoutResId: Int, data: MutableList<MarkerEntity>) :
    BaseQuickAdapter<MarkerEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MarkerEntity) {
        helper.setText(R.id.tv_marker_name, item.tag)
            .setImageResource(R.id.iv_marker_icon,item.icon)
    }
}
