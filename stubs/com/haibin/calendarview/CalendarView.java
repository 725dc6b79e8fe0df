// Stand-in for the calendar view library's CalendarView (com.haibin.calendarview, not served): shows one month
// through the MonthView class named by the layout's month_view attribute, marks the scheme dates, selects a
// tapped day, turns to the previous or next month and tells its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brasalor.newdogneck.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a 42-day month grid in the shared items list, which a MonthView subclass draws and
 * reports taps from through onDayTapped; that subclass is created by reflection from the layout's
 * month_view attribute. show rebuilds the grid for another month and tells the month and year
 * listeners. Unless single mode is on, it then selects the 1st of that month. setSchemeDate marks
 * days by their yyyyMMdd key.
 */
public class CalendarView extends FrameLayout {
    private static final String DEFAULT_SCHEME = "*";

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, since it keeps no date range, unlike the
         * library, which reports days outside a set range through it.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    final List<Calendar> items = new ArrayList<>();
    private final MonthView monthView;
    private Map<String, Calendar> schemes = new HashMap<>();
    private int year;
    private int month;
    private Calendar selected;
    private boolean singleMode;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String name = a.getString(R.styleable.CalendarView_month_view);
        a.recycle();
        try {
            monthView = (MonthView) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("month_view must name a MonthView class: " + name, e);
        }
        monthView.mCalendarView = this;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        build();
        // Until single mode is set, a day is always selected: today first.
        for (Calendar c : items) if (c.isCurrentDay()) selected = c;
    }

    /** Fills the 6 x 7 grid from the Sunday on or before the 1st of the shown month. */
    private void build() {
        items.clear();
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < MonthView.ROWS * 7; i++) {
            Calendar c = new Calendar();
            c.setYear(day.get(java.util.Calendar.YEAR));
            c.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            c.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            c.currentMonth = c.getMonth() == month;
            c.currentDay = c.getYear() == now.get(java.util.Calendar.YEAR) && c.getMonth() == now.get(java.util.Calendar.MONTH) + 1
                    && c.getDay() == now.get(java.util.Calendar.DAY_OF_MONTH);
            Calendar scheme = schemes.get(c.toString());
            if (scheme != null) c.setScheme(scheme.hasScheme() ? scheme.getScheme() : DEFAULT_SCHEME);
            items.add(c);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        monthView.invalidate();
    }

    private void show(int year, int month, boolean autoSelect) {
        boolean yearChanged = year != this.year;
        this.year = year;
        this.month = month;
        build();
        if (monthListener != null) monthListener.onMonthChange(year, month);
        if (yearChanged && yearListener != null) yearListener.onYearChange(year);
        if (autoSelect && !singleMode) {
            for (Calendar c : items) {
                if (c.isCurrentMonth()) {
                    select(c, false);
                    break;
                }
            }
        }
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        monthView.invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(calendar, isClick);
    }

    /** A tapped day of the previous or next month turns the view to that month first. */
    void onDayTapped(Calendar calendar) {
        if (!calendar.isCurrentMonth()) {
            show(calendar.getYear(), calendar.getMonth(), false);
            calendar = items.get(items.indexOf(calendar));
        }
        select(calendar, true);
    }

    public void setSelectSingleMode() {
        singleMode = true;
    }

    public void clearSingleSelect() {
        selected = null;
        monthView.invalidate();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** The shown year. */
    public int getCurYear() {
        return year;
    }

    /** The shown month, 1 to 12. */
    public int getCurMonth() {
        return month;
    }

    /** Marks the days whose Calendar.toString() is a key; a mark without scheme text gets a default one. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = new HashMap<>(schemeDates);
        build();
    }

    public void scrollToPre() {
        show(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1, true);
    }

    public void scrollToNext() {
        show(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1, true);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }
}
