/*
 * Tests whether a longitude/latitude point lies inside a polygon of Position vertices by ray
 * casting. It counts the edges whose crossing of the point's latitude lies at a smaller longitude
 * than the point, and treats an odd count as inside.
 */
package com.brasalor.newdogneck.utils

import com.brasalor.newdogneck.entity.Position
import kotlin.math.abs

/**
 * 特征点多边形
 */
object FenceUtils {
    /**
     * 判断点是否在多边形内部
     * @lng: 经度，等同于x。
     * @lat: 纬度，等同于y。
     * @ps: 特征点，即电子围栏内的点，按顺时针排列或逆时针都可以。
     */
    fun isPtInPoly(lng: Double, lat: Double, ps: MutableList<Position>): Boolean {
        var iSum = 0
        val iCount = ps.size
        // 一条直线与Polygon所有边的交点个数
        // 依次取两个相邻顶点
        var lng1: Double
        var lat1: Double
        var lng2: Double
        var lat2: Double
        for (i in 0 until iCount) {
            // 最后一个点与第一个点连线的代码
            if (i == iCount - 1) {
                lng1 = ps[i].lng
                lat1 = ps[i].lat
                lng2 = ps[0].lng
                lat2 = ps[0].lat
            } else {
                lng1 = ps[i].lng
                lat1 = ps[i].lat
                lng2 = ps[i + 1].lng
                lat2 = ps[i + 1].lat
            }
            // The half-open range counts a vertex shared by two edges once, and horizontal edges
            // never pass it. An empty list never enters the loop, so it returns false.
            if (((lat >= lat1) && (lat < lat2)) || ((lat >= lat2) && (lat < lat1))) {
                // 求交点
                val v = lat1 - lat2
                if (abs(v) > 0) {
                    // Interpolates the edge's longitude at the point's latitude; e.g. for edge
                    // (0,0)-(2,2) at lat 1, v is -2 and dLon is 0 - (-2)(-1)/(-2) = 1.
                    val dLon = lng1 - (lng1 - lng2) * (lat1 - lat) / v
                    // 交点在当前点右侧
                    if (dLon < lng) {
                        iSum++
                    }
                }
            }
        }
        // 单边交点为偶数，点在多边形之外
        // 单边交点为奇数，点在多边形之内
        return iSum % 2 != 0
    }
}
