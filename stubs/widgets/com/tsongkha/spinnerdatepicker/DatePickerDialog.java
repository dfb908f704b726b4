// Stand-in for the outside library SpinnerDatePicker (com.tsongkha.spinnerdatepicker), written from the app's calls.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Android's date picker dialog in spinner mode. With the title shown it names the picked date;
 * without the day spinner only month and year are picked.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface OnDateSetListener {
        /** monthOfYear is 0-based. */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final boolean showTitle;

    DatePickerDialog(Context context, OnDateSetListener callback, boolean showTitle, boolean showDaySpinner,
                     int year, int monthOfYear, int dayOfMonth) {
        // Listeners get a new, empty DatePicker here, unlike the library, which passes the picker
        // shown.
        super(context, android.R.style.Theme_Holo_Light_Dialog,
                callback == null ? null : (view, y, m, d) -> callback.onDateSet(new DatePicker(context), y, m, d),
                year, monthOfYear, dayOfMonth);
        this.showTitle = showTitle;
        getDatePicker().setCalendarViewShown(false);
        getDatePicker().setSpinnersShown(true);
        if (showTitle) {
            showDate(year, monthOfYear, dayOfMonth);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (!showDaySpinner) {
            // If no view has this system id, the day spinner stays shown here, unlike the library,
            // which hides its own.
            View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
        if (showTitle) {
            showDate(year, monthOfYear, dayOfMonth);
        }
    }

    private void showDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()));
    }
}
