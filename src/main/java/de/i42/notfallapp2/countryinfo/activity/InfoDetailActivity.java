/*
 * Shows the sections of one country-info topic as swipeable pages. setup reads the topic name,
 * topic id and section id list from the launching Intent. It puts the uppercased name in the
 * title, gives the ViewPager one page per section id, and builds the circle indicator from the
 * same id list.
 */
package de.i42.notfallapp2.countryinfo.activity;

import android.content.Intent;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.DetailBaseActivity;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.adapter.InfoDetailPagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class InfoDetailActivity extends DetailBaseActivity {

    public static final String EXTRA_TOPIC_NAME = "EXTRA_TOPIC_NAME";
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";
    public static final String EXTRA_SECTION_IDS = "EXTRA_SECTION_IDS";

    private InfoDetailPagerAdapter pagerAdapter;

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_country_info_detail;
    }

    @Override
    protected void setup() {
        Intent intent = getIntent();
        String topicName = intent.getStringExtra(EXTRA_TOPIC_NAME);
        // If the extra is missing, topicId is -1, and that value is passed on to every page
        // unchanged.
        int topicId = intent.getIntExtra(EXTRA_TOPIC_ID, -1);
        ArrayList<Integer> sectionIds = intent.getIntegerArrayListExtra(EXTRA_SECTION_IDS);

        AppTextView titleTextView = findViewById(R.id.popup_title);
        // A null check is needed because toUpperCase would throw on null. A null name is still
        // handed to setText and to the adapter.
        if (topicName != null) {
            topicName = topicName.toUpperCase(Locale.getDefault());
        }
        titleTextView.setText(topicName);

        // The adapter receives the uppercased name, not the raw extra.
        pagerAdapter = new InfoDetailPagerAdapter(getSupportFragmentManager(), topicName, topicId, sectionIds);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Passing the same list that feeds the adapter keeps the number of indicator dots equal to
        // the number of pages.
        initializeCircleIndicator(sectionIds);
    }
}
