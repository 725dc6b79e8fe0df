/*
 * Holds a preference key that suppresses the location-service prompt.
 */
package com.brasalor.newdogneck.cons

object KeySp {
    /**
     * 不再提示开启定位服务
     */
    const val NO_HINT_OPEN_LOCATION = "NO_HINT_OPEN_LOCATION"

}
