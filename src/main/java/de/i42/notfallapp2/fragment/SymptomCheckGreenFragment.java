/*
 * Screen shown for a green symptom-check result, offering either an instant video appointment or a
 * path to arrange one. Continue asks VideoChatAppointmentProvider to create an appointment, with
 * this fragment as the listener. On success it finishes the host activity and opens
 * InstantAppointmentActivity with the waiting room URL. Skip opens ArrangeAppointmentFragment
 * inside PopupActivity. Both failure callbacks show the same alert. The user and the provider are
 * created on the first continue tap and reused after that.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.InstantAppointmentActivity;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.videochat.model.VideoChatAppointment;
import de.i42.notfallapp2.videochat.model.VideoChatAppointmentProvider;

public class SymptomCheckGreenFragment extends BaseFragment implements View.OnClickListener, VideoChatAppointmentProvider.OnCreateRequestListener {

    AppButton continueButton;
    AppButton skipButton;
    User user;
    VideoChatAppointmentProvider videoChatAppointmentProvider;

    @Override
    public String getTitle(Context context) {
        // The title is empty because this screen uses an image header rather than a text header.
        return "";
    }

    @Override
    public BaseFragment.ImageHeaderDecorator getHeader(Context context) {
        return new BaseFragment.ImageHeaderDecorator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frgment_symptom_check_green, container, false);
        continueButton = view.findViewById(R.id.continue_button);
        skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        // The clicked view is compared by identity against the two stored buttons; other views
        // fall through and do nothing.
        if (view == continueButton) {
            makeTheAppointment();
        } else if (view == skipButton) {

            Intent intent = new Intent(getActivity(), PopupActivity.class);
            // PopupActivity is told by class name which fragment to host.
            intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentFragment.class.getName());
            startActivity(intent);
        }
    }

    private void makeTheAppointment() {
        // Created lazily and then kept, so later taps reuse the same User and provider instances.
        if (user == null) {
            user = User.getInstance(getActivity().getApplicationContext());
        }
        if (videoChatAppointmentProvider == null) {
            videoChatAppointmentProvider = new VideoChatAppointmentProvider(ServiceLocator.getInstance().get(Config.class));
        }
        // The four nulls leave the optional appointment details unset; this fragment receives the
        // result through the callbacks below.
        videoChatAppointmentProvider.createAppointmentV2(user, null, null, null, null, getContext(), this, true);
    }

    @Override
    public void onCreateResult(VideoChatAppointment videoChatAppointment) {

        // The host activity is finished first so that the back button in the appointment screen
        // does not return to this one.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), InstantAppointmentActivity.class);
        String waitingRoomUrl = videoChatAppointment.getWaitingRoomUrl();
        intent.putExtra(InstantAppointmentActivity.EXTRA_WAITING_ROOM_URL, waitingRoomUrl);
        startActivity(intent);
    }

    @Override
    public void onFailed(Exception exception) {
        // Shows the same alert with the same strings as onLoginFailed, so the user sees no
        // difference between the two kinds of failure.
        DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                getResources().getString(R.string.symptom_check_login_error_title),
                getResources().getString(R.string.symptom_check_login_error_message),
                getResources().getString(R.string.symptom_check_login_error_ok),
                getActivity(),
                null);
    }

    @Override
    public void onLoginFailed(Exception exception) {
        DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                getResources().getString(R.string.symptom_check_login_error_title),
                getResources().getString(R.string.symptom_check_login_error_message),
                getResources().getString(R.string.symptom_check_login_error_ok),
                getActivity(),
                null);
    }
}
