/*
 * Lists the topics of a country in an expandable list and opens the detail screen when a section
 * is clicked. Topic data and a state come from a view model scoped to the host activity. The state
 * observer records whether an exception occurred, and while that flag is set, topic updates are
 * ignored. A non-empty topic list replaces the adapter's content, while an empty list shows a
 * no-data text instead.
 */
package de.i42.notfallapp2.countryinfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.activity.InfoDetailActivity;
import de.i42.notfallapp2.countryinfo.adapter.InfosListAdapter;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;
import de.i42.notfallapp2.countryinfo.viewmodel.ViewModelState;

import java.util.ArrayList;
import java.util.List;

public class InfoTabFragment extends Fragment implements InfosListAdapter.OnSectionClickListener {
    ExpandableListView listView;
    InfosListAdapter adapter;
    AppTextView textView;
    CountryInfoViewModel viewModel;
    /**
     * Set and cleared only by the state observer, and read by handleLiveDataUpdate.
     */
    boolean hasError = false;

    public InfoTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares one view model instance with anything
        // else in that activity that requests the same class.
        viewModel = ViewModelProviders.of(getActivity()).get(CountryInfoViewModel.class);

        // Created once per fragment with an empty list, so it outlives view recreation and is
        // attached to each new list view in onCreateView.
        adapter = new InfosListAdapter(getActivity(), new ArrayList<CountryInfoViewModel.TopicData>());
        adapter.setOnSectionClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_info_info, container, false);

        textView = (AppTextView) view.findViewById(R.id.text);
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel.getTopicData().observe(getViewLifecycleOwner(), new Observer<List<CountryInfoViewModel.TopicData>>() {
            @Override
            public void onChanged(List<CountryInfoViewModel.TopicData> topicData) {
                handleLiveDataUpdate(topicData);
            }
        });

        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<ViewModelState>() {
            @Override
            public void onChanged(ViewModelState viewModelState) {
                if (viewModelState.hasException()) hasError = true;
                else hasError = false;
            }
        });
    }

    private void handleLiveDataUpdate(List<CountryInfoViewModel.TopicData> topicData) {
        // While an error is flagged, the view keeps whatever it showed before.
        if (hasError) return;

        if (topicData.size() == 0) showText(getString(R.string.country_info_no_data));
        else {
            showList();
            // Clearing first means the adapter holds only the latest topics, for example three
            // topics after five were shown before.
            adapter.clear();
            adapter.reload(topicData);
        }
    }

    private void showText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onSectionClick(String topicName, int topicId, List<Integer> sectionIds) {
        Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
        intent.putExtra("EXTRA_TOPIC_NAME", topicName);
        intent.putExtra("EXTRA_TOPIC_ID", topicId);
        // The cast requires the listener to pass an ArrayList; any other List type throws here.
        intent.putIntegerArrayListExtra("EXTRA_SECTION_IDS", (ArrayList<Integer>) sectionIds);
        startActivity(intent);
    }
}
