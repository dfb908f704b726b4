/*
 * Shows a fixed information screen by inflating the my-documents info layout, with no state or
 * behaviour beyond that.
 */
package de.i42.notfallapp2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.i42.notfallapp2.R;

public class MyDocumentsInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_documents_info, container, false);
    }
}
