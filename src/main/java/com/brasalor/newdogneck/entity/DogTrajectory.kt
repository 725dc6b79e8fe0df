/*
 * Stores one recorded track point of a dog, keyed by imei, with id defaulting to 0.
 */
package com.brasalor.newdogneck.entity

data class DogTrajectory(
    val imei:String,
    val lat:Double,
    val lng:Double,
    val altitude:Double,
    val power:Int,
    val status:Int,
    val time:Long,
    var id:Long = 0
)
