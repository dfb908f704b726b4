/*
 * Lets the user book a video consultation by choosing a language, a day, a time slot and a time
 * zone and adding a comment. onCreateView wires the spinners and starts two provider requests, one
 * for the language and day maps and one for per-day slots in a time zone; whichever answer arrives
 * second fills the time spinner for the selected day. Changing the zone requests the slots again,
 * and changing the day rebuilds the times from the last slots received. The button sends the
 * choice through the v1 or v2 create call, picked by whether the v2 URL and client are configured.
 */
package de.i42.notfallapp2.consulting.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.consulting.adapter.spinnerAdapter;
import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppEditText;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.videochat.model.AppointmentDateTime;
import de.i42.notfallapp2.videochat.model.AppointmentTime;
import de.i42.notfallapp2.videochat.model.VideoChatAppointment;
import de.i42.notfallapp2.videochat.model.VideoChatAppointmentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrangeAppointmentFragment extends ConsultingBaseFragment implements View.OnClickListener, VideoChatAppointmentProvider.OnCreateRequestListener, VideoChatAppointmentProvider.LanguageAndDateListCallback, VideoChatAppointmentProvider.DateTimeListCallback {


    Spinner appointmentDaySpinner, appointmentTimeSpinner, appointmentLanguageSpinner;

    TextView languageSpinnerHintTV, daySpinnerHintTV, timeSpinnerHintTV;
    ProgressBar progressBar, progressBarTime, progressBarDay, progressBarLanguage, progressBarTimeZone;
    AppTextView appointmentTimezone;
    /**
     * Index chosen in the time spinner, or -1 before any choice; a value equal to the number of
     * times means the hint entry at the end is selected.
     */
    int timeSpinnerSelectedPosition;
    /**
     * Index of the last real day picked; stays -1 until the day listener accepts a position below
     * the day count.
     */
    int daySpinnerSelectedPosition;

    AppButton arrangeAppointmentButton;
    AppEditText comment;
    SearchableSpinner timeZoneSpinner;
    VideoChatAppointmentProvider provider;
    /**
     * Maps a date key, matched against AppointmentDateTime.getDate, to the text shown in the day
     * spinner; null until the language and date list arrives.
     */
    private Map<String, String> appointmentDays;
    /**
     * Maps language codes to display names; spinner text is turned back into a code by reverse
     * lookup.
     */
    private Map<String, String> appointmentLanguages;
    /**
     * Labels of the form "HH:mm - HH:mm" for the selected day, in the order of that day's
     * AppointmentTime entries, so a time spinner index also indexes getTimes().
     */
    List<String> timesForSelectedDate;
    /**
     * Own copy of the time zone IDs shown in the spinner, scanned to preselect the device zone.
     */
    String[] timeZoneIds;
    ArrayAdapter<String> timeZoneAdapter;
    /**
     * Language code sent with the language and date request; starts as "de" or "en" from the
     * device locale and is then replaced by the code of the picked language.
     */
    String selectedLanguageCode;
    final String GERMAN_LANGUAGE_CODE = "de";
    final String ENGLISH_LANGUAGE_CODE = "en";
    /**
     * Latest day-and-slot list for the chosen time zone; null until the first date time response.
     */
    AppointmentDateTime appointmentDateTimeList[];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_arrange_appointment, container, false);
        appointmentDaySpinner = view.findViewById(R.id.appointment_day);
        appointmentTimeSpinner = view.findViewById(R.id.appointment_time);
        appointmentLanguageSpinner = view.findViewById(R.id.appointment_language);

        languageSpinnerHintTV = view.findViewById(R.id.language_spinner_hint);
        daySpinnerHintTV = view.findViewById(R.id.day_spinner_hint);
        timeSpinnerHintTV = view.findViewById(R.id.time_spinner_hint);

        progressBarTimeZone = view.findViewById(R.id.progressBarTimeZone);
        progressBarTime = view.findViewById(R.id.progressBarTime);
        progressBarDay = view.findViewById(R.id.progressBarDay);
        progressBarLanguage = view.findViewById(R.id.progressBarLanguage);
        appointmentTimezone = view.findViewById(R.id.appointment_timezone);
        String language = Locale.getDefault().getLanguage();
        // Any device language other than German falls back to English for the first request.
        if(Objects.equals(language, GERMAN_LANGUAGE_CODE)) {
            selectedLanguageCode = GERMAN_LANGUAGE_CODE;
        } else{
            selectedLanguageCode = ENGLISH_LANGUAGE_CODE;
        }

        progressBar = view.findViewById(R.id.progress_bar);
        timeZoneSpinner = view.findViewById(R.id.time_zone_spinner);
        timeZoneSpinner.setTitle(getString(R.string.make_appointment_time_zone_spinner_title));
        // define the close button after searching
        timeZoneSpinner.setPositiveButton(getResources().getString(R.string.make_appointment_time_zone_spinner_close_button_text));
        // load time zone spinner items
        Config config = ServiceLocator.getInstance().get(Config.class);
        String timeZoneListJson = config.getPrefTimeZoneList();
        // A missing or malformed list yields an empty array, leaving the time zone spinner without
        // entries.
        String timeZoneArray[] = parseJsonArrayToStringArray(timeZoneListJson);
        populateTimeZoneSpinner(timeZoneArray);

        timesForSelectedDate = new ArrayList<>();
        timeSpinnerSelectedPosition = -1;
        daySpinnerSelectedPosition = -1;
        appointmentTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                timeSpinnerSelectedPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        AdapterView.OnItemSelectedListener timeZoneSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Restyles the item shown in the closed spinner, its first child: text size 15,
                // normal style and a left padding of 35.
                TextView textView = (TextView) parent.getChildAt(0);
                textView.setTextSize(15);
                Typeface tp = textView.getTypeface();
                textView.setTypeface(tp, Typeface.NORMAL);
                parent.setPadding(35, parent.getPaddingTop(), parent.getPaddingEnd(), parent.getPaddingBottom());
                String newTimeZoneId = timeZoneSpinner.getSelectedItem().toString();
                // Each zone change requests the slot list in that zone; onDateTimeListReceived
                // then rebuilds the time spinner for the selected day.
                provider.requestDateTimeList(getContext(), newTimeZoneId, ArrangeAppointmentFragment.this);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        timeZoneSpinner.setOnItemSelectedListener(timeZoneSelectedListener);
        appointmentLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String langName = appointmentLanguageSpinner.getSelectedItem().toString();
                // If the hint entry is selected its text is not a map value, so the lookup returns
                // null and the stored code becomes null.
                String selectedLanguageCode = getKeyByValue(appointmentLanguages, langName);
                ArrangeAppointmentFragment.this.selectedLanguageCode = selectedLanguageCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        comment = view.findViewById(R.id.comment);

        arrangeAppointmentButton = (AppButton) view.findViewById(R.id.arrange_appointment_button);
        arrangeAppointmentButton.setOnClickListener(this);


        appointmentDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The hint sits at index appointmentDays.size(), so selecting it is ignored here
                // and the time list stays as it was.
                if (i < appointmentDays.size()) {
                    daySpinnerSelectedPosition = i;
                    // Relies on values() keeping the order the spinner was filled in by
                    // onLanguageAndDateListReceived; index 2 picks the third value, whose key is
                    // the date key.
                    String dateString = new ArrayList<String>(appointmentDays.values()).get(i);
                    String key = findKeyByValue(appointmentDays, dateString);
                    // Uses the last slot list received; if none has arrived yet the result is
                    // empty and the time hint view is shown.
                    timesForSelectedDate = getStartEndTimeList(key);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateTimeSpinnerWithHint();
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Created before the two requests below; the time zone listener also calls through this
        // field.
        provider = new VideoChatAppointmentProvider(config);
        progressBarLanguage.setVisibility(View.VISIBLE);
        progressBarDay.setVisibility(View.VISIBLE);

        // The two requests answer independently: if slots come first, onDateTimeListReceived
        // returns early and the later day selection builds the times; if days come first, the slot
        // callback rebuilds them.
        provider.requestLanguageAndDateList(getContext(), selectedLanguageCode, this);

        TimeZone tz = TimeZone.getDefault();
        // Starts with the device zone, which the time zone spinner also preselects when it is in
        // the configured list.
        provider.requestDateTimeList(getContext(), tz.getID(), this);

        return view;
    }

    /**
     * Linear scan returning the key of the first entry whose value equals the given one, or null
     * when none matches.
     */
    private static String findKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Linear scan by key equality; returns null when the key is absent.
     */
    private static String findValueByKey(Map<String, String> map, String key) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * Builds a label from a zone: underscores in the ID become spaces, followed by " - " and the
     * zone's long display name, so "America/New_York" starts as "America/New York - ".
     */
    public static String getName(TimeZone tz) {
        return tz.getID().replaceAll("_", " ") + " - " + tz.getDisplayName();
    }

    /**
     * populates the spinner with the given content
     *
     * @param spinner - the spinner to be populated
     * @param content - the list containing the values to be established
     */
    private void populateSpinner(Spinner spinner, List<String> content) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, content);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    /**
     * populates the spinner with the given content and add hint on the bottom
     *
     * @param spinner - the spinner to be populated
     * @param content - the list containing the values to be established
     * @param spinnerHint - hint to be set
     */
    private void populateSpinnerWithHint(Spinner spinner, List<String> content, String spinnerHint) {
        spinnerAdapter adapter= new spinnerAdapter(getActivity(), android.R.layout.simple_list_item_1);
        adapter.addAll(content);
        // The hint is appended after the content, so for n items it sits at index n.
        adapter.add(spinnerHint);
        spinner.setAdapter(adapter);
        // Selects the adapter's reported count as position; callers that want a real item select
        // it afterwards.
        spinner.setSelection(adapter.getCount());
    }

    private void populateTimeSpinnerWithHint() {
        String spinnerHint = getActivity().getResources().getString(R.string.make_appointment_select_a_time);
        populateSpinnerWithHint(appointmentTimeSpinner, timesForSelectedDate, spinnerHint);
        // With slots available the first one is preselected and the empty-state text is hidden;
        // otherwise the spinner stays on the hint and that text is shown.
        if(timesForSelectedDate.size() > 0) {
            timeSpinnerHintTV.setVisibility(View.GONE);
            appointmentTimeSpinner.setSelection(0);
        } else {
            timeSpinnerHintTV.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View view) {
        makeTheAppointment();

    }

    private String getKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the UTC start of the chosen slot, or null when the hint time is selected or the
     * selected day's key has no entry in the slot list.
     */
    String getAppointmentDateTimeUTC(){
        String date = appointmentDaySpinner.getSelectedItem()!=null? appointmentDaySpinner.getSelectedItem().toString():"";
        String dateStr = getKeyByValue(appointmentDays, date);
        // With n times the hint is at position n, so a position of n or more means no real time
        // was chosen.
        if (timeSpinnerSelectedPosition >= timesForSelectedDate.size()) {
            return null;
        }
        for(int count = 0; count < appointmentDateTimeList.length; count++) {
            if(appointmentDateTimeList[count].getDate().equalsIgnoreCase(dateStr)) {
                // Indexes the day's getTimes() with the spinner position, which matches only while
                // timesForSelectedDate holds one entry per time in the same order.
                return appointmentDateTimeList[count].getTimes()[timeSpinnerSelectedPosition].getUtcStartDateTime();
            }
        }
        return null;
    }
    void showMissingDataError(){
        DialogHelper.alert(getActivity().getResources().getString(R.string.make_appointment_missing_data_title),
                getActivity().getResources().getString(R.string.make_appointment_missing_data_text),getActivity());
    }
    private void makeTheAppointment(){
        // Yields the date key, an empty string when nothing is selected, or null when the selected
        // text is the hint.
        String date = appointmentDaySpinner.getSelectedItem()!=null? getKeyByValue(appointmentDays, appointmentDaySpinner.getSelectedItem().toString()):"";
        // Null when nothing is selected or the hint, at index timesForSelectedDate.size(), is
        // selected.
        String time = appointmentTimeSpinner.getSelectedItem()!=null && appointmentTimeSpinner.getSelectedItemPosition() < timesForSelectedDate.size()? appointmentTimeSpinner.getSelectedItem().toString():null;
        String language = appointmentLanguageSpinner.getSelectedItem()!=null? appointmentLanguageSpinner.getSelectedItem().toString():"";
        String langShort = getKeyByValue(appointmentLanguages, language);
        String dateTimeUTC = getAppointmentDateTimeUTC();
        // Falls back to the device zone if the time zone spinner has no selection.
        String timeZoneId = timeZoneSpinner.getSelectedItem()!=null? timeZoneSpinner.getSelectedItem().toString():TimeZone.getDefault().getID();
        String commentText = comment.getText().toString().trim();



        Config config = ServiceLocator.getInstance().get(Config.class);
        User user = User.getInstance(getActivity().getApplicationContext());
        // A local provider handles creation; the provider field keeps serving the list requests.
        VideoChatAppointmentProvider provider = new VideoChatAppointmentProvider(config);
        String videoChatUrl = config.getVideoChatApiUrlV2().trim();
        String videoChatClient = config.getVideoChatClient().trim();

        // A blank v2 URL or client selects the v1 call, which takes the date key and time text;
        // otherwise v2 sends the UTC start and the zone ID.
        if (videoChatUrl.trim().isEmpty() || videoChatClient.trim().isEmpty()) {
            // v1 needs a date key, a real time slot and a non-blank comment, otherwise the missing
            // data alert is shown.
            if (date == null || time == null || commentText.trim().isEmpty()) {
                showMissingDataError();
            } else {
                // v1
                progressBar.setVisibility(View.VISIBLE);
                provider.createAppointmentV1(user, langShort, date, time, commentText, getContext(), this);
            }
        } else {
            // v2 needs only a resolved UTC start and a non-blank comment.
            if (dateTimeUTC == null || commentText.trim().isEmpty()) {
                showMissingDataError();
            } else {
                //v2
                progressBar.setVisibility(View.VISIBLE);
                provider.createAppointmentV2(user, langShort, dateTimeUTC, timeZoneId, commentText, getContext(), this, false);
            }
        }
    }

    @Override
    public void onCreateResult(VideoChatAppointment appointment) {
        Activity activity = getActivity();
        // Does nothing once the fragment is detached.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Opens the confirmation popup without its button and finishes the current activity,
        // ending this screen.
        Intent intent = new Intent(getActivity(), PopupActivity.class);

        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentRegisteredFragment.class.getName());
        intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onFailed(Exception e) {
        // A 400 shows the server's validation message and keeps the form open; any other ApiError
        // code opens the error popup and closes this screen. An exception that is not an ApiError
        // also opens the error popup.
        try {
            // Everything in this try, including a null getActivity(), ends in the empty catch
            // below with no further effect.
            if (e instanceof ApiError && ((ApiError) e).getCode() == 400) {
                parseExceptionMessageAndShowIt(e.getMessage());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), PopupActivity.class);

                        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", ArrangeAppointmentErrorFragment.class.getName());
                        intent.putExtra("POPUP_EXTRA_HIDE_BUTTON", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

            }
        } catch (Exception ez) {
        }
    }

    @Override
    public void onLoginFailed(Exception e) {
        // The progress bar is hidden only when the user taps the alert's button.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        DialogHelper.showAlertWithTitleMessageAndOneActionButton(getResources().getString(R.string.symptom_check_login_error_title),
                getResources().getString(R.string.symptom_check_login_error_message),
                getResources().getString(R.string.symptom_check_login_error_ok), getActivity(), onClickListener);
    }

    /**
     * Expects a body like {"error":{"time":["is taken"]},"notice":"..."}, which gives an alert
     * titled "time" with the message "is taken"; any parse failure shows nothing.
     */
    void parseExceptionMessageAndShowIt(String jsonStringMessage) {
        try {
            JSONObject json = new JSONObject(jsonStringMessage);
            JSONObject error = json.getJSONObject("error");
            Iterator<String> iteratorObj = error.keys();
            String errorKey = "";
            String arrayItem = "";
            // With several keys or items, only the last key read and the most recently read string
            // are kept for the alert.
            while (iteratorObj.hasNext()) {
                errorKey = iteratorObj.next();
                JSONArray jsonArray = error.getJSONArray(errorKey);
                for (int count = 0; count < jsonArray.length(); count++) {
                    arrayItem = jsonArray.getString(count);
                }
            }
            // The value is unused, but a missing "notice" throws and so suppresses the alert.
            json.getString("notice");
            // An alert appears when either the key or the message is non-blank.
            if(errorKey.trim().length() != 0 || arrayItem.trim().length()!=0 ) {
                DialogHelper.showAlertWithTitleMessageAndOneActionButton(errorKey, arrayItem,
                        getString(R.string.alert_ok), getActivity(), null);
            }
        } catch (Exception e) {

        }

    }

    private void setTimeZoneSpinnerSelectedItem(){
        final TimeZone tz = TimeZone.getDefault();
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every case-insensitive match calls setSelection, so the last match wins; with no
                // match the spinner keeps its current selection.
                for(int count = 0; count < timeZoneIds.length; count++) {
                    String safeIdString = timeZoneIds[count];
                    if(safeIdString.equalsIgnoreCase(tz.getID())) {
                        timeZoneSpinner.setSelection(count);
                    }
                }
            }
        });
    }

    /**
     * Posts the change to the UI thread so callbacks can call it from any thread, and does nothing
     * once the fragment is detached.
     */
    private void setProgressBarVisibility(final ProgressBar progressBar, final int visibility){
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visibility);
            }
        });
    }

    @Override
    public void onLanguageAndDateListReceived(Map<String, String> languages, Map<String, String> dates) {
        setProgressBarVisibility(progressBarLanguage, View.GONE);
        setProgressBarVisibility(progressBarDay, View.GONE);

        // Stored before the UI work so the day listener and reverse lookups see the new maps.
        appointmentLanguages = languages;
        appointmentDays = dates;
        // Snapshots of values() in map iteration order; the day listener later maps a spinner
        // index back through the same order.
        final List<String> languagesList = new ArrayList<>(languages.values());
        final List<String> datesList = new ArrayList<>(dates.values());


        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String selectLanguage = getActivity().getResources().getString(R.string.make_appointment_select_a_language);
                String selectDay = getActivity().getResources().getString(R.string.make_appointment_select_a_day);

                languageSpinnerHintTV.setVisibility(View.GONE);
                daySpinnerHintTV.setVisibility(View.GONE);

                populateSpinnerWithHint(appointmentLanguageSpinner, languagesList, selectLanguage);
                populateSpinnerWithHint(appointmentDaySpinner, datesList, selectDay);

                // Language first, then day: selecting the first day fires the day listener, which
                // builds the time list.
                setLanguageSelectedItem();
                setDaySelectedItem();
            }
        });

    }

    void setDaySelectedItem()     {
        // Selecting index 0 fires the day listener, which loads the times for that day.
        if(appointmentDays.size() > 0) {appointmentDaySpinner.setSelection(0);
        }
    }
    void setLanguageSelectedItem()    {
        List<String> langList = new ArrayList<>(appointmentLanguages.values());
        // select German
        final String key = findValueByKey(appointmentLanguages, "de");
        final int languageIndex = langList.indexOf(key);
        if(languageIndex != -1) {
            appointmentLanguageSpinner.setSelection(languageIndex);
        }
    }

    @Override
    public void onLanguageAndDateListFailed(String error) {
        // The language and day spinners receive no new adapter on failure.
        setProgressBarVisibility(progressBarLanguage, View.GONE);
        setProgressBarVisibility(progressBarDay, View.GONE);
    }

    @Override
    public void onDateTimeListReceived(AppointmentDateTime[] dateTimes) {
        // Kept even when no day is selected yet, so a later day pick uses it.
        this.appointmentDateTimeList = dateTimes;
        // If the day list has not arrived, its callback selects a day afterwards and builds the
        // times from this array.
        if (appointmentDays == null || appointmentDaySpinner.getSelectedItem() == null) {
            return;
        }
        String selectedDate = appointmentDaySpinner.getSelectedItem().toString();
        // With the hint selected there is no key, the null date matches no entry and the time list
        // becomes empty.
        String dateStringObj = findKeyByValue(appointmentDays, selectedDate);
        timesForSelectedDate = getStartEndTimeList(dateStringObj);
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateTimeSpinnerWithHint();
            }
        });
    }


    @Override
    public void onDateTimeListFailed(String error) {
    }

    /**
     * Returns "HH:mm - HH:mm" labels for each slot of the day whose key equals date ignoring case;
     * a null date or no slot list gives an empty list.
     */
    List<String> getStartEndTimeList(String date) {
        List<String> timeList = new ArrayList<String>();
        if(appointmentDateTimeList != null) {
            for (int count = 0; count < appointmentDateTimeList.length; count++) {
                AppointmentDateTime appointmentDateTime = appointmentDateTimeList[count];
                if(appointmentDateTime.getDate().equalsIgnoreCase(date)) {
                    AppointmentTime[] times = appointmentDateTime.getTimes();
                    for (int count1 = 0; count1 < times.length; count1++) {
                        String startTime = times[count1].getTimeZoneStartDateTime();
                        String endTime = times[count1].getTimeZoneEndDateTime();
                        // Both formats use the default zone, so the clock time of the zone-local
                        // strings is normally kept: a start ending in 09:00 and an end ending in
                        // 09:30 give "09:00 - 09:30".
                        String simpleDateStringToParse = "yyyy-MM-dd HH:mm";
                        SimpleDateFormat utcFormat = new SimpleDateFormat(simpleDateStringToParse);
                        SimpleDateFormat formatToDisplay = new SimpleDateFormat("HH:mm");
                        try {
                            Date startDate = utcFormat.parse(startTime);
                            Date endDate = utcFormat.parse(endTime);
                            startTime = formatToDisplay.format(startDate);
                            endTime = formatToDisplay.format(endDate);
                            timeList.add(startTime + " - " + endTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return timeList;
    }


    /**
     * Converts a JSON formatted String representing an array to a String array
     *
     * @param timeZoneListJsonString - String containing the JSON array
     * @return an array of Strings containing the elements of the JSON array
     */
    String[] parseJsonArrayToStringArray(String timeZoneListJsonString) {
        try {
            // Any parse error, such as malformed JSON, yields an empty array instead of throwing.
            JSONArray jsonArray = new JSONArray(timeZoneListJsonString);
            String strArray[] = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                strArray[i] = jsonArray.getString(i);
            }
            return strArray;
        } catch (Exception e) {
            // Return an empty array
            return new String[]{};
        }
    }

    void populateTimeZoneSpinner(String[] timeZoneArray) {
        if (timeZoneArray != null) {
            // The copy keeps the ID list apart from the array handed to the adapter.
            timeZoneIds = Arrays.copyOf(timeZoneArray, timeZoneArray.length);
            timeZoneAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_spinner_item ,timeZoneArray);
            timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeZoneSpinner.setAdapter(timeZoneAdapter);
            TimeZone tz = TimeZone.getDefault();
            // Shows the device zone as its short name followed by its ID, for example "CET
            // (Europe/Berlin)".
            appointmentTimezone.setText(String.format(("%s (%s)"), tz.getDisplayName(true, TimeZone.SHORT, Locale.getDefault()), tz.getID()));
            // Selects the device zone in the spinner if its ID appears in the list.
            setTimeZoneSpinnerSelectedItem();
        }
    }

}
