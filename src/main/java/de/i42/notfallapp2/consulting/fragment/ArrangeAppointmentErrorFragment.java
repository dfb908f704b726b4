package de.i42.notfallapp2.consulting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;

/**
 * Tells the user that the booking failed. It is shown in a popup without its close button, so
 * its own button closes the popup.
 */
public class ArrangeAppointmentErrorFragment extends ConsultingBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrange_appointment_error, container, false);

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
