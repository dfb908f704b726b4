/*
 * Shows the fixed permissions information layout with no data loading or listeners, titled from
 * the permission activity's title string and giving no header decorator.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class PermissionsInfoFragment extends BaseFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_permissions_info,
                container, false);

        return rootView;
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
