/*
 * Shows a dialog with year, month and day wheels and, on confirm, hands the picked values to an
 * OnDateSetListener as three strings. The constructor starts from today's date. setDate and
 * setShowFields may be called before or after show: they always store their values, but only push
 * them to the wheels once onCreate has found the pickers, which a non-null yearPicker signals.
 * onCreate sets the wheel bounds and puts a listener on the year and month wheels, so the day
 * wheel's maximum always matches the selected month's length.
 */
package com.priberen.xintoumama.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.Calendar;

/**
 * 日期选择Dialog（年、月、日三个滚轮，可只显示其中几个）<br/>
 * 内容在onCreate中设置，调用方可在show之前requestWindowFeature
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Lowest year the year wheel offers; onCreate reads the current year as the highest, so later
     * years cannot be picked.
     */
    private static final int MIN_YEAR = 2000;

    private NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Initial values that showDate copies into the wheels; scrolling does not write back to them,
     * and confirm reads the wheels instead.
     */
    private int year, month, day;           // month从1开始
    private boolean showYear = true, showMonth = true, showDay = true;
    private OnDateSetListener onDateSetListener;

    public DatePickerDialog(Context context) {
        super(context, R.style.m_dialogstyle);
        // 默认今天
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives the 1..12 range the month wheel uses.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datepicker);
        yearPicker = (NumberPicker) findViewById(R.id.np_year);
        monthPicker = (NumberPicker) findViewById(R.id.np_month);
        dayPicker = (NumberPicker) findViewById(R.id.np_day);
        findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_picker_confirm).setOnClickListener(this);

        // Blocking descendant focus keeps each wheel's inner text field from taking focus, so
        // values change only by scrolling.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        // Without wrapping, scrolling past the current year does not jump back to MIN_YEAR.
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // No maximum is set here; updateDayRange sets it when showDate runs below.
        dayPicker.setMinValue(1);

        // 年或月变化时，日的范围跟随所选月份
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);

        // showDate runs after the bounds above are set, so the stored year and month land on
        // wheels that already have their ranges.
        showDate();
        showFields();
        ViewParamsSetUtil.setDialogPosition(this);
    }

    /**
     * 设置初始日期，month从1开始；不大于0的值保持今天的对应值
     */
    public void setDate(int year, int month, int day) {
        if (year > 0) {
            this.year = year;
        }
        if (month > 0) {
            this.month = month;
        }
        if (day > 0) {
            this.day = day;
        }
        // Before onCreate the pickers are null, so the values are only kept and onCreate shows
        // them later.
        if (yearPicker != null) {
            showDate();
        }
    }

    /**
     * 设置显示哪些滚轮
     */
    public void setShowFields(boolean year, boolean month, boolean day) {
        showYear = year;
        showMonth = month;
        showDay = day;
        if (yearPicker != null) {
            showFields();
        }
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    /**
     * The day range must be recomputed after year and month are set and before the day is set: for
     * setDate(2020, 2, 29), February 2020 gives a maximum of 29, so day 29 fits.
     */
    private void showDate() {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateDayRange();
        dayPicker.setValue(day);
    }

    private void showFields() {
        yearPicker.setVisibility(showYear ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing the calendar drops the current time fields, and setting day 1 of the picked month
     * (month minus 1, because Calendar months start at 0) lets getActualMaximum return that
     * month's length. For example, year 2021 with month 2 gives 28, and year 2020 with month 2
     * gives 29.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_picker_confirm:
                // 月、日不补零，调用方自行补零
                if (onDateSetListener != null) {
                    // Values come from the wheels, not from the year/month/day fields, so they
                    // reflect what the user scrolled to.
                    onDateSetListener.onDateSet(String.valueOf(yearPicker.getValue()),
                            String.valueOf(monthPicker.getValue()), String.valueOf(dayPicker.getValue()));
                }
                dismiss();
                break;
            case R.id.tv_picker_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 日期选择回调
     */
    public interface OnDateSetListener {
        void onDateSet(String year, String month, String day);
    }
}
