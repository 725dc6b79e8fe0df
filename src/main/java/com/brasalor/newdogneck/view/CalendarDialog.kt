/*
 * Shows a month calendar in a dialog where the user picks one day and gets it back as a
 * java.util.Date. onCreate builds the view, the navigation buttons and the year-month header.
 * setSchemeDateList marks days on the calendar, and onCalendarSelect enables confirm only for a
 * day whose scheme is non-empty. The confirm click converts the selection, hands it to the
 * listener set by setOnDateSelectedListener and then closes the dialog.
 */
package com.brasalor.newdogneck.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.brasalor.newdogneck.R
import java.util.Date

class CalendarDialog(context: Context) : Dialog(context), View.OnClickListener, CalendarView.OnCalendarSelectListener {

    interface OnDateSelectedListener {
        fun onDateSelected(date: Date)
    }

    private lateinit var calendarView: CalendarView
    /**
     * Holds a copy of the last list given to setSchemeDateList; each entry is a year-month-day
     * string split on '-'.
     */
    private val schemeDateList = ArrayList<String>()
    private var onDateSelectedListener: OnDateSelectedListener? = null

    private lateinit var currentYearMonthTextView: TextView

    private lateinit var ivConfirmView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflate = layoutInflater.inflate(R.layout.dialog_calendar, null, false)
        calendarView = inflate.findViewById(R.id.calendarView)
        currentYearMonthTextView = inflate.findViewById(R.id.tv_year)
        ivConfirmView = inflate.findViewById(R.id.iv_confirm)
        //默认没有选中日期,确认按钮不可用
        ivConfirmView.isEnabled = false

        //设置单击模式
        calendarView.setSelectSingleMode()
        //取消单选选择的日期
        calendarView.clearSingleSelect()

        // Registering this dialog sends every selection through onCalendarSelect, which decides
        // whether confirm stays enabled.
        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                // Takes its values from the callback arguments, while updateYearAndMonth reads
                // curYear and curMonth from the view; both write the same "year - month" form.
                currentYearMonthTextView.text = "$year - $month"
            }
        })

        calendarView.setOnYearChangeListener(object : CalendarView.OnYearChangeListener {
            override fun onYearChange(year: Int) {
                updateYearAndMonth()
            }
        })

        // Fills the header once, before any month or year change arrives.
        updateYearAndMonth()

        inflate.findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        inflate.findViewById<ImageView>(R.id.iv_right).setOnClickListener(this)
        inflate.findViewById<ImageView>(R.id.iv_clean).setOnClickListener(this)
        inflate.findViewById<ImageView>(R.id.iv_confirm).setOnClickListener(this)

        setContentView(inflate)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Must be called after onCreate, since calendarView is assigned there. Each string needs three
     * numeric parts separated by '-', or the toInt or index call throws. Duplicate dates collapse
     * to one map entry keyed by the Calendar's toString, and the first one is kept.
     */
    fun setSchemeDateList(schemeDateList: ArrayList<String>) {
        this.schemeDateList.clear()
        this.schemeDateList.addAll(schemeDateList)

        val map = HashMap<String, Calendar>()
        for (point in this.schemeDateList) {
            val split = point.split("-")
            val schemeCalendar = getSchemeCalendar(split[0].toInt(), split[1].toInt(), split[2].toInt())
            if(!map.containsKey(schemeCalendar.toString())){
                map[schemeCalendar.toString()] = schemeCalendar
            }
        }

        calendarView.setSchemeDate(map)
    }

    private fun updateYearAndMonth() {
        currentYearMonthTextView.text = "${calendarView.curYear} - ${calendarView.curMonth}"
    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        return calendar
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                calendarView.scrollToPre()
            }
            R.id.iv_right -> {
                calendarView.scrollToNext()
            }
            R.id.iv_clean -> {
                this.dismiss()
            }
            R.id.iv_confirm -> {
                // Only year, month and day come from the selection; the other fields keep the
                // current time of day.
                val instance = java.util.Calendar.getInstance()
                instance.set(java.util.Calendar.YEAR, calendarView.selectedCalendar.year)
                // The view's month is 1-based while java.util.Calendar.MONTH is 0-based, so a
                // selected month 3 becomes 2.
                instance.set(java.util.Calendar.MONTH, calendarView.selectedCalendar.month - 1)
                instance.set(java.util.Calendar.DATE, calendarView.selectedCalendar.day)
                onDateSelectedListener?.onDateSelected(instance.time)

                dismiss()
            }
        }
    }

    fun setOnDateSelectedListener(onDateSelectedListener: OnDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    /**
     * A day without a non-empty scheme is deselected at once and a toast is shown, so confirm is
     * never left enabled for such a day.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (calendar?.scheme != null && calendar.scheme.isNotEmpty()) {
            ivConfirmView.isEnabled = true
        }else{
            ivConfirmView.isEnabled = false
            calendarView.clearSingleSelect()
            Toast.makeText(context, R.string.no_tracking_data, Toast.LENGTH_SHORT).show()
        }
    }
}
