// Stand-in for SpinnerDatePicker (not served by any registry here): only the members this app calls.
// The date view: day, month and year spinners (android.widget.NumberPicker) that never go below the
// minimum date.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    interface OnChangedListener {
        void onChanged(DatePicker view);
    }

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private final Calendar minDate;
    private OnChangedListener listener;

    DatePicker(Context context, Calendar date, Calendar minDate, boolean showDaySpinner) {
        super(context);
        this.minDate = minDate;
        setOrientation(HORIZONTAL);

        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(1);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // getShortMonths has a 13th, empty entry for lunar calendars.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        yearPicker = new NumberPicker(context);
        int minYear = minDate != null ? minDate.get(Calendar.YEAR) : 1900;
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(Math.max(minYear, date.get(Calendar.YEAR)) + 100);

        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        if (showDaySpinner) {
            addView(dayPicker, params);
        }
        addView(monthPicker, new LayoutParams(params));
        addView(yearPicker, new LayoutParams(params));

        setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                if (listener != null) {
                    listener.onChanged(DatePicker.this);
                }
            }
        };
        dayPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        yearPicker.setOnValueChangedListener(onChange);
    }

    void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the spinners to the date, moved up to the minimum date and to the month's last day. */
    private void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        day = Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        if (minDate != null && calendar.before(minDate)) {
            calendar.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
        }
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    int getYear() {
        return yearPicker.getValue();
    }

    int getMonth() {
        return monthPicker.getValue();
    }

    int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
