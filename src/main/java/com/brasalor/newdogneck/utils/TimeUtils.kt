/*
 * Formats dates with a caller-given pattern and derives the default time zone's whole-hour offset
 * in milliseconds. zone builds a "+HHMM" or "-HHMM" string from the raw offset through
 * createGmtOffsetString and appendNumber, then parses its hour part back into an Int.
 */
package com.brasalor.newdogneck.utils

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object TimeUtils {
    /**
     * @date 要转换的日期
     * @format 指定的日期格式
     */
    fun date2String(date: Date, format: String): String {
        val formatter =
            SimpleDateFormat(format)
        return formatter.format(date.time)
    }

    /**
     * 获取本地时区（小时偏移，以毫秒返回）
     */
    val zone: Int
        @Throws(IOException::class)
        get() {
            // 取 "+HHMM" 中的小时部分
            val tempZone = getCurrentTimeZone().substring(0, 3).replace("+", "")
            // E.g. a raw offset of +05:30 gives "+0530", then "05", then 5 * 3600000 = 18000000,
            // dropping the minutes; "-0800" gives -28800000.
            return tempZone.toInt() * 60 * 60 * 1000
        }

    /**
     * 获取当前时区
     */
    private fun getCurrentTimeZone(): String {
        val tz = TimeZone.getDefault()
        return createGmtOffsetString(
            false,
            false, tz.rawOffset
        )
    }

    private fun createGmtOffsetString(
        includeGmt: Boolean,
        includeMinuteSeparator: Boolean, offsetMillis: Int
    ): String {
        // Integer division drops seconds, and the sign is split off so the hours and minutes below
        // are non-negative.
        var offsetMinutes = offsetMillis / 60000
        var sign: Char =
            '+'
        if (offsetMinutes < 0) {
            sign =
                '-'
            offsetMinutes = -offsetMinutes
        }
        val builder = StringBuilder(9)
        if (includeGmt) {
            builder.append("GMT")
        }
        builder.append(sign)
        appendNumber(builder, 2, offsetMinutes / 60)
        if (includeMinuteSeparator) {
            builder.append(':')
        }
        appendNumber(
            builder,
            2, offsetMinutes % 60
        )
        return builder.toString()
    }

    private fun appendNumber(
        builder: StringBuilder,
        count: Int, value: Int
    ) {
        val string = value.toString()
        // Left-pads with zeros to count digits, e.g. 5 with count 2 becomes "05"; longer values
        // are appended unpadded.
        for (i in 0 until count - string.length) {
            builder.append('0')
        }
        builder.append(string)
    }
}
