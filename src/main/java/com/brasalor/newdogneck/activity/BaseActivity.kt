/*
 * Base for the app's screens: onCreate locks the screen to portrait, inflates the layout id the
 * subclass returns, then calls create and setListener in that order, so listener setup can rely on
 * the views and fields that create prepared.
 */
package com.brasalor.newdogneck.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity:AppCompatActivity() {

    lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Set before the subclass hooks run, so they can already use activity as a Context.
        activity = this
        //View加载
        setContentView(setLayout())
        create(savedInstanceState)
        //监听事件
        setListener()
    }

    //布局文件
    abstract fun setLayout(): Int
    //创建
    abstract fun create(savedInstanceState: Bundle?)
    //监听事件
    abstract fun setListener()

    //activity跳转
    fun startActivity(clazz:Class<out Activity>){
        startActivity(Intent(activity,clazz))
    }

    //设置界面填充 tranlucent 透明
    fun fill(){
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
