/*
 * Shows a fixed layout saying a feature is unavailable, under a text header whose title is the
 * string last given to setTitle.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class FunctionalityUnavailableFragment extends BaseFragment {

    /**
     * Null until setTitle is called; getTitle returns it as it is, so without setTitle the header
     * decorator receives null.
     */
    String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle(Context context) {
        return this.title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_functionality_unavailable, container, false);
    }
}
