/*
 * Shows document categories as swipeable pages, starting at the category whose id came in the
 * intent, and keeps the popup title on the current page's name. setup observes the view model's
 * categories, moves the requested category to the front, then builds the pager adapter and circle
 * indicator from that list. On each page change the title is read back from the adapter's
 * fragment.
 */
package de.i42.notfallapp2.documents.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.DetailBaseActivity;
import de.i42.notfallapp2.core.model.RegistrationType;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.LiveDataUtils;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.adapter.CategoryDetailPagerAdapter;
import de.i42.notfallapp2.documents.fragment.DocumentListFragment;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryPagerActivity extends DetailBaseActivity {
    public static final String EXTRA_CATEGORY_ID = "CATEGORY_PAGER_EXTRA_CATEGORY_ID";
    private CategoryDetailPagerAdapter pagerAdapter;
    private DocumentViewModel viewModel;
    AppTextView titleView;

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_country_info_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is ready for any override, such as setup, that the
        // base class runs during its own onCreate.
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.popup_title);
    }

    @Override
    protected void setup() {
        Intent intent = getIntent();
        // Is -1 when the extra is missing. Then no category matches and the list keeps the view
        // model's order.
        final long categoryId = intent.getLongExtra(EXTRA_CATEGORY_ID, -1);
        viewPager.addOnPageChangeListener(this);

        boolean excludeUserCategories = shouldExcludeUserCategory();
        viewModel.setShouldExcludeUserCategory(excludeUserCategories);

        LiveDataUtils.observeOnce(viewModel.getCategoriesWithDocuments(), new Observer<List<CategoryWithDocuments>>() {
            @Override
            public void onChanged(@Nullable List<CategoryWithDocuments> categories) {
                List<CategoryWithDocuments> sortedList = new ArrayList<>();

                // Moves the matching category to index 0 and keeps the others in order: ids 3, 5,
                // 7 with categoryId 5 give 5, 3, 7. If two categories share the id, the later one
                // ends up first.
                for(CategoryWithDocuments categoryWithDocuments:categories)
                {
                    if(categoryWithDocuments.getCategoryId()==categoryId)
                    {
                        sortedList.add(0,categoryWithDocuments);
                    }
                    else
                    {
                        sortedList.add(categoryWithDocuments);
                    }
                }

                // With no categories the title is left unchanged, but the adapter is still set
                // with the empty list.
                if(sortedList.size()>0) {
                    CategoryWithDocuments category = sortedList.get(0);
                    titleView.setText(category.getCategoryName(CategoryPagerActivity.this).toUpperCase(Locale.getDefault()));
                }

                pagerAdapter = new CategoryDetailPagerAdapter(CategoryPagerActivity.this,
                        getSupportFragmentManager(), sortedList);
                viewPager.setAdapter(pagerAdapter);
                initializeCircleIndicator(sortedList);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only pages that are DocumentListFragment instances change the title; any other page
        // keeps the previous one.
        Fragment fragment =  pagerAdapter.getItem(position);

        if(fragment instanceof DocumentListFragment) {
            DocumentListFragment documentListFragment = (DocumentListFragment) fragment;
            String title = documentListFragment.getTitle(this);
            titleView.setText(title.toUpperCase(Locale.getDefault()));
        }
    }

    private boolean shouldExcludeUserCategory()
    {
        DefaultConfig config = DefaultConfig.getInstance(this);
        String savedType = config.getRegistrationType();
        if(!savedType.equals(RegistrationType.PinCode.name()))
        {
            return false;
        }
        return false;
    }
}
