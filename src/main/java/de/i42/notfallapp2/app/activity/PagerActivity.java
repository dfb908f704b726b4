/*
 * Runs onboarding as a swipeable pager fed by OnboardingPagerAdapter, with a dot indicator
 * attached to it. One button reads "skip" on every page but the last, where it reads "exit".
 * Pressing it on any page marks onboarding as done in preferences, returns a result code to the
 * caller and closes the screen. Back moves to the previous page until the first.
 */
package de.i42.notfallapp2.app.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.onboarding.adapter.OnboardingPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class PagerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;

    private AppButton pagerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        pagerButton = findViewById(R.id.pager_button);
        pagerButton.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based: with 4 pages, position 3 gives 3 + 1 == 4 and switches the
        // label to exit.
        if (position + 1 == pagerAdapter.getCount()) {
            pagerButton.setText(R.string.onboarding_exit);
        } else {
            pagerButton.setText(R.string.onboarding_skip);
        }
    }



    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Back steps one page down, for example from page 2 to page 1, and only page 0 leaves the
        // screen.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        // Skip and exit take the same path: the onboarding key from DefaultConfig is set to "1",
        // then result 6000 goes to the caller before finish().
        DefaultConfig defaultConfig = DefaultConfig.getInstance(this);
        Preferences.set(defaultConfig.getPrefOnBoardingKey(), "1", this);
        setResult(6000);
        finish();
    }
}
