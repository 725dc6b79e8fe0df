package com.brasalor.newdogneck.cons

/**
 * Connection state of a Device; CONNECTFAIL is kept apart from DISCONNECT.
 */
enum class BleStatus{
    DISCONNECT, //断开
    CONNECTING, //连接中
    CONNECTED, //连接
    CONNECTFAIL //失败
}
