/*
 * Reads, writes and removes string values in one private SharedPreferences file, which each call
 * opens from the given context.
 */
package com.brasalor.newdogneck.utils

import android.content.Context

/**
 * SharedPreferences工具类
 */
object SharedPreferencesUtils {
    /**
     * 保存在手机里面的文件名
     */
    private const val SP_NAME = "newdogneck_sp"

    /**
     * 保存字符串数据
     */
    fun putString(context: Context, key: String, value: String): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        // commit writes on the calling thread and returns whether the change was stored.
        return editor.commit()
    }

    /**
     * 删除保存的数据
     */
    fun remove(context: Context, key: String) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.remove(key)
        editor.commit()
    }

    /**
     * 获取保存的数据
     */
    fun getString(context: Context, key: String, defValue: String): String {
        val sp =
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Returns defValue when the key is absent; the elvis branch only guards the platform-typed
        // nullable return.
        return sp.getString(key, defValue) ?: ""
    }
}
