/*
 * Shows a dialog of five NumberPickers whose values all live in one Calendar. The setters store
 * options and the start date; onCreate reads them once, on the first show, to build the wheels.
 * Each wheel change writes its field back into the Calendar, and the sure button passes the
 * Calendar's time to OnSureLisener. The DateType only hides wheels, and hidden fields keep the
 * start values. Seconds and milliseconds are never set, so the result carries those of the start
 * date or of the moment the dialog was built.
 */
package com.jaldevo.lib.base.view.timepick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.view.timepick.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期/时间选择对话框：按类型显示年、月、日、时、分滚轮，确定后回调所选时间
 */
public class DatePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {
    /**
     * Starts at the current time when setStartDate is never called.
     */
    private final Calendar calendar = Calendar.getInstance();
    private DateType type = DateType.TYPE_YMD;
    private int yearLimt = 10;
    private String title;
    private String messageFormat;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    private TextView tvMessage;
    private NumberPicker npYear, npMonth, npDay, npHour, npMinute;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** 初始选中的时间 */
    public void setStartDate(Date date) {
        // After the first show the wheels no longer follow this, so call it before.
        calendar.setTime(date);
    }

    /** 可选年份：初始年份前后各 yearLimt 年 */
    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    /** 顶部提示行显示当前选择所用的格式 */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepick_dialog);
        ((TextView) findViewById(R.id.timepick_title)).setText(title);
        tvMessage = findViewById(R.id.timepick_message);
        int year = calendar.get(Calendar.YEAR);
        // The year range is fixed here and does not move as the year wheel turns.
        npYear = initPicker(R.id.timepick_year, year - yearLimt, year + yearLimt, year);
        npMonth = initPicker(R.id.timepick_month, 1, 12, calendar.get(Calendar.MONTH) + 1);
        // The day range starts from the start month's length; onValueChange changes it when the
        // year or month changes.
        npDay = initPicker(R.id.timepick_day, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        npHour = initPicker(R.id.timepick_hour, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        npMinute = initPicker(R.id.timepick_minute, 0, 59, calendar.get(Calendar.MINUTE));
        // A type that is neither TYPE_HM nor TYPE_YMD shows all five wheels.
        boolean date = type != DateType.TYPE_HM;
        boolean time = type != DateType.TYPE_YMD;
        npYear.setVisibility(date ? View.VISIBLE : View.GONE);
        npMonth.setVisibility(date ? View.VISIBLE : View.GONE);
        npDay.setVisibility(date ? View.VISIBLE : View.GONE);
        npHour.setVisibility(time ? View.VISIBLE : View.GONE);
        npMinute.setVisibility(time ? View.VISIBLE : View.GONE);
        showMessage();
        findViewById(R.id.timepick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.timepick_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the Calendar, which already holds every wheel
                // change.
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(calendar.getTime());
                }
            }
        });
    }

    private NumberPicker initPicker(int id, int min, int max, int value) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Without wrapping, a wheel stops at its ends; minute 59 cannot step on to 0.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == npYear || picker == npMonth) {
            // 先落到 1 日再换年月，避免 31 日滚到小月时进位
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, npYear.getValue());
            calendar.set(Calendar.MONTH, npMonth.getValue() - 1);
            // The day wheel's maximum follows the new month, and the kept day is clamped to it:
            // day 31, moved from a 31-day month to a 30-day one, becomes 30.
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            npDay.setMaxValue(max);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(npDay.getValue(), max));
        } else if (picker == npDay) {
            // Day, hour and minute go straight into their Calendar fields; only year and month
            // need the day worked out again.
            calendar.set(Calendar.DAY_OF_MONTH, newVal);
        } else if (picker == npHour) {
            calendar.set(Calendar.HOUR_OF_DAY, newVal);
        } else if (picker == npMinute) {
            calendar.set(Calendar.MINUTE, newVal);
        }
        showMessage();
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(calendar.getTime());
        }
    }

    private void showMessage() {
        // A null format hides the line. Otherwise SimpleDateFormat formats the Calendar on every
        // change, so "HH:mm" shows hour and minute, and an invalid pattern throws
        // IllegalArgumentException here.
        if (messageFormat == null) {
            tvMessage.setVisibility(View.GONE);
            return;
        }
        tvMessage.setText(new SimpleDateFormat(messageFormat).format(calendar.getTime()));
    }
}
