/*
 * Event object that carries a target Position and a type code, FENCE or MARKER, telling receivers
 * what the point belongs to.
 */
package com.brasalor.newdogneck.entity.enentbus

import com.brasalor.newdogneck.entity.Position

// 移动到某个位置
class Move2Position(position: Position, type:Int) {

    var position: Position
    var type: Int = -1

    init {
        this.position = position
        this.type = type
    }

    companion object {
        const val TYPE_FENCE = 1
        const val TYPE_MARKER = 2
    }
}
