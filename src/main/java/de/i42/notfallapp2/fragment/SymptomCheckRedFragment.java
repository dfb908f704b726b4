/*
 * Shows the red outcome screen of the symptom check with two choices: dial an emergency number, or
 * skip ahead to booking an appointment. Both buttons share this fragment as their click listener,
 * and onClick tells them apart by reference.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DialHelper;
import de.i42.notfallapp2.core.view.AppButton;

public class SymptomCheckRedFragment extends BaseFragment implements View.OnClickListener {
    public static SymptomCheckRedFragment create() {
        return new SymptomCheckRedFragment();
    }

    @Override
    public String getTitle(Context context) {
        // Returns an empty title next to a default-constructed image header.
        return "";
    }

    @Override
    public ImageHeaderDecorator getHeader(Context context) {
        return new ImageHeaderDecorator();
    }

    AppButton callButton;
    AppButton skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgment_symptom_check_red, container, false);

        callButton = view.findViewById(R.id.call_button);
        skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so it relies on onCreateView having stored both buttons first.
        if (v == callButton) {
            // The number comes from a string resource, so changing it needs no code change;
            // DialHelper does the dialing.
            DialHelper.dial(getActivity(), getString(R.string.config_symptom_check_emergency_dial_number));
        } else if(v == skipButton){
            // Finishes the current activity, then starts a PopupActivity told to host
            // ArrangeAppointmentFragment by the class name in the POPUP_EXTRA_FRAGMENT_NAME extra,
            // so pressing back does not return to this screen.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), PopupActivity.class);
            intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentFragment.class.getName());
            startActivity(intent);
        }
    }
}
