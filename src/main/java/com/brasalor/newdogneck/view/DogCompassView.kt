/*
 * Draws a white compass dial with tick marks, N/E/S/W letters, a red north triangle, colored
 * markers for a list of pointers and a grey hub, all around the view's center. windowChangle turns
 * the view size into coordinates and paths kept in fields, and drawContent reads them, so the
 * geometry must be set before the first draw. Each drawing step turns the canvas about (cx, cy) to
 * an angle, draws at the top of the dial and turns back, so later steps start from an unrotated
 * canvas. setDogPointer supplies the pointers to draw.
 */
package com.brasalor.newdogneck.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet

import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.entity.dogscolors
import com.brasalor.newdogneck.expansion.dp2px

class DogCompassView : CompassView {


    private lateinit var paint: Paint
    private var cx = 0f
    private var cy = 0f
    private var c = 0f
    private var r = 0f
    /**
     * Set to 180 in windowChangle, so each step is 360 / 180 = 2 degrees.
     */
    private var sacleSum = 0 //刻度总数
    private var sacleHeight = 0f //刻度长度
    private var sacleWidth = 0f //刻度粗细
    private var textX = 0f
    private var textY = 0f
    private var pointNorthTriangleLength = 0f //指北标志的三角形边长
    private val pointNorthTrianglePath = Path()
    private val pointerPath = Path()
    private var centerCircleR = 0f
    private lateinit var onlineDog:Bitmap
    private lateinit var offlineDog:Bitmap
    private lateinit var selDog:Bitmap
    private lateinit var bitmapRect:Rect
    /**
     * Stays null until setDogPointer is called; while null, no pointers are drawn.
     */
    private var pointers:List<Pointer>? = null
    /**
     * Each entry is a color string passed to Color.parseColor; pointers take these colors in turn.
     */
    private val colorArr = dogscolors
    /**
     * angle is in degrees and goes clockwise from north, since it is passed straight to
     * canvas.rotate.
     */
    data class Pointer(var angle:Float,var isSel:Boolean,var isOnline:Boolean)

