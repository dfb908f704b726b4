/*
 * Shows a static screen inflated from the permissions-info layout, titles it from a string
 * resource, and gives the base fragment no header decorator.
 */
package de.i42.notfallapp2.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

/**
 * Fragment that shows information about the permissions the app needs
 */
public class PermissionsInfoFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_permissions_info, container, false);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.permission_activity_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return null;
    }
}
