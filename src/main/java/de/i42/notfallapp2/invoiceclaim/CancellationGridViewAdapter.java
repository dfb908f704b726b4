/*
 * Feeds a grid with one button per invoice id. getView reuses recycled item views and rebinds the
 * text and the click target each time. A tap asks the hosting AppActivity to show that invoice's
 * PDF.
 */
package de.i42.notfallapp2.invoiceclaim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;

import java.util.List;

/**
 * One button per invoice of a claim; a tap opens that invoice as PDF.
 */
public class CancellationGridViewAdapter extends BaseAdapter {

    /**
     * Must be an AppActivity, because the click handler casts it; any other context fails on tap
     * with ClassCastException.
     */
    private Context context;
    private List<String> invoicesList;

    public CancellationGridViewAdapter(Context context, List<String> invoicesList) {
        this.context = context;
        this.invoicesList = invoicesList;
    }

    @Override
    public int getCount() {
        return invoicesList.size();
    }

    @Override
    public String getItem(int position) {
        return invoicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cancellation_button_item, parent, false);
        }
        final String invoiceId = getItem(position);
        Button button = convertView.findViewById(R.id.cancellation_button);
        button.setText(invoiceId);
        // The listener is set anew on every bind, so a recycled button opens the invoice at its
        // current position, not the one it showed before.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppActivity) context).setInvoicePDFFragment(invoiceId);
            }
        });
        return convertView;
    }
}
