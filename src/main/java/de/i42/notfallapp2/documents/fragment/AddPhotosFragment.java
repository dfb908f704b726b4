/*
 * Shows the photos held by the activity-scoped DocumentViewModel in a wrapping, centred grid and
 * lets the user add, delete and confirm them. Photo changes arrive through a LiveData observer
 * that rebuilds the adapter and enables the continue button only while at least one photo exists.
 * Add and delete clicks from the adapter, and the continue click, are passed on unchanged to the
 * AddPhotoListener given to create; the fragment itself changes no photo data. onCreateView must
 * run before onActivityCreated, because the latter uses the RecyclerView and button that
 * onCreateView finds.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.documents.adapter.EditablePhotoListAdapter;
import de.i42.notfallapp2.documents.adapter.PhotoListAdapter;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.view.DividerSpaceItemDecoration;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddPhotosFragment extends BaseFragment
        implements PhotoListAdapter.OnAddPhotoClickListener {

    /**
     * Callbacks to the host; the delete position is passed through unchanged from the adapter's
     * onDeleteClick.
     */
    public interface AddPhotoListener {
        void onDeletePhotoClick(int position);
        void onAddPhotoClick();
        void onAddPhotosContinueClick();
    }

    /**
     * Set only by create and not stored in the arguments, so an instance built any other way has
     * none; every forward checks for null first.
     */
    private AddPhotoListener listener;
    private EditablePhotoListAdapter photoListAdapter;
    private RecyclerView recyclerView;
    private AppButton continueButton;
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance that other
     * fragments of that activity see.
     */
    DocumentViewModel viewModel;


    public static AddPhotosFragment create(AddPhotoListener listener) {
        AddPhotosFragment fragment = new AddPhotosFragment();
        fragment.listener = listener;
        return fragment;
    }


    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_add_photos_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(DocumentViewModel.class);

        // Starts empty; the observer fills it once the LiveData delivers a list.
        photoListAdapter = new EditablePhotoListAdapter(getContext(), new ArrayList<>());
        photoListAdapter.setOnAddPhotoClickListener(this);
        recyclerView.setAdapter(photoListAdapter);
        recyclerView.scrollToPosition(photoListAdapter.getItemCount() - 1);

        // Replaces the whole list on every change instead of diffing. With 3 photos it scrolls to
        // position 2 and enables continue; with none it disables continue.
        Observer<List<Photo>> photosObserver = new Observer<List<Photo>>() {
            @Override
            public void onChanged(List<Photo> files) {
                photoListAdapter.clear();
                photoListAdapter.addAll(files);
                photoListAdapter.notifyDataSetChanged();
                if (files.size() > 0) {
                    recyclerView.smoothScrollToPosition(files.size() - 1);
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        };
        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume with
        // the current list when a new view is created.
        viewModel.getPhotosLiveData().observe(getViewLifecycleOwner(), photosObserver);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_add_photos, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        continueButton  = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onAddPhotosContinueClick();
            }
        });

        // getDimension returns pixels as a float, and the cast truncates the value to whole
        // pixels.
        int space = (int) getResources().getDimension(R.dimen.document_divider_space);
        recyclerView.addItemDecoration(new DividerSpaceItemDecoration(space));
        // Items run left to right and wrap onto new rows, each row is centred horizontally, and
        // the items in a row align to its top.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onDeleteClick(int position) {
        if (this.listener != null)
            this.listener.onDeletePhotoClick(position);
    }

    @Override
    public void onAddClick() {
        if (this.listener != null)
            this.listener.onAddPhotoClick();
    }
}
