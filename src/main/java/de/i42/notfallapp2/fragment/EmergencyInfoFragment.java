/*
 * Inflates one fixed layout and keeps no state; its title comes from string resources and it
 * returns no header object. Creation by class name relies on the implicit public no-argument
 * constructor.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

/**
 * Static page explaining the emergency call screen.
 * Shown in PopupImageActivity, which creates it by class name.
 */
public class EmergencyInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment system.
        return inflater.inflate(R.layout.fragment_emergency_info, container, false);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.emergency_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return null;
    }
}
