/*
 * Shows a static information screen by inflating the claims and refunds layout, with no logic or
 * state of its own.
 */
package de.i42.notfallapp2.consulting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;

public class ClaimsAndRefundsInfoFragment extends  ConsultingBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_claims_and_refunds_info, container, false);
        return v;
    }
}
