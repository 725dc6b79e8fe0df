/*
 * A month grid for the calendar library that draws the selected day as a circle and every day
 * number in a color chosen by its state; days with a scheme get no separate mark. onPreviewHook
 * sets the radius and the paint colors that the other draw callbacks read.
 */
package com.brasalor.newdogneck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {
    //这个是选中日期绘制的圆
    private int mRadius;

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs before the multiply: for 100 by 84 cells the minimum is 84, 84 / 5
        // is 16, so the radius is 32 rather than 33.6.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
        //标记的文本颜色
        mSchemeTextPaint.setColor(Color.parseColor("#000000"));
        //被选中的文本颜色
        mSelectTextPaint.setColor(Color.parseColor("#FFFFFF"));
        //被选中的背景色
        mSelectedPaint.setColor(Color.parseColor("#5788FF"));
        //当天未被选择的文本颜色
        mCurDayTextPaint.setColor(Color.parseColor("#DCDCDC"));
        //其他月份的日期文本颜色
        mOtherMonthTextPaint.setColor(Color.parseColor("#DCDCDC"));
        mCurMonthTextPaint.setColor(Color.parseColor("#DCDCDC"));
    }

    /**
     * Centers the circle in the cell whose top-left corner is (x, y), using the radius from
     * onPreviewHook.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        //绘制选中日期的圆

        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    /**
     * 绘制日期文本
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // mTextBaseLine is measured from the cell top, so adding y places the text in this row.
        final float baselineY = mTextBaseLine + y;
        final int cX = x + mItemWidth / 2;
        // Paint priority is selected, then scheme, then today, then current month, then other
        // months; a selected day that is also today uses mSelectTextPaint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY, mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    /**
     * 绘制标记
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    /**
     * 开始绘制MonthView
     */
    @Override
    protected void onLoopStart(int x, int y) {
    }
}
