/*
 * Shows consultant sections in an expandable list that is kept fully expanded and turns item
 * clicks into actions. By item id, action clicks check the user profile and the internet
 * connection before arranging an appointment, open the chat, or start calls, and info clicks open
 * an info screen in a PopupActivity. Creating the view also requests the time-zone list and stores
 * its JSON in the default config. An optional footer button forwards to the listener given to
 * newInstance. Sections must be set before the view is created, since the adapter takes the list
 * then.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.adapter.ConsultantListAdapter;
import de.i42.notfallapp2.consulting.entity.ConsultantSection;
import de.i42.notfallapp2.consulting.fragment.ArrangeAppointmentFragment;
import de.i42.notfallapp2.consulting.fragment.ClaimsAndRefundsInfoFragment;
import de.i42.notfallapp2.consulting.fragment.EmergencyAssistanceInfoFragment;
import de.i42.notfallapp2.consulting.fragment.InsuranceCoverInfoFragment;
import de.i42.notfallapp2.consulting.fragment.MedicalChatConsultationInfoFragment;
import de.i42.notfallapp2.consulting.fragment.VideoChatInfoFragment;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.ConnectivityHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialHelper;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.EmergencyCallHandler;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.IconButton;
import de.i42.notfallapp2.videochat.model.VideoChatAppointmentProvider;

import java.util.ArrayList;
import java.util.List;

public class ConsultantFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener
        , ConsultantListAdapter.OnActionClickListener, VideoChatAppointmentProvider.TimezoneListCallback, ConsultantListAdapter.OnInfoClickListener {
    /**
     * Empty by default, so a fragment made without newInstance shows no groups.
     */
    List<ConsultantSection> sections = new ArrayList<ConsultantSection>();
    ConsultantListAdapter adapter;
    ExpandableListView listView;
    /**
     * Set only by the two-argument newInstance and kept in a plain field; while it is null the
     * footer button does nothing.
     */
    OnOtherInsuranceClickListener onOtherInsuranceClickListener;
    /**
     * Passed to the connectivity check as its time limit.
     */
    final int TIME_OUT_IN_SECONDS = 60;
    public interface OnOtherInsuranceClickListener {
        void onConsultantOtherInsurancesClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the fragment comes back to the front.
        adapter.notifyDataSetChanged();
    }

    /**
     * Delegates to the one-argument factory, then attaches the listener.
     */
    public static ConsultantFragment newInstance(List<ConsultantSection> sections, OnOtherInsuranceClickListener onOtherInsuranceClickListener) {
        ConsultantFragment consultantFragment = ConsultantFragment.newInstance(sections);
        consultantFragment.onOtherInsuranceClickListener = onOtherInsuranceClickListener;
        return consultantFragment;
    }

    public static ConsultantFragment newInstance(List<ConsultantSection> sections) {
        ConsultantFragment consultantFragment = new ConsultantFragment();
        consultantFragment.setSections(sections);
        return consultantFragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.consultant_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_consultant, container, false);

        listView = (ExpandableListView) view.findViewById(R.id.consultant_list_view);
        listView.setOnGroupClickListener(this);
        // The adapter gets the list held at this moment; a later setSections does not reach it.
        adapter = new ConsultantListAdapter(getActivity(), sections);
        listView.setAdapter(adapter);

        adapter.setActionListener(this);
        adapter.setInfoListener(this);

        // The footer is added only when this resource flag is true.
        if (getActivity().getResources().getBoolean(R.bool.has_consultant_list_footer)) {
            View view_consultant_list_footer = inflater.inflate(R.layout.view_consultant_list_footer, listView, false);
            listView.addFooterView(view_consultant_list_footer);

            IconButton iconButton = view_consultant_list_footer.findViewById(R.id.button);
            iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onOtherInsuranceClickListener != null) {
                        onOtherInsuranceClickListener.onConsultantOtherInsurancesClick();
                    }
                }
            });
        }

        Config config = ServiceLocator.getInstance().get(Config.class);
        // Runs after the adapter is set, so the group count reflects the sections.
        expandAllGroups();

        VideoChatAppointmentProvider provider = new VideoChatAppointmentProvider(config);
        // The answer arrives in onTimezoneListReceived or onTimezoneListFailed.
        provider.requestTimeZoneList(getContext(), this);

        return view;
    }

    public void setSections(List<ConsultantSection> sections) {
        this.sections = sections;
    }

    private void expandAllGroups() {
        int groupCount = adapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Returning true consumes the click, so the list never handles it and the group stays
     * expanded.
     */
    public boolean onGroupClick(ExpandableListView arg0, View itemView, int itemPosition, long itemId) {
        //disable collapse
        return true;
    }

    /**
     * Chat needs only first and last name; an appointment also needs birthday, EKVNr and e-mail.
     */
    private boolean isUserValidatedForChat() {
        User user = getUser();
        return !isNullOrEmpty(user.getFirstname()) && !isNullOrEmpty(user.getLastname());
    }

    private boolean isUserValidateForAppointment() {
        User user = getUser();
        return !isNullOrEmpty(user.getFirstname()) && !isNullOrEmpty(user.getLastname()) && !isNullOrEmpty(user.getBirthday()) && !isNullOrEmpty(user.getEKVNr()) && !isNullOrEmpty(user.getEMail());
    }

    private User getUser() {
        return User.getInstance(getContext());
    }

    /**
     * Whitespace counts as empty, so a name of "  " fails the check.
     */
    private boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private void checkActiveInternetConnectionThenGo() {
        ConnectivityHelper.InternetCheckCallback clb = new ConnectivityHelper.InternetCheckCallback() {
            @Override
            public void onComplete(boolean isNetworkConnected) {
                // The check can take up to a minute; a screen left meanwhile opens nothing.
                if (getActivity() == null) return;
                if (isNetworkConnected) {
                    onMakeAnAppointmentClick();
                } else {
                    DialogHelper.alert(getResources().getString(R.string.make_appointment_no_active_internet_title), getResources().getString(R.string.make_appointment_no_active_internet_message), getContext(), Gravity.CENTER);
                }
            }
        };
        // The result arrives in the callback above, not here.
        ConnectivityHelper.isActiveInternetAvailable(TIME_OUT_IN_SECONDS, getContext(), clb);
    }

    /**
     * Opens ArrangeAppointmentFragment in a popup when the symptom check is off or either video
     * chat setting is empty; otherwise the hosting activity, which must be an AppActivity, shows
     * the video chat options.
     */
    private void onMakeAnAppointmentClick() {
        Intent intent = new Intent(getActivity(), PopupActivity.class);
        DefaultConfig config = new DefaultConfig(getContext());
        if (!config.getHasSymptomCheck() || config.getVideoChatClient().equals("") || config.getVideoChatApiUrlV2().equals("")) {
            intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentFragment.class.getName());
            startActivity(intent);
        } else {
            ((AppActivity) getActivity()).setVideoChatOptionsFragment();
        }
    }

    @Override
    public void OnItemActionClick(int itemId) {
        // Ids 1 to 5 pick the action; any other id does nothing.
        switch (itemId) {
            case 1: // appointment
                if (!isUserValidateForAppointment()) {
                    DialogHelper.alert(getResources().getString(R.string.consultant_incomplete_user_profile_error_for_appointment_title), getResources().getString(R.string.consultant_user_date_not_completed_error_for_appointment_message), getActivity());
                } else {
                    checkActiveInternetConnectionThenGo();
                }
                break;
            case 3: // text chat
                if (!isUserValidatedForChat()) {
                    DialogHelper.alert(getResources().getString(R.string.consultant_incomplete_user_profile_error_for_text_chat_title), getResources().getString(R.string.consultant_user_date_not_completed_error_for_text_chat_message), getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), PopupActivity.class);
                    // PopupActivity receives the fragment to show as a class name in this extra.
                    intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ChatFragment.class.getName());
                    startActivity(intent);
                }
                break;
            case 2: // emergency call
                EmergencyCallHandler emergencyCallHandler = new EmergencyCallHandler(getContext());
                emergencyCallHandler.onEmergencyCall();
                break;
            case 5: // insurance cover call
                DialHelper.makeInsuranceCoverCall(getActivity());
                break;
            case 4: // claims and refunds call
                DialHelper.makeClaimsAndRefundsCall(getActivity());
                break;
        }
    }

    @Override
    public void OnItemInfoClick(int itemId) {
        // The intent is built first; an unknown id returns before startActivity, so nothing opens.
        Intent intent = new Intent(getActivity(), PopupActivity.class);
        switch (itemId) {
            case 1:
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", VideoChatInfoFragment.class.getName());
                break;
            case 2:
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", EmergencyAssistanceInfoFragment.class.getName());
                break;
            case 3:
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", MedicalChatConsultationInfoFragment.class.getName());
                break;
            case 5:
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", InsuranceCoverInfoFragment.class.getName());
                break;
            case 4:
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ClaimsAndRefundsInfoFragment.class.getName());
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onTimezoneListReceived(String[] timezones, String timezonesJson) {
        // Stored only when the JSON is non-empty, so an earlier stored list stays otherwise.
        if (timezonesJson != null && !timezonesJson.isEmpty()) {
            DefaultConfig defaultConfig = new DefaultConfig(getContext());
            defaultConfig.setPrefTimeZoneList(timezonesJson);
        }
    }

    @Override
    public void onTimezoneListFailed(String errormessage) {
    }
}
