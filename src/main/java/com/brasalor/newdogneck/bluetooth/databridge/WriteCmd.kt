/*
 * Builds command strings from KeyCmd values and hands them to BleHelper. Password and connect
 * commands go out on a new thread after a 500 ms pause, while pet and trail commands are written
 * on the caller's thread.
 */
package com.brasalor.newdogneck.bluetooth.databridge

import android.os.SystemClock

import com.brasalor.newdogneck.bluetooth.BleHelper

import java.util.ArrayList

import kotlin.concurrent.thread

object WriteCmd {
    private var selDogs = ArrayList<String>()
    /**
     * 验证密码
     */
    fun sendPassword(password:String){
        thread {
            SystemClock.sleep(500)
            BleHelper.sendPassword(password)
        }
    }

    /**
     * 准备写数据给蓝牙
     */
    fun connect() {
        thread {
            SystemClock.sleep(500)
            BleHelper.write(KeyCmd.CONNECT)
        }
    }

    fun pet(selDogPositions:ArrayList<Int>,cmdType:String,level:String = "00"){
        selDogs.clear()
        // Resets a 20-slot 0/1 mask, one slot per dog. Positions [0, 2] give 10100000000000000000,
        // and a position outside 0..19 throws.
        for (i in 0 until 20){
            selDogs.add("0")
        }
        for (position in selDogPositions){
            selDogs[position] = "1"
        }
        val buffer = StringBuffer()
        buffer.append(KeyCmd.PET)
        buffer.append(cmdType)
        buffer.append(level)
        for (s in selDogs){
            buffer.append(s)
        }
        BleHelper.write(buffer.toString())
    }

    /**
     * 获取全部轨迹
     */
    fun getAllTrail(){
        BleHelper.write(KeyCmd.TRAIL)
    }


}
