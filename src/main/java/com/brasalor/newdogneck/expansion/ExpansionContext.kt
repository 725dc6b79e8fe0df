/*
 * Extensions for toasts, SharedPreferences access and dp/px conversion. Every preference helper
 * opens the private file named by the global SHARE_FILE_NAME at call time, so a change to that
 * variable affects later reads and writes. Each getter returns a fixed default when the key is
 * absent.
 */
package com.brasalor.newdogneck.expansion

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Show toast.
 * @param msg The string msg.
 */
fun Context.showToast(msg: String) {
    // An empty message shows no toast; the resource-id overloads have no such check.
    if (msg.isNotEmpty()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Show toast.
 * @param msg The res id.
 */
fun Context.showToast(msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Show toast.
 * @param msg The string msg.
 */
fun Fragment.showToast(msg: String) {
    if (msg.isNotEmpty()) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Show toast.
 * @param msg The res id.
 */
fun Fragment.showToast(msg: Int) {
    // The toast is built with the fragment's host activity as the context.
    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
}

// 共享 preference 文件名
var SHARE_FILE_NAME = ""

fun Context.putStringToShared(key: String, value: String?) {
    // The file name is read on every call, not cached.
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // apply() updates the in-memory values at once and writes to disk in the background.
    preferences.edit().putString(key, value).apply()
}

fun Context.getStringByShared(key: String): String? {
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key returns an empty string.
    return preferences.getString(key, "")
}

fun Context.putIntToShared(key: String, value: Int) {
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    preferences.edit().putInt(key, value).apply()
}

fun Context.getIntByShared(key: String): Int {
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key returns -1, which looks the same as a stored -1.
    return preferences.getInt(key, -1)
}

fun Context.putBooleanToShared(key: String, value: Boolean) {
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    preferences.edit().putBoolean(key, value).apply()
}

fun Context.getBooleanByShared(key: String): Boolean {
    val preferences = getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key returns false.
    return preferences.getBoolean(key, false)
}

// dp 转 px
fun Context.dp2px(dp: Int): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 +
    // 0.5 = 28px.
    return (dp * scale + .5f).toInt()
}

// px 转 dp
fun Context.px2dp(px: Int): Int {
    val scale = this.resources.displayMetrics.density
    // Rounds to the nearest dp: at density 2.75, 28px gives 10.18 + 0.5, which truncates to 10dp.
    return (px / scale + .5f).toInt()
}

// dp 转 px
fun View.dp2px(dp: Int): Int {
    // Uses the density from the view's own resources.
    val scale = this.resources.displayMetrics.density
    return (dp * scale + .5f).toInt()
}

// px 转 dp
fun View.px2dp(px: Int): Int {
    val scale = this.resources.displayMetrics.density
    return (px / scale + .5f).toInt()
}
