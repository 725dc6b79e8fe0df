/*
 * Static screen about the company: it sets up a back-navigating toolbar and opens the shown web
 * address in a browser chooser.
 */
package com.brasalor.newdogneck.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.brasalor.newdogneck.R
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun setLayout(): Int = R.layout.activity_about

    override fun create(savedInstanceState: Bundle?) {
        initToolbar()
    }

    override fun setListener() {
        toolbar.setNavigationOnClickListener { finish() }
        tv_net.setOnClickListener {
            //跳转到 浏览器 进行访问
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://www.${tv_net.text}")
            startActivity(Intent.createChooser(intent, "Please select a browser"))
        }
    }

    private fun initToolbar() {
        toolbar.setTitle(R.string.about_the_company)
        // The title is set on the toolbar before it becomes the action bar, and then the home
        // button is shown with a custom icon.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 导航按钮显示
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.fanhui) // 导航按钮图标
    }

}
