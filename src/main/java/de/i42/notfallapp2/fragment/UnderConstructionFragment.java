/*
 * Placeholder screen that inflates a static layout and uses a localized under-construction string
 * as both title and text header.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class UnderConstructionFragment extends BaseFragment {

    public static UnderConstructionFragment create() {
        return new UnderConstructionFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.under_construction);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // Builds the header from getTitle, so both show the same string.
        return new TextHeaderDecorator(getTitle(context));
    }

    public interface AboutAppInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout carries all the content; no views are looked up or wired here.
        View view = inflater.inflate(R.layout.fragment_under_construction, container, false);
        return view;
    }
}
