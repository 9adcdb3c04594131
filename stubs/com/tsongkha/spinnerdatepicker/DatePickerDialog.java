// Stand-in for SpinnerDatePicker (not served by any registry here): only the members this app calls.
// An AlertDialog holding the spinner DatePicker; OK passes the picked date to the OnDateSetListener.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, Context spinnerContext, final OnDateSetListener callback,
                     Calendar defaultDate, Calendar minDate, final boolean showTitle, boolean showDaySpinner) {
        super(context);
        final DatePicker picker = new DatePicker(spinnerContext, defaultDate, minDate, showDaySpinner);
        setView(picker);
        if (showTitle) {
            setTitle(format(picker));
            picker.setOnChangedListener(new DatePicker.OnChangedListener() {
                @Override
                public void onChanged(DatePicker view) {
                    setTitle(format(view));
                }
            });
        }
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    picker.clearFocus();
                    callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    private static String format(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
    }
}
