/*
 * Binds each FenceEntity to a row with its name, a creation time derived from its uid, and a
 * switch reflecting whether the fence is turned on.
 */
package com.brasalor.newdogneck.adapter

import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.FenceEntity
import com.brasalor.newdogneck.expansion.toDateString

class FenceAdapter(layoutResId: Int, data: MutableList<FenceEntity>) :
    BaseQuickAdapter<FenceEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: FenceEntity) {
        helper.setText(R.id.tv_fence_name, item.name)
            .setText(R.id.tv_fence_create_time, item.uid.toDateString())
            .run {
                val sw = getView<Switch>(R.id.sw_fence)
                sw.isChecked = item.isOpenFence
            }
    }
}
