// Stand-in for the outside library SpinnerDatePicker (com.tsongkha.spinnerdatepicker), written from the app's calls.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.View;

/** The picker handed to OnDateSetListener; the dates come as the listener's arguments. */
public class DatePicker extends View {
    public DatePicker(Context context) {
        super(context);
    }
}
