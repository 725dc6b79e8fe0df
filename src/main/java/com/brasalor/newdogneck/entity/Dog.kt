/*
 * Describes a tracked dog and the image resources drawn for each dog. Dog holds identity (name,
 * imei) and live readings such as battery, heading, position, status and last update time. These
 * readings are mutable, so callers update one instance in place. The top-level arrays each hold
 * twenty entries in the same order, so one index picks the moving, sitting, standing, point and
 * end-point images and the color of the same dog.
 */
package com.brasalor.newdogneck.entity

import com.brasalor.newdogneck.R

/**
 * The default id is imei.hashCode() widened to Long, or 0 when imei is null. Equal imeis therefore
 * give equal ids, and the id may be negative. time defaults to the moment of construction.
 */
data class Dog(
    //宠物名
    val name:String?,
    //宠物硬件ID
    val imei:String?,
    //电量
    var power:Int = 0,
    //指南针角度
    var angle:Float = 0f,
    //纬度
    var lat:Double = 0.0,
    //经度
    var lng:Double = 0.0,
    //状态
    var status :Int = 0,
    //上次更新时间
    var time: Long = System.currentTimeMillis(),
    //是否被选中展示轨迹
    var isSel : Boolean = false,
    //是否在线
    var isOnline:Boolean = false,
    //数据库id
    var id:Long = (imei?.hashCode()?:0).toLong()
){
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and copy gives the
     * new instance an empty map.
     */
    var map = HashMap<String,Boolean>()
}

/**
 * Index 0 gives dog_1_moving and index 19 gives dog_20_moving; index 20 or above throws
 * ArrayIndexOutOfBoundsException.
 */
val dogmoving = arrayOf(R.mipmap.dog_1_moving,R.mipmap.dog_2_moving,R.mipmap.dog_3_moving,R.mipmap.dog_4_moving,
    R.mipmap.dog_5_moving,R.mipmap.dog_6_moving,R.mipmap.dog_7_moving,R.mipmap.dog_8_moving,R.mipmap.dog_9_moving,
    R.mipmap.dog_10_moving,R.mipmap.dog_11_moving,R.mipmap.dog_12_moving,R.mipmap.dog_13_moving,R.mipmap.dog_14_moving,
    R.mipmap.dog_15_moving,R.mipmap.dog_16_moving,R.mipmap.dog_17_moving,
    R.mipmap.dog_18_moving,R.mipmap.dog_19_moving,R.mipmap.dog_20_moving)
val dogsitting = arrayOf(R.mipmap.dog_1_sitting,R.mipmap.dog_2_sitting,R.mipmap.dog_3_sitting,R.mipmap.dog_4_sitting,
    R.mipmap.dog_5_sitting,R.mipmap.dog_6_sitting,R.mipmap.dog_7_sitting,R.mipmap.dog_8_sitting,R.mipmap.dog_9_sitting,
    R.mipmap.dog_10_sitting,R.mipmap.dog_11_sitting,R.mipmap.dog_12_sitting,R.mipmap.dog_13_sitting,R.mipmap.dog_14_sitting,
    R.mipmap.dog_15_sitting,R.mipmap.dog_16_sitting,R.mipmap.dog_17_sitting,
    R.mipmap.dog_18_sitting,R.mipmap.dog_19_sitting,R.mipmap.dog_20_sitting)
val dogstanding = arrayOf(R.mipmap.dog_1_standing,R.mipmap.dog_2_standing,R.mipmap.dog_3_standing,R.mipmap.dog_4_standing,
    R.mipmap.dog_5_standing,R.mipmap.dog_6_standing,R.mipmap.dog_7_standing,R.mipmap.dog_8_standing,R.mipmap.dog_9_standing,
    R.mipmap.dog_10_standing,R.mipmap.dog_11_standing,R.mipmap.dog_12_standing,R.mipmap.dog_13_standing,R.mipmap.dog_14_standing,
    R.mipmap.dog_15_standing,R.mipmap.dog_16_standing,R.mipmap.dog_17_standing,
    R.mipmap.dog_18_standing,R.mipmap.dog_19_standing,R.mipmap.dog_20_standing)

val dogspoints = arrayOf(R.mipmap.dog_1_point,R.mipmap.dog_2_point,R.mipmap.dog_3_point,R.mipmap.dog_4_point,
    R.mipmap.dog_5_point,R.mipmap.dog_6_point,R.mipmap.dog_7_point,R.mipmap.dog_8_point,R.mipmap.dog_9_point,
    R.mipmap.dog_10_point,R.mipmap.dog_11_point,R.mipmap.dog_12_point,R.mipmap.dog_13_point,R.mipmap.dog_14_point,
    R.mipmap.dog_15_point,R.mipmap.dog_16_point,R.mipmap.dog_17_point,
    R.mipmap.dog_18_point,R.mipmap.dog_19_point,R.mipmap.dog_20_point)

/**
 * End-point markers use the same 0..19 indexing as the arrays above.
 */
val endpoints = arrayOf(R.mipmap.end_point_1,R.mipmap.end_point_2,R.mipmap.end_point_3,R.mipmap.end_point_4,
    R.mipmap.end_point_5,R.mipmap.end_point_6,R.mipmap.end_point_7,R.mipmap.end_point_8,R.mipmap.end_point_9,
    R.mipmap.end_point_10,R.mipmap.end_point_11,R.mipmap.end_point_12,R.mipmap.end_point_13,R.mipmap.end_point_14,
    R.mipmap.end_point_15,R.mipmap.end_point_16,R.mipmap.end_point_17,
    R.mipmap.end_point_18,R.mipmap.end_point_19,R.mipmap.end_point_20)

//20个颜色
val dogscolors = arrayOf("#0A54A2","#442A6E","#F2AA08","#69D13B","#CA0016","#0E6A3A","#D80065","#17B5C9","#5C402B",
    "#A7896E","#752C37","#BC860A","#656019","#9A8E24","#B3584D","#D9939E","#9177B4","#6A8FB8","#662E6F","#B9D467")
