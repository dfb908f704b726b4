/*
 * One step of the add-document flow: the user names the document while the photos taken so far are
 * shown in a horizontal list. Name and photos live in the activity-scoped DocumentViewModel. The
 * name is read from it when the view is built and written back on back, continue or the Done key.
 * The photo list follows its photos LiveData. Navigation is left to the listener given to create,
 * which learns of back or continue only after the name is stored.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.KeyboardHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.documents.adapter.PhotoListAdapter;
import de.i42.notfallapp2.documents.model.DocNameEditText;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.view.DividerSpaceItemDecoration;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class SetDocumentNameFragment extends BaseFragment {

    /**
     * The listener is only set here. An instance built any other way, such as by the framework
     * re-creating the fragment, has a null listener, and its buttons then just store the name.
     */
    public static SetDocumentNameFragment create(SetDocumentNameListener listener) {

        SetDocumentNameFragment fragment = new SetDocumentNameFragment();
        fragment.listener = listener;

        return fragment;
    }

    private RecyclerView recyclerView;
    private PhotoListAdapter photoListAdapter;
    private AppButton backButton;
    private AppButton continueButton;
    private SetDocumentNameListener listener;
    DocNameEditText nameEditText;

    private DocumentViewModel viewModel;

    public interface SetDocumentNameListener {
        void onSetDocumentNameBackClick();
        void onSetDocumentNameContinueClick();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_set_document_name_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the name and photos are shared with other fragments of that
        // activity that use this view model.
        viewModel = ViewModelProviders.of(getActivity()).get(DocumentViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_documents_set_name, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        backButton = (AppButton) v.findViewById(R.id.back_button);
        continueButton = (AppButton) v.findViewById(R.id.continue_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is stored before the listener is told, so a host reading it from the
                // view model gets the edited text. nameEditText is assigned further down, but
                // clicks can only arrive after this method returns.
                viewModel.setDocumentName(nameEditText.getText().toString());
                if(listener != null) {
                    listener.onSetDocumentNameBackClick();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.setDocumentName(nameEditText.getText().toString());
                if(listener != null) {
                    listener.onSetDocumentNameContinueClick();
                }
            }
        });

        nameEditText = (DocNameEditText) v.findViewById(R.id.name);
        // Restores the name previously stored in the view model, for example when the user comes
        // back to this step.
        nameEditText.setText(viewModel.getDocumentName());
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME Done stores the name as back and continue do.
                if(i == EditorInfo.IME_ACTION_DONE) {
                    KeyboardHelper.hideKeyboard(getActivity());
                    viewModel.setDocumentName(nameEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // add divider to recycler view items
        int space = (int)getResources().getDimension(R.dimen.document_divider_space);
        // getDimension returns pixels as a float; the int cast drops any fraction.
        recyclerView.addItemDecoration(new DividerSpaceItemDecoration(space));

        // horizontal photo list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, after the view exists, and stays empty until the first
        // photos emission.
        photoListAdapter = new PhotoListAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(photoListAdapter);
        recyclerView.scrollToPosition(0);

        Observer<List<Photo>> photosObserver = new Observer<List<Photo>>() {
            @Override
            public void onChanged(List<Photo> files) {
                // Each emission replaces the whole list.
                photoListAdapter.clear();
                photoListAdapter.addAll(files);
                photoListAdapter.notifyDataSetChanged();

                // Scrolls to the newest photo at the end, so three photos scroll to position 2; an
                // empty list skips this because the index would be -1.
                if(files.size() > 0) {
                    recyclerView.smoothScrollToPosition(files.size() - 1);
                }
            }
        };

        // live data will trigger on change photos and update the recycler view
        viewModel.getPhotosLiveData().observe(getViewLifecycleOwner(), photosObserver);
    }
}
