/*
 * Turns accelerometer and magnetometer readings into a compass heading. The constructor looks up
 * both default sensors. register stores the OnSensorListener and subscribes this object to both
 * sensors at game rate. Each event replaces the matching stored vector and recomputes the rotation
 * matrix and orientation. The azimuth is reported in degrees from 0 to 360, but only after it
 * moves at least one degree. Call unregister to stop updates, since the SensorManager keeps this
 * helper registered until then.
 */
package com.brasalor.newdogneck.utils

import android.app.Activity
import android.content.Context.SENSOR_SERVICE
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

class SensorHelper(activity: Activity) : SensorEventListener {
    private var sensorManager: SensorManager? = null // 传感器对象管理类
    private var magneticSensor: Sensor? = null // 地磁场传感器
    private var accelerometerSensor: Sensor? = null // 加速度传感器
    private var onSensorListener: OnSensorListener? = null // 监听角度变化
    private var accelerometerValues =
        FloatArray(3) // 加速度传感器数据
    private var magneticFieldValues = FloatArray(3) // 地磁传感器数据
    private var values =
        FloatArray(3) // 模拟方向传感器的数据（原始数据为弧度）
    /**
     * Output buffer for getRotationMatrix, reused on every event; 9 floats is the 3x3 form it
     * accepts.
     */
    private var r = FloatArray(9)
    /**
     * Last reported heading; it starts at 0, so a first reading within 1 degree of 0 is not
     * reported.
     */
    private var oldAngle = 0f

    init {
        sensorManager =
            activity.getSystemService(SENSOR_SERVICE) as SensorManager // 获取传感器管理
        magneticSensor =
            sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) // 获取默认地磁感应传感器
        accelerometerSensor =
            sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) // 获取默认加速度感应传感器

    }

    /**
     * 设置监听器，并且注册
     */
    fun register(onSensorListener: OnSensorListener) {
        this.onSensorListener = onSensorListener
        sensorManager?.registerListener(
            this,
            magneticSensor,
            SensorManager.SENSOR_DELAY_GAME
        ) // 注册地磁感应器监听
        sensorManager?.registerListener(
            this,
            accelerometerSensor,
            SensorManager.SENSOR_DELAY_GAME
        ) // 注册重力加速度感应器监听
    }

    /**
     * 注销
     */
    fun unregister() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return
        }
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // 更新加速度
            accelerometerValues = event.values
        }
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            // 更新地磁变化
            magneticFieldValues = event.values
        }
        // SensorManager类有诸多用于对传感器数据转换和运算的方法，这两个将重力加速度与地磁变化综合计算，得出手机转向信息，前者即是转向矩阵，后者是方向数组


        // getRotationMatrix（）传入参数，前两个
// 1.接收一个比如是之前定义的9个长度的数组；
// 2.若是要获取倾斜矩阵，就传入一个代表倾斜矩阵的数组
// 3.、4一般为event.values
        SensorManager.getRotationMatrix(
            r,
            null,
            accelerometerValues,
            magneticFieldValues
        )



        // getOrientation（）传入参数
// 1.接受获取到的转向矩阵；
// 2.获取到的返回值，将返回结果按进去的数组顺序分别代表方位角、倾斜角、翻滚角。

        SensorManager.getOrientation(
            r,
            values /* 三个值单位都是弧度，分别对应azimuth、pitch（90~-90）、roll（180~-180）*/
        )
        // The azimuth from getOrientation is in radians in -π..π; e.g. -90° becomes 360 - 90 =
        // 270, so headings run from 0 to 360.
        var angle = Math.toDegrees(values[0].toDouble()).toFloat()
        if (angle < 0) {
            angle = 360 - -angle
        }
        // A plain difference, so a move from 359.5 to 0.2 reads as 359.3 and is reported.
        if (abs(oldAngle - angle) >= 1) {
            onSensorListener?.onAngle(angle)
            oldAngle = angle
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 精度变化时无需处理
    }


    interface OnSensorListener {
        fun onAngle(angle: Float)
    }
}
