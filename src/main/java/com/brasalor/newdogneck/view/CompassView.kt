/*
 * A base SurfaceView that redraws itself on its own thread and rotates its canvas so that drawn
 * content follows a compass heading. surfaceCreated sets isDraw and starts run, which repeatedly
 * locks the canvas, rotates it by an eased angle, calls the subclass's drawContent and sleeps 5 ms
 * between frames. surfaceDestroyed clears isDraw, so the loop stops after its current frame.
 * Callers set angle, and oldAngle closes part of the gap to it on each frame.
 */
package com.brasalor.newdogneck.view

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

abstract class CompassView : SurfaceView, SurfaceHolder.Callback, Runnable {

    /**
     * Volatile because the surface callbacks write it on the UI thread and the drawing thread
     * reads it.
     */
    @Volatile private var isDraw = false
    private var oldAngle = 0f
    var h:Int = 0
    var w:Int = 0

    /** 角度 */
    var angle = 0f

    /** 移速 */
    var moveSpeed = 0.1f

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        holder.addCallback(this)
    }

    abstract fun windowChangle(w:Int,h:Int)

    /**
     * 由子类重写此方法绘图
     */
    abstract fun drawContent(canvas: Canvas)

    /**
     * 实际处理绘图的内部逻辑
     */
    private fun drawUi(canvas: Canvas) {
        pointNorth(canvas)
        drawContent(canvas)
    }

    /**
     * 指北针效果
     */
    private fun pointNorth(canvas: Canvas) {
        // Each frame closes moveSpeed of the remaining gap, so the needle slows as it nears angle;
        // when a step passes 0 or 360 the value wraps to the other end.
        if (oldAngle < angle) {
            if (angle - oldAngle > 270) {// 左转动画
                oldAngle -= (360 - angle + oldAngle) * moveSpeed
                if (oldAngle <= 0f) {
                    oldAngle = 360.0f
                }
            } else {// 右转动画
                oldAngle += (angle - oldAngle) * moveSpeed
            }

        } else if (oldAngle > angle) {
            // Gaps over 270 degrees are crossed the short way through north. For example, angle 10
            // with oldAngle 350 adds (360-350+10)*0.1 = 2, giving 352 instead of swinging back
            // through 180.
            if (angle - oldAngle < -270) {
                oldAngle += (360 - oldAngle + angle) * moveSpeed
                if (oldAngle >= 360) {
                    oldAngle = 0.0f
                }
            } else {
                oldAngle -= (oldAngle - angle) * moveSpeed
            }
        }
        // 旋转canvas
        canvas.rotate(-oldAngle, width / 2f, height / 2f)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Passes the new surface size to the subclass on every size or format change.
        windowChangle(width,height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isDraw = false
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        isDraw = true
        Thread(this).start()

    }

    override fun run() {
        while (isDraw) {
            val canvas = holder.lockCanvas()
            try {
                // Exceptions thrown while drawing a frame are printed, and the loop goes on to the
                // next frame.
                drawUi(canvas)

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            SystemClock.sleep(5)
        }
    }

}
