/*
 * Each openDatePicker call builds and shows a fresh dialog. Only the context and the listener are
 * kept between calls, and no time picker is offered.
 */
package vn.veldetra.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opens a date picker at today and gives the chosen date to the listener as dd/MM/yyyy.
 */
public class DateAndTimePicker {
    private Context context;
    private DateAndTimeListenner listenner;

    public DateAndTimePicker(Context context, DateAndTimeListenner listenner) {
        this.context = context;
        this.listenner = listenner;
    }

    public void openDatePicker() {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months run 0 to 11, hence month + 1: day 5, month index 2 and year y
                // become "05/03/y". Locale.US keeps the digits ASCII.
                listenner.onSetDateListerner(String.format(Locale.US, "%02d/%02d/%d", dayOfMonth, month + 1, year));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
