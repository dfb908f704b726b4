/*
 * Supplies the onboarding pager with a new fragment for each page: emergency at position 0,
 * documents at 1, and tracking for any later position. The page count reads
 * Config.isTrackingEnabled on each call, so the pager only ever asks for position 2 when that flag
 * is set.
 */
package de.i42.notfallapp2.onboarding.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.i42.notfallapp2.customization.Config;
import de.i42.notfallapp2.onboarding.fragment.DocumentsFragment;
import de.i42.notfallapp2.onboarding.fragment.EmergencyFragment;
import de.i42.notfallapp2.onboarding.fragment.TrackingOnBoardingFragment;

/**
 * The onboarding pages in order: emergency, documents and, when tracking is enabled, tracking.
 */
public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fm) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, while the pages beside it stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new EmergencyFragment();
            case 1:
                return new DocumentsFragment();
            default:
                return new TrackingOnBoardingFragment();
        }
    }

    @Override
    public int getCount() {
        return Config.isTrackingEnabled ? 3 : 2;
    }
}
