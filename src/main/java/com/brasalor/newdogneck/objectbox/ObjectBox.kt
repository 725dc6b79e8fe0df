/*
 * Wraps one ObjectBox store named "mydb" in a singleton. init builds the shared boxStore from the
 * application context. Every other method looks up the Box for the given entity class through
 * getBox and runs one query, count, put or remove on it. init must run before any other call.
 */
package com.brasalor.newdogneck.objectbox

import android.content.Context

import com.brasalor.newdogneck.entity.MyObjectBox

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.Property

/**
 * ObjectBox数据库工具类
 */
object ObjectBox {
    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException, since
     * it is lateinit.
     */
    lateinit var boxStore: BoxStore

    /**
     * 初始化ObjectBox数据库
     */
    fun init(context: Context) {
        // Uses the application context so the store does not keep a reference to an Activity.
        boxStore = MyObjectBox.builder()
            .androidContext(context.applicationContext)
            .name("mydb")
            .build()
    }

    /**
     * 获取表中所有数据
     */
    fun <T : Any> getEntity(clazz: Class<T>, callback: (List<T>) -> Unit) {
        // The query runs on the calling thread, and the callback gets the whole result before this
        // method returns.
        val find: MutableList<T> = getBox(clazz).query().build().find()
        callback.invoke(find)
    }

    /**
     * 获取表中数据的条数
     */
    fun <T : Any> getEntityCount(clazz: Class<T>): Long = getBox(clazz).count()

    /**
     * 根据条件查找唯一条数据
     */
    fun <T : Any> getUniqueEntity(
        clazz: Class<T>,
        property: Property<T>,
        value: Long
    ): T? {
        // findUnique returns null when nothing matches and throws when more than one object
        // matches.
        return getBox(clazz).query().equal(property, value).build().findUnique()
    }

    /**
     * 添加单个数据
     */
    fun <T : Any> putEntity(clazz: Class<T>, entity: T) {
        getBox(clazz).put(entity)
    }

    /**
     * 添加多个数据
     */
    fun <T : Any> putEntitys(clazz: Class<T>, entitys: ArrayList<T>) {
        getBox(clazz).put(entitys)
    }

    /**
     * 删除一条数据
     */
    fun <T : Any> removeEntity(clazz: Class<T>, t: T) {
        getBox(clazz).remove(t)
    }

    /**
     * 删除表中所有数据
     */
    fun <T : Any> removeAllEntity(clazz: Class<T>) {
        getBox(clazz).removeAll()
    }

    /**
     * 获取表对象
     */
    private fun <T : Any> getBox(clazz: Class<T>): Box<T> = boxStore.boxFor(clazz)
}
