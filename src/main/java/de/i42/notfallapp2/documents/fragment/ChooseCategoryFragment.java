/*
 * Lets the user pick one document category from a grid or, in invoice-submission mode, resolves
 * the category automatically without a visible choice. The choice is stored in the activity-scoped
 * DocumentViewModel through setCategory, where -1 means none, and the done button is enabled only
 * while a category is selected. In submission mode onCreate hands the raw-resource category list
 * to the view model, which reports back through the resolver callbacks: success triggers the host
 * activity's done handler and failure shows an alert. The grid is refilled from the view model's
 * categories LiveData each time that data changes.
 */
package de.i42.notfallapp2.documents.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.LiveDataUtils;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.ExpandableHeightGridView;
import de.i42.notfallapp2.documents.activity.AddDocumentActivity;
import de.i42.notfallapp2.documents.adapter.DocumentsChooseCategoryAdapter;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryFragment extends BaseFragment
        implements DocumentsChooseCategoryAdapter.OnChooseCategoryClickListener,
        DocumentViewModel.InvoicesSubmissionCategoryResolverListener {


    public interface ChooseCategoryListener {
        void onChooseCategoryBackClick();
        void onChooseCategoryDoneClick();
    }

    private ChooseCategoryListener listener;
    private DocumentsChooseCategoryAdapter adapter;
    private ExpandableHeightGridView gridView;
    private AppButton doneButton;
    private AppButton backButton;
    private View selectedCategoryView;
    private DocumentViewModel viewModel;
    /**
     * Static, so the value passed to the most recent create applies to every instance, including
     * any the system recreates.
     */
    static boolean isItSubmitInvoice = false;


    public static ChooseCategoryFragment create(ChooseCategoryListener listener, Boolean isItSubmitInvoice) {
        ChooseCategoryFragment fragment = new ChooseCategoryFragment();
        fragment.listener = listener;
        // Assigned from a Boolean parameter, so unboxing throws here if null is passed.
        ChooseCategoryFragment.isItSubmitInvoice = isItSubmitInvoice;
        return fragment;
    }


    @Override
    public String getTitle(Context context) {
        // The header is blank in submission mode.
        return isItSubmitInvoice? "" : context.getString(R.string.documents_choose_category_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(DocumentViewModel.class);
        // Registers this fragment before resolution starts, so a result reported during the call
        // already has a listener.
        if (ChooseCategoryFragment.isItSubmitInvoice) {
            List<Category> categoryList = Category.loadCategoryRawResource(getContext());
            viewModel.setSubmissionCategoryResolverListener(this);
            viewModel.resolveCategoryForInvoiceSubmission(categoryList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_choose_category, container, false);
        ConstraintLayout mainLayout;
        mainLayout = view.findViewById(R.id.main_layout);
        // Only normal mode makes the main layout visible; in submission mode it keeps whatever
        // visibility the layout file gives it.
        if (! isItSubmitInvoice) {
            mainLayout.setVisibility(View.VISIBLE);
        }
        backButton  = view.findViewById(R.id.back_button);
        doneButton  = view.findViewById(R.id.done_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onChooseCategoryBackClick();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onChooseCategoryDoneClick();
            }
        });
        gridView = view.findViewById(R.id.grid_view);
        // Starts empty; onActivityCreated fills it from the view model.
        adapter = new DocumentsChooseCategoryAdapter(getContext(), new ArrayList<>());
        adapter.setOnChooseCategoryClickListener(this);
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears and refills the adapter on each emission, so the grid always shows the latest
        // list.
        viewModel.getCategories().observe(getViewLifecycleOwner(), new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                adapter.clear();
                adapter.addAll(categories);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onChooseCategoryClick(View categoryView, long categoryId) {
        // log category name
        LiveData<Category> liveData = viewModel.getCategoryById(categoryId);
        // This lookup only feeds a debug log of the category name; the selection logic below goes
        // on without waiting for it.
        Observer<Category> observer = new Observer<Category>() {
            @Override
            public void onChanged(Category category) {
                Log.d("DrWalter", "click on category " + category.getName(getContext()));
            }
        };

        LiveDataUtils.observeOnce(liveData, observer);
        // Toggles the selection. Clicking the selected view again clears it and stores -1;
        // clicking another view moves the highlight there and stores its id. For example, tapping
        // category 7 twice leaves nothing selected and the done button disabled.
        if (selectedCategoryView != null) {
            selectedCategoryView.setSelected(false);
        }
        if (categoryView.equals(selectedCategoryView)) {
            doneButton.setEnabled(false);
            selectedCategoryView = null;
            viewModel.setCategory(-1L);
        } else {
            selectedCategoryView = categoryView;
            doneButton.setEnabled(true);
            categoryView.setSelected(true);
            viewModel.setCategory(categoryId);
        }
    }

    @Override
    public void onInvoicesSubmissionCategoryResolved() {
        Activity activity = getActivity();
        if (activity != null) {
            // runOnUiThread runs the done handler on the main thread whatever thread reports the
            // result, and the call is skipped when the fragment is detached. The cast requires the
            // host to be AddDocumentActivity.
            activity.runOnUiThread(() -> ((AddDocumentActivity)getActivity()).onChooseCategoryDoneClick());
        }
    }

    @Override
    public void onInvoicesSubmissionCategoryNotResolved() {
        Activity activity = getActivity();
        if (activity != null) {
            // Shows the not-found alert on the main thread, with the same check for a detached
            // fragment.
            activity.runOnUiThread(() -> DialogHelper.alert(activity.getString(R.string.ooops),
                    activity.getString(R.string.invoice_submission_category_not_found), activity));
        }
    }

}
