/*
 * Backs the topic detail pager. Each position creates an InfoDetailFragment for the section id at
 * that index, and every page shares the same topic name and id.
 */
package de.i42.notfallapp2.countryinfo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.i42.notfallapp2.countryinfo.fragment.InfoDetailFragment;

import java.util.List;

public class InfoDetailPagerAdapter extends FragmentStatePagerAdapter {

    private String topicName;
    private int topicId;
    /**
     * The list order is the page order. getCount is this list's size.
     */
    private List<Integer> sectionIds;

    public InfoDetailPagerAdapter(FragmentManager fm, String topicName, int topicId, List<Integer> sectionIds) {
        super(fm);
        this.topicName = topicName;
        this.topicId = topicId;
        this.sectionIds = sectionIds;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are created on demand by position. Position 2 builds the fragment for
        // sectionIds.get(2).
        return InfoDetailFragment.newInstance(topicName, topicId, sectionIds.get(position));
    }

    @Override
    public int getCount() {
        return sectionIds.size();
    }
}
