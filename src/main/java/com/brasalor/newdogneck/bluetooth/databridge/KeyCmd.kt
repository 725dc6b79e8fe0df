package com.brasalor.newdogneck.bluetooth.databridge

/**
 * These are prefixes before '#' in device lines. They are compared case-sensitively in FormatCmd.
 */
object KeyCmd {
    //连接成功
    const val CONNECT = "CONECT:OK\r\n"
    const val GPS = "Gps"

    //设备版本
    const val VER = "Ver"

    /**
     * 震动
     */
    const val VIBR = "1"

    /**
     * 电击
     */
    const val E_SHOCK = "0"

    //轨迹
    const val TRAIL = "Trail"

    //宠物ID
    const val PET = "Pet#"

    //单狗
    const val F02 = "F02"

    //删除狗
    const val F03 = "F03"

    //全部狗
    const val F01 = "F01"
}
