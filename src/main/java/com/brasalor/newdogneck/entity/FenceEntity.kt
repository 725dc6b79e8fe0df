package com.brasalor.newdogneck.entity

import androidx.annotation.Keep
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
@Keep
data class FenceEntity (
    // 围栏名称
    var name: String = "",
    // 是否开启围栏
    var isOpenFence: Boolean = false,
    // 创建时间戳
    var uid: Long = System.currentTimeMillis(),
    @Id
    var id: Long = 0
) {
    /**
     * lateinit: the init block below sets this relation up, as ObjectBox's build plugin would.
     */
    lateinit var positions: ToMany<Position>
    // What ObjectBox's build plugin adds: the store the cursor attaches, read by ToMany, and the
    // relation set up in every constructor.
    @JvmField @Transient var __boxStore: BoxStore? = null
    init { positions = ToMany(this, FenceEntity_.positions) }
}
