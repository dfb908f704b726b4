/*
 * Supplies one question page fragment for each page and tells each page its index through its
 * arguments bundle. The page count is the number passed to the constructor.
 */
package de.i42.notfallapp2.symptomcheck.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.i42.notfallapp2.fragment.SymptomCheckQuestionPageFragment;

public class SymptomCheckQuestionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so it holds the count from the most recently constructed adapter.
     */
    private static int NUM_PAGES;
    public static final String BUNDLE_POSITION = "BUNDLE_POSITION";

    public SymptomCheckQuestionsPagerAdapter(FragmentManager fm, int pages) {
        super(fm);
        NUM_PAGES = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call, and its index goes into the arguments under
        // BUNDLE_POSITION, which are kept when the fragment is recreated.
        Fragment fragment = new SymptomCheckQuestionPageFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
