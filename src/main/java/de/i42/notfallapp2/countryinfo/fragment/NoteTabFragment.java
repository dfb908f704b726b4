/*
 * Shows the notes held by the activity-wide CountryInfoViewModel either as a list or as a single
 * status text, switching which of the two views is visible. The adapter is built once in onCreate
 * and attached to the list in onCreateView, so onCreate has to run first. Each onResume
 * re-registers observers on the view model's data and state. A state carrying an exception shows
 * its message and sets hasError, which makes data updates be ignored until a state without an
 * exception arrives. Tapping a note opens NoteDetailActivity with the tapped ids.
 */
package de.i42.notfallapp2.countryinfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.activity.NoteDetailActivity;
import de.i42.notfallapp2.countryinfo.adapter.NoteListAdapter;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;
import de.i42.notfallapp2.countryinfo.viewmodel.ViewModelState;

import java.util.ArrayList;
import java.util.List;

public class NoteTabFragment extends Fragment implements NoteListAdapter.OnNoteClickListener {

    CountryInfoViewModel viewModel;

    AppTextView textView;
    ListView listView;

    NoteListAdapter adapter;

    boolean hasError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so fragments of the same activity receive the same view model
        // instance and see the same data.
        viewModel = ViewModelProviders.of(getActivity()).get(CountryInfoViewModel.class);
        adapter = new NoteListAdapter(getActivity(), new ArrayList<>());
        adapter.setOnNoteClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_country_info_note, container, false);
        textView = v.findViewById(R.id.status_text);
        listView = v.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first keeps repeated onResume calls from stacking duplicate observers for this
        // fragment.
        viewModel.getData().removeObservers(this);
        viewModel.getState().removeObservers(this);

        viewModel.getData().observe(this, new Observer<List<CountryInfoViewModel.NoteData>>() {
            @Override
            public void onChanged(List<CountryInfoViewModel.NoteData> notes) {
                handleLiveDataUpdate(notes);
            }
        });

        viewModel.getState().observe(this, new Observer<ViewModelState>() {
            @Override
            public void onChanged(ViewModelState state) {
                if(state.hasException()) {
                    showText(state.getMessage());
                    hasError = true;
                } else {
                    hasError = false;
                }
            }
        });
    }

    /**
     * Returns at once while the last state reported an exception, so the error text stays on
     * screen; which value of hasError applies depends on which of the two LiveData values is
     * delivered first. An empty list shows the no-data text instead of an empty list.
     */
    private void handleLiveDataUpdate(List<CountryInfoViewModel.NoteData> notes) {
        if(hasError) {
            return;
        }

        if (notes.size() == 0) {
            showText(getString(R.string.country_info_no_data));
        } else {
            showList();
            // Replaces the adapter contents wholesale rather than merging, so the list always
            // mirrors the latest emission.
            adapter.clear();
            adapter.addAll(notes);
            adapter.notifyDataSetChanged();
        }
    }

    private List<String> getTexts(List<CountryInfoViewModel.NoteData> dataSet) {
        List<String> data = new ArrayList<>();
        for (CountryInfoViewModel.NoteData td : dataSet) {
            Log.d("NoteDebug", td.text + " " + td.state);
            data.add(td.text);
        }
        return data;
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
    public void onNoteClick(List<Integer> noteIds) {
        Intent detailsActivity = new Intent(getActivity(), NoteDetailActivity.class);
        detailsActivity.putIntegerArrayListExtra("EXTRA_NOTE_IDS", (ArrayList<Integer>)noteIds);
        startActivity(detailsActivity);
    }
}
