/*
 * Feeds a view pager with one DocumentListFragment per category, matching positions to list
 * indexes. getCount follows the list's current size, and each page fragment is built by
 * DocumentListFragment.newInstance from that position's category.
 */
package de.i42.notfallapp2.documents.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.i42.notfallapp2.documents.fragment.DocumentListFragment;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;

import java.util.List;

public class CategoryDetailPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private List<CategoryWithDocuments> categories;

    public CategoryDetailPagerAdapter(Context context, FragmentManager fm, List<CategoryWithDocuments> categories) {
        super(fm);
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        // A page is created for the category at the same index in the list given to the
        // constructor.
        return DocumentListFragment.newInstance(categories.get(position), context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }


}
