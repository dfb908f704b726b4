/*
 * Shows a list of ListAdapterModel rows, each filling a timestamp view and a coordinates view from
 * the model's ready-formatted formattedDate and coordinates strings. update replaces the adapter's
 * items as a whole, and getView reuses recycled row views.
 */
package de.i42.notfallapp2.tracking.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.tracking.fragment.TrackingLocationListFragment.ListAdapterModel;

import java.util.List;

/**
 * Rows of stored locations: time and coordinates.
 */
public class TrackingLocationListAdapter extends ArrayAdapter<ListAdapterModel> {

    public TrackingLocationListAdapter(Context context, List<ListAdapterModel> locations) {
        super(context, R.layout.view_tracking_location_list_item, locations);
    }

    /**
     * ArrayAdapter notifies on change by default, so clear and addAll redraw the list without a
     * separate notifyDataSetChanged call.
     */
    public void update(List<ListAdapterModel> locations) {
        clear();
        addAll(locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so inflation happens only for new
        // rows. Both texts are set on every call, so no stale values from the row's earlier
        // position remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_tracking_location_list_item, parent, false);
        }
        ListAdapterModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.tracking_location_list_item_timetamp_view)).setText(model.formattedDate);
        ((TextView) convertView.findViewById(R.id.tracking_location_list_item_coordinates_view)).setText(model.coordinates);
        return convertView;
    }
}
