/*
 * Shows the emergency call screen, with a tappable call area, a test call button and an info
 * button. The subtitle joins a text for whether GPS is on with the emergency phone number, and the
 * position label is visible only while GPS is on. Both are set from the GPS state when the view is
 * built, and again from the flag passed to OnSwitchButtonChange. Call and test clicks are handled
 * by this fragment; the info button starts PopupImageActivity, naming EmergencyInfoFragment as the
 * fragment it should show.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupImageActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.fragment.CurrentLocationFragment;
import de.i42.notfallapp2.core.utils.DialHelper;
import de.i42.notfallapp2.core.utils.EmergencyCallHandler;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.location.utils.LocationHelper;

public class EmergencyCallFragment extends BaseFragment
        implements View.OnClickListener, CurrentLocationFragment.OnSwitchButtonChangeListener {

    LinearLayout emergencyCallActionView;

    AppTextView emergencyCallLabel;

    AppButton emergencyCallTestButton;
    AppButton emergencyInfoButton;

    AppTextView emergencySubtitle;
    AppTextView positionLabel;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.emergency_title);
    }

    @Override
    public HeaderDecorator getHeader(Context ctx) {
        return new TextHeaderDecorator(getTitle(ctx));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_emergency_call, container, false);

        emergencyCallActionView = result.findViewById(R.id.emergency_call_action_view);

        emergencyCallLabel = result.findViewById(R.id.action_emergency_call_label);
        positionLabel = result.findViewById(R.id.action_position_label);


        emergencyCallTestButton = result.findViewById(R.id.emergency_call_test_button);

        emergencySubtitle = result.findViewById(R.id.emergency_subtitle);
        emergencyInfoButton = result.findViewById(R.id.emergency_info_button);

        //Set Emergency call subtitle
        boolean 	gpsOn = LocationHelper.isGPSOn(getActivity().getApplicationContext());
        setEmergencySubtitle(gpsOn);
        setPositionLabel(gpsOn);

        emergencyCallActionView.setOnClickListener(this);
        emergencyCallTestButton.setOnClickListener(this);

        emergencyInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emergencyInfoIntent = new Intent(getActivity(), PopupImageActivity.class);
                // The extra carries the fully qualified class name, not an instance, so the popup
                // activity must create the fragment from that name.
                emergencyInfoIntent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", EmergencyInfoFragment.class.getName());
                startActivity(emergencyInfoIntent);
            }
        });
        return result;
    }

    /**
     * Builds two lines: the position or no-position text, then the emergency number from
     * DialHelper.
     */
    private void setEmergencySubtitle(boolean gpsOn){
        String text = "";
        if(gpsOn)
            text += getString(R.string.emergency_view_position_subtitle);
        else
            text += getString(R.string.emergency_view_no_position_subtitle);
        text += "\n";
        text += DialHelper.getEmergencyPhoneNumber(getActivity().getApplicationContext());
        emergencySubtitle.setText(text);
    }

    /**
     * GONE rather than INVISIBLE, so the label takes no space when there is no position.
     */
    private void setPositionLabel(boolean gpsOn)
    {
        if(gpsOn)
            positionLabel.setVisibility(View.VISIBLE);
        else
            positionLabel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Context ctx = getContext();
        // Emergency call button
        if (v == emergencyCallActionView) {
            EmergencyCallHandler callHandler = new EmergencyCallHandler(getContext());
            callHandler.onEmergencyCall();
        }
        // Emergency test button
        else if (v == emergencyCallTestButton) {
            DialHelper.testEmergencyCall(ctx);
        }
    }

    /**
     * The flag is used the same way as the GPS state, so true shows the position text and label
     * and false hides them.
     */
    @Override
    public void OnSwitchButtonChange(boolean isLoadingPosition){
        setPositionLabel(isLoadingPosition);
        setEmergencySubtitle(isLoadingPosition);
    }
}
