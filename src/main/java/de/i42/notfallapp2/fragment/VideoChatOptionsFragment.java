/*
 * Offers two paths from the video chat area: booking an appointment in a PopupActivity, or logging
 * in to the symptom check and, on success, opening SymptomCheckPagerActivity. Login runs through a
 * SymptomCheckLoginService built once per fragment instance, and its outcome arrives through a
 * listener. Each time the fragment resumes, it checks the stored video appointment state. When an
 * appointment is pending or confirmed, it asks the host activity to show its home fragment
 * instead.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.app.activity.SymptomCheckPagerActivity;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.symptomcheck.network.login.SymptomCheckLoginService;
import de.i42.notfallapp2.videochat.model.VideoChatInfoStatus;

public class VideoChatOptionsFragment extends BaseFragment {
    SymptomCheckLoginService symptomCheckLogin;

    public VideoChatOptionsFragment() {
        // Built with a new Api and the Config obtained from ServiceLocator at construction time.
        symptomCheckLogin = new SymptomCheckLoginService(new Api(), ServiceLocator.getInstance().get(Config.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        DefaultConfig config = new DefaultConfig(getContext());
        String state = config.getVideoAppointmentStateString();
        // The match is case-insensitive; for example, a stored state equal to the pending value in
        // different letter case still redirects.
        if (state.equalsIgnoreCase(VideoChatInfoStatus.STATE_PENDING.getStateValue()) || state.equalsIgnoreCase(VideoChatInfoStatus.STATE_CONFIRMED.getStateValue())) {
            // The cast requires the host to be an AppActivity; any other host throws
            // ClassCastException.
            AppActivity activity = (AppActivity) getActivity();
            activity.setHomeFragment();
        }
    }

    public static VideoChatOptionsFragment create() {
        return new VideoChatOptionsFragment();
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public ImageHeaderDecorator getHeader(Context context) {
        return new ImageHeaderDecorator(R.drawable.ic_header_logo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_chat_options, container, false);

        AppButton symptomButton = view.findViewById(R.id.symptom_button);
        AppButton makeAppointment = view.findViewById(R.id.make_appointment_button);

        makeAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PopupActivity.class);
                // PopupActivity learns which fragment to show from the class name in this extra.
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentFragment.class.getName());
                startActivity(intent);
            }
        });

        symptomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener = new SymptomCheckLoginService.OnSymptomCheckLoginListener() {
                    @Override
                    public void onLoginSuccessfully(String token) {
                        openSymptomCheckPagerActivity();
                    }

                    @Override
                    public void onLoginFailed(Exception ex) {
                        // Shows the exception message in an alert with an empty title and a single
                        // OK button.
                        DialogHelper.showAlertWithTitleMessageAndOneActionButton("", ex.getMessage(), "OK", getActivity(), null);
                    }
                };
                // Each tap starts a new login request with a fresh listener.
                symptomCheckLogin.login(loginListener);
            }
        });

        return view;
    }

    void openSymptomCheckPagerActivity() {
        Intent intent = new Intent(getActivity(), SymptomCheckPagerActivity.class);
        startActivity(intent);
    }
}
