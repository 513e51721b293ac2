/*
 * An EditText that works as a date field: tapping it or giving it focus opens a DatePickerDialog,
 * and the chosen day is written back as dd-MM-yyyy text. The dialog and both listeners are created
 * in a Runnable posted from the constructor, so they exist only after that Runnable has run on the
 * UI thread.
 */
package vn.veldetra.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateText extends EditText {
    /**
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    DatePickerDialog datePickerDialog;
    public DateText(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(new Runnable() {
            @Override
            public void run() {
                // Calendar instance
                final Calendar myCalendar = Calendar.getInstance();
                // The picker opens on the date the dialog was built, not on any date already in
                // the field. Months are zero-based in both DatePicker and Calendar, so month 2 is
                // March and day 5 formats as "05-03-" followed by the year.
                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, month, dayOfMonth);
                        setText(dateFormatter.format(newDate.getTime()));
                    }

                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialog.show();
                    }
                });

                // Opening on focus covers keyboard navigation; the click listener covers taps when
                // the field already has focus, since those do not change focus.
                setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            datePickerDialog.show();
                        }
                    }
                });
            }
        });
    }
}
