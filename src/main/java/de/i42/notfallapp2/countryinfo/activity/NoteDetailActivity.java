/*
 * Shows notes as swipeable pages. setup reads a list of note ids from the Intent, gives the
 * ViewPager one page per id in list order, and builds the circle indicator from the same list.
 */
package de.i42.notfallapp2.countryinfo.activity;

import android.content.Intent;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.DetailBaseActivity;
import de.i42.notfallapp2.countryinfo.adapter.NoteDetailPagerAdapter;

import java.util.ArrayList;

public class NoteDetailActivity extends DetailBaseActivity {

    public static final String EXTRA_NOTE_IDS = "EXTRA_NOTE_IDS";

    private NoteDetailPagerAdapter pagerAdapter;

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_country_info_detail;
    }

    @Override
    protected void setup() {
        Intent intent = getIntent();
        // The order of this list is the page order, so the first id is the first page shown.
        ArrayList<Integer> noteIds = intent.getIntegerArrayListExtra(EXTRA_NOTE_IDS);

        pagerAdapter = new NoteDetailPagerAdapter(getSupportFragmentManager(), noteIds);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        initializeCircleIndicator(noteIds);
    }
}
