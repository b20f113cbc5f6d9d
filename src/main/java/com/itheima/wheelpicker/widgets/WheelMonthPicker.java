/*
 * A WheelPicker fixed to the months 1 to 12. The constructor loads that list and scrolls to the
 * current month. Each month sits at list position month minus 1. setData is blocked, so the list
 * cannot be replaced.
 */
package com.itheima.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelMonthPicker extends WheelPicker {
    private int selectedMonth;

    private void scrollToSelectedMonth() {
        // Position is month minus 1, so December (12) is position 11; nothing checks the range, so
        // callers must pass 1 to 12.
        setSelectedItemPosition(selectedMonth - 1);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayList months = new ArrayList();
        for (int i = 1; i <= 12; i++)
            months.add(i);
        // Calls the parent's setData directly, because this class's override throws.
        super.setData(months);
        // Calendar.MONTH is zero-based, so March gives 2 and stores 3.
        selectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        scrollToSelectedMonth();
    }

    public int getCurrentMonth() {
        // Reads the value at the wheel's current position, so it follows the user's scrolling.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition()))).intValue();
    }

    public int getSelectedMonth() {
        // Returns the last month set in code; scrolling the wheel does not change it.
        return selectedMonth;
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    public void setSelectedMonth(int month) {
        selectedMonth = month;
        scrollToSelectedMonth();
    }
}
