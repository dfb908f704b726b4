/*
 * Static info screen for the documents section. It inflates a fixed layout, titled with the
 * documents title and headed by the logo image instead of a text header; MyDocumentsFragment opens
 * it inside a popup activity by passing this class's name.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class MyDocumentsInfoFragment extends BaseFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_title);
    }

    @Override
    public ImageHeaderDecorator getHeader(Context context) {
        return new ImageHeaderDecorator(R.drawable.ic_header_logo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_documents_info, container, false);
    }
}
