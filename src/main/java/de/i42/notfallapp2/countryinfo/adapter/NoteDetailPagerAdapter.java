/*
 * Backs the note detail pager. Each position creates a NoteDetailFragment for the note id at that
 * index, along with a "current/total" position label.
 */
package de.i42.notfallapp2.countryinfo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.i42.notfallapp2.countryinfo.fragment.NoteDetailFragment;

import java.util.List;
import java.util.Locale;

public class NoteDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The first argument is the one-based position and the second is the page count, each with two
     * spaces of padding on both sides.
     */
    private static final String INDEX_STRING_TEMPLATE = "  %1$d/%2$d  ";

    private List<Integer> noteIds;

    public NoteDetailPagerAdapter(FragmentManager fm, List<Integer> noteIds) {
        super(fm);
        this.noteIds = noteIds;
    }

    @Override
    public Fragment getItem(int position) {
        // For position 0 of 5 pages, the label is "  1/5  ", formatted with the device locale's
        // digits.
        return NoteDetailFragment.newInstance(
                String.format(Locale.getDefault(), INDEX_STRING_TEMPLATE, position + 1, getCount()),
                noteIds.get(position));
    }

    @Override
    public int getCount() {
        return noteIds.size();
    }
}
