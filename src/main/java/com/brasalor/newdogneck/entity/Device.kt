/*
 * Pairs a device's optional name and MAC address with its mutable connection status.
 */
package com.brasalor.newdogneck.entity

import com.brasalor.newdogneck.cons.BleStatus

data class Device(
    val name:String?,
    val mac:String?,
    var bleStatus: BleStatus
)
