/*
 * Shows the insurance cover info screen by inflating its static layout. Unlike the other info
 * screens, it runs no visibility check, and its title and header come from ConsultingBaseFragment.
 */
package de.i42.notfallapp2.consulting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;

public class InsuranceCoverInfoFragment extends ConsultingBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_insurance_cover_info, container, false);
    }
}
