package com.brasalor.newdogneck.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A battery outline with a cap on the right, its body filled from the left to the power (0..100).
 */
class BatteryView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private var power = 0

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    //电量
    fun setPower(power: Int) {
        this.power = power.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = maxOf(1f, height / 10f)
        val bodyRight = width * 0.9f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, height - stroke / 2, paint)
        paint.style = Paint.Style.FILL
        canvas.drawRect(bodyRight, height / 4f, width.toFloat(), height * 3 / 4f, paint)
        // A gap of one stroke width is left between the outline and the fill.
        val inner = stroke * 2
        canvas.drawRect(inner, inner, inner + (bodyRight - inner * 2) * power / 100f, height - inner, paint)
    }
}
