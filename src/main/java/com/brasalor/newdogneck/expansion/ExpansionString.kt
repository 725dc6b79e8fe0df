/*
 * Parses text with a SimpleDateFormat pattern into epoch milliseconds.
 */
package com.brasalor.newdogneck.expansion

import java.text.SimpleDateFormat

/**
 * 格式化时间
 */
fun String.toTimeMillis(format: String): Long {
    // Text that does not match the pattern throws ParseException.
    return SimpleDateFormat(format).parse(this).time
}
