package de.i42.notfallapp2.consulting.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter whose last item is a hint: it is left out of the count, so the drop-down never
 * lists it, while setSelection(getCount()) still shows it as the selected row.
 */
public class spinnerAdapter extends ArrayAdapter<String> {

    public spinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
