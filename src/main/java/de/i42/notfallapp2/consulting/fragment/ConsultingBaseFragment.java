/*
 * Shared base for the consulting screens: it supplies the consultant title string and a text
 * header built from that same title, so subclasses only provide their layout.
 */
package de.i42.notfallapp2.consulting.fragment;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class ConsultingBaseFragment extends BaseFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.consultant_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }
}
