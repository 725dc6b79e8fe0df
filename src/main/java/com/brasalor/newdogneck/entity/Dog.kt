package com.brasalor.newdogneck.entity

/**
 * The default id is imei's hashCode, or 0 for a null imei, so equal imeis share an id.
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
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var map = HashMap<String,Boolean>()
}
