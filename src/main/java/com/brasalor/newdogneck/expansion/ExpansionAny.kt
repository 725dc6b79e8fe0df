/*
 * Logging stubs that do nothing, a one-shot delayed task helper, and formatting a millisecond
 * timestamp as a date string.
 */
package com.brasalor.newdogneck.expansion

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

// 日志输出为空实现
fun Any.myLog(vararg msg: Any?) {
}

// 日志输出为空实现
fun Any.myLog(msg: String) {
}

/**
 * 生成一个延时器
 */
fun timer(delay: Long, run: () -> Unit): Timer {
    val timer = Timer()
    // Runs once after delay milliseconds on the Timer's own background thread, not the UI thread;
    // the Timer is returned so callers can cancel it.
    timer.schedule(object : TimerTask() {
        override fun run() {
            run.invoke()
        }
    }, delay)
    return timer
}

/**
 * 时间戳转日期
 */
fun Long.toDateString(): String {
    val date = Date(this)
    // Uses the device's default locale and time zone.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return format.format(date)
}
