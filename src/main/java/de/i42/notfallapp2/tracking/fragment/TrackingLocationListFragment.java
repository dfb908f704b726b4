/*
 * Shows the tracking locations from TrackingLocationListViewModel in a ListView. The list is
 * refreshed each time the observed LiveData emits, and only while the view's lifecycle is active.
 * Each Location becomes a ListAdapterModel holding its id, a formatted timestamp and a "(lat,
 * lon)" string. The adapter is created on the first emission for a view and updated in place after
 * that.
 */
package de.i42.notfallapp2.tracking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.tracking.fragment.adapter.TrackingLocationListAdapter;
import de.i42.notfallapp2.tracking.viewmodel.TrackingLocationListViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingLocationListFragment extends BaseFragment {

    private TrackingLocationListAdapter adapter;
    private TrackingLocationListViewModel viewModel;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives view recreation; onCreateView
        // observes it again for each new view.
        viewModel = ViewModelProviders.of(this).get(TrackingLocationListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_tracking_location_observer, container, false);
        listView = v.findViewById(R.id.tracking_location_list);
        // Reset to null because each new view has a new ListView, which needs its own adapter on
        // the next emission.
        adapter = null;
        // The observer is tied to getViewLifecycleOwner(), so it is removed when the view is
        // destroyed and does not touch a stale listView.
        viewModel.getLocations().observe(getViewLifecycleOwner(), new Observer<List<Location>>() {
            private long lastReload = 0;
            @Override
            public void onChanged(List<Location> locations) {
                long now = new Date().getTime() / 1000;
                if (lastReload + 5 > now) {
                    lastReload = now;
                    return;
                }

                // The adapter is created once per view and then only updated, so the list view
                // keeps the same adapter.
                if (adapter == null) {
                    adapter = new TrackingLocationListAdapter(getContext(), prepareLocations(locations));
                    listView.setAdapter(adapter);
                } else {
                    adapter.update(prepareLocations(locations));
                }

            }
        });
        return v;
    }

    /**
     * Converts one-to-one and keeps the source order, so the list rows follow the order of the
     * LiveData list.
     */
    private List<ListAdapterModel> prepareLocations(List<Location> locations) {
        List<ListAdapterModel> ret = new ArrayList<>();
        for (Location loc : locations) {
            ret.add(new ListAdapterModel(loc));
        }
        return ret;
    }

    @Override
    public String getTitle(Context context) {
        return "Location List";
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public static class ListAdapterModel {
        public int id;
        public String formattedDate;
        public String coordinates;

        public ListAdapterModel(int id, String formattedDate, String coordinates) {
            this.id = id;
            this.formattedDate = formattedDate;
            this.coordinates = coordinates;
        }

        /**
         * One static formatter is shared by every model and uses the default time zone and locale.
         */
        private static java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public ListAdapterModel(Location location) {
            // The timestamp is in seconds and is multiplied by 1000L so the product is computed as
            // a long; for example, 3 seconds becomes 3000 ms.
            Date date = new Date(location.getTimestamp() * 1000L);
            this.id = location.getId();
            this.formattedDate = sdf.format(date);
            this.coordinates = "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
        }
    }

}
