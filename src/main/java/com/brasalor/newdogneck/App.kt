/*
 * Application subclass that publishes itself as a static instance on startup, then initialises the
 * Bluetooth helper and the ObjectBox store.
 */
package com.brasalor.newdogneck

import android.app.Application
import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.objectbox.ObjectBox

class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        BleHelper.initBle(instance)
        ObjectBox.init(this)
    }
}
