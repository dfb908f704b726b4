/*
 * Shows the same emergency call screen layout as EmergencyCallFragment, handling only the call
 * area and the test button, with no info button wiring. The subtitle combines a GPS-dependent text
 * with the emergency number, and the position label shows only while GPS is on. Both are set when
 * the view is built and again whenever OnSwitchButtonChange passes a new flag. Clicks are told
 * apart by comparing the clicked view with the two stored views.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.fragment.CurrentLocationFragment;
import de.i42.notfallapp2.core.utils.DialHelper;
import de.i42.notfallapp2.core.utils.EmergencyCallHandler;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.SectionView;
import de.i42.notfallapp2.location.utils.LocationHelper;

public class EmergencyCallFragmentEx extends BaseFragment
		implements View.OnClickListener, CurrentLocationFragment.OnSwitchButtonChangeListener {

	SectionView sectionView1;
	SectionView sectionView2;
	SectionView sectionView3;
	LinearLayout emergencyCallActionView;
	AppTextView emergencyCallLabel;
	AppButton emergencyCallTestButton;
	AppTextView emergencySubtitle;

	AppTextView positionLabel;

	@Override
	public String getTitle(Context ctx)
	{
		return ctx.getString(R.string.emergency_title);
	}

	@Override
	public HeaderDecorator getHeader(Context ctx)
	{
		return new TextHeaderDecorator(getTitle(ctx));
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// This is the same layout as EmergencyCallFragment, so the same view ids are looked up.
		View result = inflater.inflate(R.layout.fragment_emergency_call, container, false);

		emergencyCallActionView = result.findViewById(R.id.emergency_call_action_view);

		emergencyCallLabel = result.findViewById(R.id.action_emergency_call_label);
		positionLabel = result.findViewById(R.id.action_position_label);


		emergencyCallTestButton = result.findViewById(R.id.emergency_call_test_button);

		emergencySubtitle = result.findViewById(R.id.emergency_subtitle);


		//Set Emergency call subtitle
		boolean	gpsOn = LocationHelper.isGPSOn(getActivity().getApplicationContext());
		setEmergencySubtitle(gpsOn);
		setPositionLabel(gpsOn);

		emergencyCallActionView.setOnClickListener(this);
		emergencyCallTestButton.setOnClickListener(this);

		return result;
	}

	/**
	 * The text is the status line, a newline, then the emergency number DialHelper returns for the
	 * application context.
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

	private void setPositionLabel(boolean gpsOn)
	{
		// A false flag removes the label from the layout entirely rather than leaving a blank gap.
		if(gpsOn)
			positionLabel.setVisibility(View.VISIBLE);
		else
			positionLabel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		// Emergency call button
		if (v == emergencyCallActionView)
		{
			EmergencyCallHandler callHandler = new EmergencyCallHandler(getContext());
			callHandler.onEmergencyCall();
		}
		// Emergency test button
		else if (v == emergencyCallTestButton)
		{
			// The test call gets the activity as its context, while the real call above is given
			// getContext().
			DialHelper.testEmergencyCall(getActivity());
		}
	}
	/**
	 * The same flag drives both the label and the subtitle, so they always match.
	 */
	@Override
	public void OnSwitchButtonChange(boolean isLoadingPosition){
		setPositionLabel(isLoadingPosition);
		setEmergencySubtitle(isLoadingPosition);
	}
}
