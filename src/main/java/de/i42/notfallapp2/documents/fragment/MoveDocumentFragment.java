/*
 * Lets the user pick a target category for a set of documents. It lists the documents being moved
 * and shows all categories in a grid with the current one marked. The user can select one category
 * at a time, toggling it on and off, and the move button reports the selection to a
 * `MoveDocumentListener`. `documentIds` and `categoryId` come from the setters before the view is
 * built and are saved and restored across recreation. The view model supplies the documents and
 * categories through LiveData and holds the chosen category.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.ExpandableHeightGridView;
import de.i42.notfallapp2.core.view.IconButton;
import de.i42.notfallapp2.core.view.SectionView;
import de.i42.notfallapp2.documents.adapter.DocumentsChooseCategoryAdapter;
import de.i42.notfallapp2.documents.adapter.MoveDocumentListAdapter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.view.DividerSpaceItemDecoration;
import de.i42.notfallapp2.documents.viewmodel.MoveDocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class MoveDocumentFragment extends BaseFragment implements
        DocumentsChooseCategoryAdapter.OnChooseCategoryClickListener {

    private SectionView headline;
    private RecyclerView recyclerView;
    private ExpandableHeightGridView gridView;
    private MoveDocumentListAdapter moveDocumentAdapter;
    private DocumentsChooseCategoryAdapter categoryAdapter;
    private IconButton moveButton;

    /**
     * Must be set, or restored in `onCreate`, before `onCreateView`: its size picks the headline,
     * and it is the query for the documents shown.
     */
    private List<Long> documentIds;
    /**
     * The documents' current category, located in the category list so the adapter can mark it.
     */
    private long categoryId;
    private MoveDocumentViewModel viewModel;

    /**
     * The grid cell currently selected, or null. The move button acts only while this is non-null.
     */
    private View selectedCategoryView;


    private MoveDocumentListener listener;

    private static final String KEY_DOCUMENT_IDS = "document_ids";
    private static final String KEY_CATEGORY_ID = "category_id";

    public void setMoveDocumentListener(MoveDocumentListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_move);
    }

    @Nullable
    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved ids are restored only when the setter has not already supplied them. For example,
        // `long[]{4, 9}` becomes the list `[4, 9]`.
        if (savedInstanceState != null && documentIds == null) {
            long[] ids = savedInstanceState.getLongArray(KEY_DOCUMENT_IDS);
            if (ids != null) {
                documentIds = new ArrayList<>();
                for (long id : ids) {
                    documentIds.add(id);
                }
            }
            categoryId = savedInstanceState.getLong(KEY_CATEGORY_ID, categoryId);
        }
        viewModel = ViewModelProviders.of(this).get(MoveDocumentViewModel.class);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (documentIds != null) {
            // The boxed `List<Long>` is unboxed into a `long[]` for `putLongArray`.
            long[] ids = new long[documentIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = documentIds.get(i);
            }
            outState.putLongArray(KEY_DOCUMENT_IDS, ids);
        }
        outState.putLong(KEY_CATEGORY_ID, categoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_move, container, false);
        headline = view.findViewById(R.id.headline);
        recyclerView = view.findViewById(R.id.recycler_view);
        gridView = view.findViewById(R.id.grid_view);

        // Plural headline for more than one document, singular otherwise.
        if (documentIds.size() > 1) {
            headline.setTitle(getString(R.string.documents_move_headline_1_plural));
        } else {
            headline.setTitle(getString(R.string.documents_move_headline_1_singular));
        }

        moveDocumentAdapter = new MoveDocumentListAdapter(getContext(), new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        int dividerHeight = (int) getResources().getDimension(R.dimen.documents_move_divider_height);
        recyclerView.addItemDecoration(new DividerSpaceItemDecoration(dividerHeight));
        recyclerView.setAdapter(moveDocumentAdapter);

        categoryAdapter = new DocumentsChooseCategoryAdapter(getContext(), new ArrayList<>());
        categoryAdapter.setOnChooseCategoryClickListener(this);
        gridView.setExpanded(true);
        gridView.setAdapter(categoryAdapter);

        moveButton = view.findViewById(R.id.move_button);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a category is chosen and a listener is registered. The
                // category passed on is the one last stored through `viewModel.setCategory`.
                if (listener != null && selectedCategoryView != null) {
                    listener.onMoveDocumentClick(viewModel.getCategory());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both observers are bound to the view lifecycle, and each emission replaces the adapter
        // contents.
        viewModel.getDocumentById(documentIds).observe(getViewLifecycleOwner(), new Observer<List<DocumentWithCategoryAndPhotos>>() {
            @Override
            public void onChanged(List<DocumentWithCategoryAndPhotos> documents) {
                moveDocumentAdapter.clear();
                moveDocumentAdapter.addAll(documents);
                moveDocumentAdapter.notifyDataSetChanged();
            }
        });
        viewModel.getCategories().observe(getViewLifecycleOwner(), new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                // Finds the position of the current category. With ids `[3, 7, 9]` and
                // `categoryId` 7, the index is 1, and with no match it stays -1. The index is
                // passed to the adapter before its data is refreshed.
                int oldCategoryIndex = -1;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).id == categoryId) {
                        oldCategoryIndex = i;
                        break;
                    }
                }
                categoryAdapter.setOldCategoryIndex(oldCategoryIndex);
                categoryAdapter.clear();
                categoryAdapter.addAll(categories);
                categoryAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChooseCategoryClick(View view, long categoryId) {
        // The previous cell is always deselected first. Tapping the same cell again clears the
        // choice, disables the button and resets the view model category to -1. Tapping another
        // cell selects it and enables the button.
        if (selectedCategoryView != null) {
            selectedCategoryView.setSelected(false);
        }
        if (view.equals(selectedCategoryView)) {
            moveButton.setEnabled(false);
            moveButton.setIconSrc(getContext().getDrawable(R.drawable.ic_move_documents_disabled));
            selectedCategoryView = null;
            viewModel.setCategory(-1L);
        } else {
            selectedCategoryView = view;
            moveButton.setEnabled(true);
            moveButton.setIconSrc(getContext().getDrawable(R.drawable.ic_move_documents));
            view.setSelected(true);
            viewModel.setCategory(categoryId);
        }
    }

    public void setDocumentIds(List<Long> documentIds) {
        this.documentIds = documentIds;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public interface MoveDocumentListener {
        /**
         * Receives the id of the category the user chose as the move target.
         */
        void onMoveDocumentClick(long categoryId);
    }

}