    constructor(context: Context?) : super(context) {
         paint = Paint()
        paint.run {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = dp2px(16).toFloat()
        }
        bitmapRect = Rect()
        onlineDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_online)
        offlineDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_offline)
        selDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_selected)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint()
        paint.run {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = dp2px(16).toFloat()
        }
        bitmapRect = Rect()
        onlineDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_online)
        offlineDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_offline)
        selDog = BitmapFactory.decodeResource(resources,R.mipmap.dog_selected)

    }

    /**
     * The order sets the layers: the hub is drawn last, so it covers where the pointer triangles
     * meet at the center.
     */
    override fun drawContent(canvas: Canvas) {
        canvas.drawColor(Color.parseColor("#FFFFFF"))
        drawSacle(canvas)
        drawPointNorthTriangle(canvas)
        drawPointerPath(canvas)
        drawCenterCircle(canvas)

    }

    private fun drawPointerPath(canvas: Canvas) {
        pointers?.let{ pointers ->
            var index = 0
            pointers.forEach { pointer ->
                canvas.rotate(pointer.angle,cx,cy)
                // The modulo makes the colors repeat, so with 3 colors the fourth pointer gets the
                // first color again.
                paint.color = Color.parseColor(colorArr[index % colorArr.size])
                if(pointer.isSel){
                    canvas.drawPath(pointerPath,paint)
                }

                // bitmapRect sits just below the ticks at the top of the dial, so after the
                // rotation this 20 px dot lands on the rim at the pointer's angle.
                canvas.drawCircle(bitmapRect.centerX().toFloat(),bitmapRect.centerY().toFloat(),20f,paint)

                // Undoing the rotation stops the angles of later pointers from adding up.
                canvas.rotate(-pointer.angle,cx,cy)
                index++
            }
        }
    }

    private fun drawCenterCircle(canvas: Canvas) {
        paint.color = Color.parseColor("#DCDCDC")
        canvas.drawCircle(cx,cy,centerCircleR,paint)
    }

    private fun drawPointNorthTriangle(canvas: Canvas) {
        // Stroke width and FILL style stay on the shared paint and apply to the lines drawn in the
        // next frame's drawSacle.
        paint.strokeWidth = sacleWidth
        paint.color = Color.RED
        paint.style = Paint.Style.FILL
        canvas.drawPath(pointNorthTrianglePath,paint)
    }

    private fun drawSacle(canvas: Canvas) {
        for(i in 0 until sacleSum){
            // Integer division; with 180 ticks, tick i sits at 2*i degrees, so i = 45 gives 90
            // degrees, which is labeled E.
            val rotateAngle = i * (360 / sacleSum)
            paint.color = Color.BLACK
            // Black is reset on every pass because the minor-tick branch leaves the paint grey.
            canvas.rotate(rotateAngle.toFloat(),cx,cy)
            when(rotateAngle.toFloat()){
                0f -> canvas.drawText("N",textX,textY,paint)
                90f -> canvas.drawText("E",textX,textY,paint)
                180f -> canvas.drawText("S",textX,textY,paint)
                270f -> canvas.drawText("W",textX,textY,paint)
            }
            // Every 30 degrees (every 15th tick) gets a full-length tick; the others are 3/5 as
            // long.
            if(rotateAngle % 30f == 0f){
                canvas.drawLine(cx,pointNorthTriangleLength,cx,pointNorthTriangleLength + sacleHeight,paint)
            }else{
                paint.color = Color.GRAY
                canvas.drawLine(cx,pointNorthTriangleLength,cx,pointNorthTriangleLength + sacleHeight / 5 * 3,paint)
            }
            canvas.rotate(-rotateAngle.toFloat(),cx,cy)
        }

    }

    override fun windowChangle(width: Int, height: Int) {
        cx = width / 2f
        cy = height / 2f
        // r is the smaller side, so c = 2π·r; for a 1080 px wide view, c ≈ 6786 and sacleWidth ≈
        // 6786 / 180 × 0.1 ≈ 3.8 px.
        r = Math.min(width, height).toFloat()
        c = (2 * Math.PI * r).toFloat()  // 周长c
        pointNorthTriangleLength = dp2px(20).toFloat()
        pointNorthTrianglePath.reset()
        // The triangle's tip is at y = L/5 and its base at 4L/5, with a base width of L, so it
        // fits above the ticks, which start at y = L.
        pointNorthTrianglePath.moveTo(cx,pointNorthTriangleLength / 5 * 1)
        pointNorthTrianglePath.lineTo(cx - pointNorthTriangleLength / 2,pointNorthTriangleLength / 5 * 4)
        pointNorthTrianglePath.lineTo(cx + pointNorthTriangleLength / 2,pointNorthTriangleLength / 5 * 4)
        sacleSum = 180
        sacleWidth = c / sacleSum * 0.1f
        sacleHeight = dp2px(15).toFloat()
        textX = cx
        textY = pointNorthTriangleLength + sacleHeight + paint.textSize
        centerCircleR = dp2px(14).toFloat()
        // The rectangle is the size of the online bitmap, centered on cx and placed right below
        // the ticks.
        bitmapRect.set((cx - onlineDog.width / 2).toInt(),
            (pointNorthTriangleLength + sacleHeight).toInt(),
            (cx + onlineDog.width / 2).toInt(),
            (pointNorthTriangleLength + sacleHeight + onlineDog.height).toInt()
        )

        pointerPath.reset()
        // A thin triangle points from the bottom of bitmapRect down to a 14 dp wide base at the
        // center.
        pointerPath.moveTo(cx,pointNorthTriangleLength + sacleHeight + onlineDog.height)
        pointerPath.lineTo(cx - dp2px(7),cy)
        pointerPath.lineTo(cx + dp2px(7),cy)


    }

    /**
     * Only the list reference is stored; this call does not itself request a redraw.
     */
    fun setDogPointer(pointers:List<Pointer>){
        this.pointers = pointers
    }
}
