// Stand-in for the outside library SearchableSpinner (com.toptoche.searchablespinnerlibrary), written from the app's calls.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner that opens a dialog instead of a drop-down: the dialog has the title, a search field
 * filtering the adapter's items by their text, the list, and a button to close it. Picking an item
 * selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {
    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        Context context = getContext();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(String.valueOf(adapter.getItem(i)));
        }
        // positions[i] is the adapter position of the i-th item shown.
        List<Integer> positions = new ArrayList<>();
        ArrayAdapter<String> shown = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        EditText search = new EditText(context);
        search.setSingleLine(true);
        ListView list = new ListView(context);
        list.setAdapter(shown);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, null)
                .create();
        Runnable filter = () -> {
            String query = search.getText().toString().toLowerCase(Locale.ROOT);
            shown.clear();
            positions.clear();
            for (int i = 0; i < texts.size(); i++) {
                if (texts.get(i).toLowerCase(Locale.ROOT).contains(query)) {
                    positions.add(i);
                    shown.add(texts.get(i));
                }
            }
        };
        filter.run();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(positions.get(position));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }
}
