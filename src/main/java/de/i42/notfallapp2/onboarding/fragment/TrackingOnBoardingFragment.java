/*
 * Onboarding page whose only work is inflating the tracking layout.
 */
package de.i42.notfallapp2.onboarding.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;

public class TrackingOnBoardingFragment extends Fragment
{
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still lets its layout parameters apply to the inflated root.
        View view = inflater.inflate(R.layout.fragment_onboarding_tracking, container, false);

        return view;
    }
}
