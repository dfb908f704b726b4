/*
 * Shows one page of symptom-check questions, chosen by the position passed in the arguments. All
 * pages read the same activity-scoped SymptomCheckQuestionsViewModel. Whenever its list of
 * question groups changes, this page takes the group at its position, sets the headline from that
 * group's first field and refreshes the list.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.symptomcheck.adapter.SymptomCheckQuestionAdapter;
import de.i42.notfallapp2.symptomcheck.model.AnamneseFormField;
import de.i42.notfallapp2.symptomcheck.model.SymptomCheckQuestionsViewModel;

import java.util.ArrayList;
import java.util.List;

public class SymptomCheckQuestionPageFragment extends BaseFragment {

    TextView headlineTextView;
    SymptomCheckQuestionAdapter adapter;
    List<AnamneseFormField> questionList;
    int questionListPosition;
    RecyclerView recyclerView;
    SymptomCheckQuestionsViewModel viewModel;


    /**
     * Returns a fragment with no arguments; the caller has to set arguments containing
     * BUNDLE_POSITION before onCreateView, because the position is read from them there.
     */
    public static SymptomCheckQuestionPageFragment create() {
        return new SymptomCheckQuestionPageFragment();
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public BaseFragment.ImageHeaderDecorator getHeader(Context context) {
        return new BaseFragment.ImageHeaderDecorator();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom_check_anamnese, container, false);

        headlineTextView = view.findViewById(R.id.headline);
        // This index selects the page's group from the view model's list of groups.
        questionListPosition = getArguments().getInt("BUNDLE_POSITION", -1);
        // The adapter gets this same list instance, so clearing and refilling it in the observer
        // changes what the adapter shows once it is notified.
        questionList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view);

        // Scoped to the activity, so every page works on the same question groups and answers.
        viewModel = new ViewModelProvider(getActivity()).get(SymptomCheckQuestionsViewModel.class);

        adapter = new SymptomCheckQuestionAdapter(viewModel, questionList, questionListPosition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewModel.getQuestionGroupListLiveData().observe(getViewLifecycleOwner(), new Observer<List<List<AnamneseFormField>>>() {
            @Override
            public void onChanged(List<List<AnamneseFormField>> lists) {
                questionList.clear();
                // Each emission replaces this page's questions with the group at its position.
                questionList.addAll(lists.get(questionListPosition));
                // The headline is taken from the first field of the group.
                headlineTextView.setText(lists.get(questionListPosition).get(0).headline);
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }
}
