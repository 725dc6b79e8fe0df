/*
 * Splash screen drawn under a translucent status bar that asks for fine and coarse location and,
 * once both are granted, opens MainActivity after 500 ms and finishes itself.
 */
package com.brasalor.newdogneck.activity

import android.Manifest
import android.os.Bundle

import com.brasalor.newdogneck.R
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.Timer
import java.util.TimerTask

class SplashActivity:BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_splash
    }

    override fun create(savedInstanceState: Bundle?) {
        fill()
        val permission = RxPermissions(activity)
        permission.request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe {
                // If either permission is refused, nothing is scheduled and the splash stays open.
                if(it){
                    Timer().schedule(object :TimerTask(){
                        override fun run() {
                            startActivity(MainActivity::class.java)
                            finish()
                        }
                    },500)

                }
        }

    }

    override fun setListener() {}
}
