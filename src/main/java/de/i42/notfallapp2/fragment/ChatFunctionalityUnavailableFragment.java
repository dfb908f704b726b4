/*
 * Shows the inherited functionality-unavailable screen under the consultant title header, the same
 * header text the chat screen uses.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class ChatFunctionalityUnavailableFragment extends FunctionalityUnavailableFragment {

    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        return new BaseFragment.TextHeaderDecorator(context.getString(R.string.consultant_title));
    }
}
