package de.i42.notfallapp2.consulting.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The booking form fills its language, day and time spinners as content plus a trailing hint row.
 */
@RunWith(RobolectricTestRunner.class)
public class spinnerAdapterTest {

    @Test
    public void trailingHintIsSelectableButNotListed() {
        Application app = RuntimeEnvironment.getApplication();
        spinnerAdapter adapter = new spinnerAdapter(app, android.R.layout.simple_list_item_1);
        adapter.addAll(Arrays.asList("Monday", "Tuesday", "Wednesday"));
        adapter.add("Select a day");
        Spinner spinner = new Spinner(app);
        spinner.setAdapter(adapter);

        // The drop-down lists only the days; the hint sits right after them.
        assertEquals(3, adapter.getCount());
        spinner.setSelection(adapter.getCount());
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals("Select a day", spinner.getSelectedItem());
        spinner.setSelection(0);
        assertEquals("Monday", spinner.getSelectedItem());
    }

    @Test
    public void emptyAdapterCountsNoRows() {
        assertEquals(0, new spinnerAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1).getCount());
    }
}
