package com.brasalor.newdogneck.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    //View加载
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayout(), container, false)

    // Runs after onViewCreated, once a ViewPager2 page has put the view into its container, so
    // views resolve through the activity too; create runs before setListener, as in BaseActivity.
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //创建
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
    fun startActivity(clazz: Class<out Activity>) {
        startActivity(Intent(activity, clazz))
    }
}
