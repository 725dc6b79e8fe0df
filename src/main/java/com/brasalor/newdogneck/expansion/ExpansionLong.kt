/*
 * Formats a millisecond timestamp using a caller-given SimpleDateFormat pattern.
 */
package com.brasalor.newdogneck.expansion

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 时间戳转日期
 */
fun Long.toDateString(format: String): String {
    return SimpleDateFormat(format).format(Date(this))
}
