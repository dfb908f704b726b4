/*
 * Opens a spinner-style date picker dialog prefilled from the text of a bound edit field and
 * writes the picked date back into that field. getDateArray parses a dot-separated
 * "day.month.year" string, falling back to today's date. onDateSet formats the chosen date with
 * the app's date format string.
 */
package de.i42.notfallapp2.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public AppEditText editText;

    /**
     * The framework recreates fragments through this constructor, which leaves editText null, so
     * the picker opens on today and a picked date is dropped.
     */
    public DatePickerFragment() {
    }

    public DatePickerFragment(AppEditText editText) {
        this.editText = editText;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The order is [day, month, year], with the month already zero-based as the dialog builder
        // expects.
        int[] date = getDateArray();
        int day = date[0];
        int month = date[1];
        int year = date[2];

        return new SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .callback(this)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(year, month, day)
                .build();
    }

    /**
     * @return [day, month, year]
     */
    private int[] getDateArray() {
        int[] date = new int[3];
        String dateText = editText != null ? editText.getText().toString() : null;
        if (dateText != null) {
            // The dot is escaped because split takes a regular expression; e.g. "24.12.1990"
            // yields three parts.
            String[] dateTextArray = dateText.split("\\.");
            if (dateTextArray.length == 3) {
                try {
                    date[0] = Integer.valueOf(dateTextArray[0]);
                    // Months in the text are one-based and Calendar's are zero-based, so
                    // "24.12.1990" becomes day 24, month 11, year 1990.
                    date[1] = Integer.valueOf(dateTextArray[1]) - 1;
                    date[2] = Integer.valueOf(dateTextArray[2]);
                    return date;
                } catch (NumberFormatException e) {
                    // Do nothing
                }
            }
        }

        // default to today
        Calendar calendar = Calendar.getInstance();
        date[0] = calendar.get(Calendar.DAY_OF_MONTH);
        date[1] = calendar.get(Calendar.MONTH);
        date[2] = calendar.get(Calendar.YEAR);

        return date;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Note: monthOfYear is 0-indexed, so for August month will be 7 not 8. Deal with it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0);

        Date date = calendar.getTime();
        // Create date string
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_birthday_screen_format));
        // Without a bound field the picked date is formatted but goes nowhere.
        if (editText != null) {
            editText.setText(dateFormat.format(date));
        }
    }
}
