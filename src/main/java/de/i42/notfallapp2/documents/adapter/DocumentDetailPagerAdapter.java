/*
 * Feeds a view pager with one DocumentDetailFragment per photo of a single document. Each fragment
 * gets the document, its photo index and the hasExternalContent flag. getItemPosition reports
 * every fragment still held by the fragment manager as POSITION_NONE. That makes
 * notifyDataSetChanged rebuild the visible pages instead of keeping them.
 */
package de.i42.notfallapp2.documents.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.i42.notfallapp2.documents.fragment.DocumentDetailFragment;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;

public class DocumentDetailPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    private DocumentWithCategoryAndPhotos document;
    private boolean hasExternalContent;

    public DocumentDetailPagerAdapter(FragmentManager fm,
                                      DocumentWithCategoryAndPhotos document,
                                      boolean hasExternalContent) {
        super(fm);
        mFragmentManager = fm;
        this.document = document;
        this.hasExternalContent = hasExternalContent;
    }

    @Override
    public Fragment getItem(int position) {
        return DocumentDetailFragment.newInstance(this.document, position, this.hasExternalContent);
    }

    @Override
    public int getCount() {
        // A null document gives an empty pager instead of reading photos.
        if (this.document == null)
            return 0;
        return this.document.getPhotos().size();
    }

    @Override
    public int getItemPosition(Object fragment) {
        // POSITION_NONE tells FragmentStatePagerAdapter to drop and recreate the page on the next
        // notifyDataSetChanged.
        if (mFragmentManager.getFragments().contains(fragment))
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }

}
