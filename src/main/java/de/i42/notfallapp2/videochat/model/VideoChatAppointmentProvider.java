/*
 * Talks to the video chat backend: it fetches time zones, date-time slots and language and date
 * lists, creates appointments with or without a login token, and polls appointment status. Each
 * request goes through a new Api object, and an ApiResponseListener hands the parsed result to one
 * of the nested callback interfaces. The token-based calls read the token from DefaultConfig; when
 * it is empty or the server answers 401, they run SymptomCheckLoginService.login and, on success,
 * call themselves again with the same arguments. Creating a V2 appointment stores the hash that
 * status requests put in their URL.
 */
package de.i42.notfallapp2.videochat.model;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.consulting.ConsultingHelper;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DateTimeHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.symptomcheck.network.login.SymptomCheckLoginService;
import de.i42.notfallapp2.videochat.api.VideoAppointmentCreateRequest;
import de.i42.notfallapp2.videochat.api.VideoAppointmentCreateRequestV2;
import de.i42.notfallapp2.videochat.api.VideoAppointmentDateTimeListApiResponse;
import de.i42.notfallapp2.videochat.api.VideoAppointmentDateTimeListPostRequest;
import de.i42.notfallapp2.videochat.api.VideoAppointmentLanguageAndDateListApiResponse;
import de.i42.notfallapp2.videochat.api.VideoAppointmentLanguageAndDateListPostRequest;
import de.i42.notfallapp2.videochat.api.VideoAppointmentResponse;
import de.i42.notfallapp2.videochat.api.VideoAppointmentResponseV2;
import de.i42.notfallapp2.videochat.api.VideoAppointmentStatusPostRequestV2;
import de.i42.notfallapp2.videochat.api.VideoAppointmentStatusResponseV2;
import de.i42.notfallapp2.videochat.api.VideoAppointmentTimeZoneListPostRequest;
import de.i42.notfallapp2.videochat.api.VideoAppointmentTimezoneListApiResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance holds the chosen base URL and a single login service that all its token-based
 * requests share.
 */
public class VideoChatAppointmentProvider {

    /**
     * Receives the outcome of createAppointmentV1 or createAppointmentV2; only the V2 path calls
     * onLoginFailed, when the token login fails.
     */
    public interface OnCreateRequestListener{
        void onCreateResult(VideoChatAppointment appointment);

        void onFailed(Exception e);

        void onLoginFailed(Exception e);
    }

    
    /**
     * Hashes the default-charset bytes of s with MD5 and returns 32 lowercase hex characters, or
     * an empty string if MD5 is unavailable; s must not be null.
     */
    public static String getMd5Hash(final String s) {
        try {
            // Create MD5 Hash
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuilder hexString = new StringBuilder();
            for (final byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 becomes ff
                // instead of ffffffff.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, e.g. 10 gives a and then 0a, so every byte yields
                // exactly two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Fixed at construction; every request URL in this class starts with it.
     */
    private final String apiUrl;
    private SymptomCheckLoginService symptomCheckLogin;

    public VideoChatAppointmentProvider(Config config) {
        symptomCheckLogin = new SymptomCheckLoginService(new Api(), config);
        // An empty V2 URL falls back to the V1 URL; when both are set, V2 wins.
        if (config.getVideoChatApiUrlV2().isEmpty()){
            this.apiUrl = config.getVideoChatApiUrl();
        } else {
            this.apiUrl = config.getVideoChatApiUrlV2();
        }
    }

    /**
     * Builds the status request body as a JSON object string holding the ekv value and its MD5 hex
     * hash from getMd5Hash.
     */
    private String makeJsonStringForRequestStatus(String ekv) {
        return "{\"ekvnr\":\"" + ekv + "\", \"hash\":\"" + getMd5Hash(ekv) + "\"}";
    }

    /**
     * Called with the matched status, or with STATE_NOT_A_STATE when the server's text matches
     * none.
     */
    public interface OnStatusRequestResultListener{
        void onStatusRequestResult(VideoChatInfoStatus state);
    }
    
    /**
     * Asks for the status of the stored appointment and reports it to listener. With no token it
     * only logs in, and retries after a successful login; with no stored appointment hash it sends
     * nothing and the listener is never called.
     */
    public void requestStatusV2(final String ekv, final Context context, final OnStatusRequestResultListener listener){
        final DefaultConfig config = new DefaultConfig(context);
        String loginToken = config.getSymptomCheckLoginToken();
        // Shared by the missing-token path and the 401 path; a successful login re-enters this
        // method, which reads the token from config again.
        final SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener = new SymptomCheckLoginService.OnSymptomCheckLoginListener() {
            @Override
            public void onLoginSuccessfully(String token) {
                requestStatusV2(ekv, context, listener);
            }

            @Override
            public void onLoginFailed(Exception e) {

            }
        };
        // An empty token means no status request is sent on this call; the request can only follow
        // from the login listener.
        if (loginToken.isEmpty()){
            symptomCheckLogin.login(loginListener);
        } else {
            //Request status
            String jsonString = makeJsonStringForRequestStatus(ekv);
            // createAppointmentV2 stores this hash on success.
            String appointmentHash = config.getVideoAppointmentHash();
            // The appointment hash forms the last part of the status URL.
            String url = apiUrl + context.getString(R.string.config_get_appointment_status_url_postfix) +appointmentHash;
            VideoAppointmentStatusPostRequestV2 request = new VideoAppointmentStatusPostRequestV2(url, jsonString, loginToken);
            Api api = new Api();
            if (!appointmentHash.isEmpty()){
                api.post(request, new VideoAppointmentStatusResponseV2(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse response) {
                        String status = ((VideoAppointmentStatusResponseV2)response).getStatus();
                        VideoChatInfoStatus returnStatus = VideoChatInfoStatus.STATE_NOT_A_STATE;
                        // Matches the returned text against each VideoChatInfoStatus value,
                        // ignoring case; the first match wins.
                        for (VideoChatInfoStatus state : VideoChatInfoStatus.values()){

                            if (state.getStateValue().equalsIgnoreCase(status)){
                                returnStatus = state;
                                // Only a match is saved, so an unknown text leaves the stored
                                // state string as it was.
                                config.setVideoAppointmentStateString(state.getStateValue());
                                break;
                            }
                        }
                        // A null listener still gets the config update above.
                        if (listener != null){
                            listener.onStatusRequestResult(returnStatus);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        try {
                            // A failure that is not an ApiError throws ClassCastException here,
                            // which the catch swallows; only 401 starts a new login, and any other
                            // failure brings no listener call.
                            int statusCode = ((ApiError)e).getCode();
                            if (statusCode == 401){
                                //Request new token
                                symptomCheckLogin.login(loginListener);
                            }
                        } catch (Exception ignore){

                        }
                    }
                }));
            }
        }
    }

    /**
     * Fetches the time zone list; the callback gets the parsed array together with the response's
     * JSON text.
     */
    public void requestTimeZoneList(Context context, final TimezoneListCallback callback) {
        String url = apiUrl + context.getString(R.string.config_get_appointment_timezones_url_postfix);
        VideoAppointmentTimeZoneListPostRequest request = new VideoAppointmentTimeZoneListPostRequest(url);
        new Api().post(request, new VideoAppointmentTimezoneListApiResponse(new ApiResponseListener() {

            @Override
            public void onFinish(ApiResponse response) {
                if (response instanceof VideoAppointmentTimezoneListApiResponse) {
                    VideoAppointmentTimezoneListApiResponse timezoneListResponse = (VideoAppointmentTimezoneListApiResponse) response;
                    String[] tzZoneListStringArray = timezoneListResponse.getTimezones();
                    String jsonString = timezoneListResponse.getTimezoneListJson();
                    
                    // A null array produces no callback at all, neither success nor failure.
                    if (tzZoneListStringArray != null) {
                        if (callback != null) {
                            callback.onTimezoneListReceived(tzZoneListStringArray, jsonString);
                        }
                    }

                }
            }

            @Override
            public void onFail(Exception e) {
                // Only the exception message is passed on, and it may be null.
                callback.onTimezoneListFailed(e.getMessage());
            }
        }));
    }

    /**
     * Fetches the dates with their time slots for one time zone; timezoneId is appended to the URL
     * exactly as given.
     */
    public void requestDateTimeList(Context context, String timezoneId, final DateTimeListCallback callback) {
        //Video chat API URL + Timezone ID
        String url = apiUrl + context.getString(R.string.config_get_appointment_date_time_list_url_postfix) + timezoneId;
        VideoAppointmentDateTimeListPostRequest request = new VideoAppointmentDateTimeListPostRequest(url);
        new Api().post(request, new VideoAppointmentDateTimeListApiResponse(new ApiResponseListener() {

            @Override
            public void onFinish(ApiResponse response) {
                if (response instanceof VideoAppointmentDateTimeListApiResponse) {
                    VideoAppointmentDateTimeListApiResponse dateTimeListResponse = (VideoAppointmentDateTimeListApiResponse) response;
                    AppointmentDateTime[] dateTimeListStringArray = dateTimeListResponse.getAppointmentDateTime();

                    // A null array skips the callback entirely, so neither success nor failure is
                    // reported.
                    if (dateTimeListStringArray != null) {
                        if (callback != null) {
                            callback.onDateTimeListReceived(dateTimeListStringArray);
                        }
                    }

                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onDateTimeListFailed(e.getMessage());
            }
        }));
    }

    /**
     * Fetches the languages and dates offered for languageCode and converts both lists of raw JSON
     * strings into ordered id-to-name maps before calling back.
     */
    public void requestLanguageAndDateList(Context context, String languageCode, final LanguageAndDateListCallback callback) {
        String url = apiUrl + context.getString(R.string.config_get_appointment_language_and_date_url_postfix) + languageCode;
        VideoAppointmentLanguageAndDateListPostRequest request = new VideoAppointmentLanguageAndDateListPostRequest(url);
        new Api().post(request, new VideoAppointmentLanguageAndDateListApiResponse(new ApiResponseListener() {

            @Override
            public void onFinish(ApiResponse response) {
                if (response instanceof VideoAppointmentLanguageAndDateListApiResponse) {
                    VideoAppointmentLanguageAndDateListApiResponse languageAndDateListResponse = (VideoAppointmentLanguageAndDateListApiResponse) response;
                    String[] languageStringArray = languageAndDateListResponse.getLanguageList();
                    String[] dateStringArray = languageAndDateListResponse.getDateList();
                    
                    // Both lists must be present; if either is null, no callback is made.
                    if (languageStringArray != null && dateStringArray != null) {
                        if (callback != null) {
                            callback.onLanguageAndDateListReceived(getLanguageMap(languageStringArray), getDatesMap(dateStringArray));
                        }
                    }

                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onLanguageAndDateListFailed(e.getMessage());
            }
        }));
    }


    /**
     * Both maps keep the server's order: languages maps id to name, and dlist maps the plain date
     * id to its display text.
     */
    public interface LanguageAndDateListCallback {
        void onLanguageAndDateListReceived(Map<String, String> languages, Map<String, String> dlist);

        void onLanguageAndDateListFailed(String message);
    }
    
    /**
     * dateTimeList is the parsed response array of dates, each with its time slots.
     */
    public interface DateTimeListCallback {
        void onDateTimeListReceived(AppointmentDateTime[] dateTimeList);

        void onDateTimeListFailed(String message);
    }

    public interface TimezoneListCallback {
        void onTimezoneListReceived(String[] timezoneList, String timezoneJsonList);

        void onTimezoneListFailed(String message);
    }

    //Parse the language list to a map of id and name -> Map<ID, Name>
    private Map<String,String> getLanguageMap(String[] language_list){
        // LinkedHashMap keeps the server's order; a repeated id overwrites the name but keeps its
        // first position.
        Map<String, String> returnMap = new LinkedHashMap<String,String>();
        
        for (String json_item: language_list
             ) {
            try {
                // Each item must be a JSON object with id and name keys; a parse error or a
                // missing key skips only that item.
                JSONObject json = new JSONObject(json_item);
                String id = json.getString("id");
                String name = json.getString("name");
                returnMap.put(id, name);
            } catch (Exception _e){
                //An invalid json -> ignore
            }
        }
        
        return returnMap;
    }

    //Parse the dates and names into a map -> Map<DateId, Date-Name>
    private Map<String, String> getDatesMap(String[] date_list) {
        Map<String, String> returnMap = new LinkedHashMap<String, String>();

        //Create a String[] containing the formated dates -> these are the names
        String[] dateListNames = parseDateListNames(date_list);
        //Create a String[] containing the plain date values -> these are the ids
        String[] dateListIds = parseDateListIDs(date_list);

        // Both arrays are sized to date_list.length, so the check always passes; the pairing
        // relies on both parsers keeping the same items in the same packed order.
        if (dateListNames.length == dateListIds.length){
            for (int i = 0; i < dateListIds.length; i++){
                // Valid entries are packed at the front, so the first null marks the end. Example:
                // of three items, the second lacks "day", so ids and names fill indexes 0 and 1,
                // index 2 is null, and the map gets two entries.
                if (dateListIds[i] == null || dateListNames[i] == null) break;
                returnMap.put(dateListIds[i], dateListNames[i]);
            }
        }

        return returnMap;
    }

    //Format a String[] containing json values to a String[] containing formated dates (names)
    private String[] parseDateListNames(String[] date_list) {
        // Valid results are packed from index 0 through validElementsCount; unused slots at the
        // end stay null.
        String[] formatedDates = new String[date_list.length];
        int validElementsCount = 0;
        for (String date: date_list) {
            try {
                JSONObject json = new JSONObject(date);
                String date_only = json.has("date") ? json.getString("date") : "";
                String day_only =  json.has("day") ? json.getString("day") : "";
                // An item that lacks date or day, or has an empty value for either, gets no slot.
                if (!date_only.isEmpty() && !day_only.isEmpty()){
                    try {
                        SimpleDateFormat sdf_von = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        SimpleDateFormat sdf_to = null;
                        // Only the display pattern depends on the device language; both patterns
                        // use English month names, so a non-German device shows abbreviations such
                        // as Mar.
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
                            sdf_to = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                        } else {
                            sdf_to = new SimpleDateFormat("d. MMM yyyy", Locale.ENGLISH);
                        }
                        // The result reads "<day> (<formatted date>)"; on a German device the date
                        // part follows dd.MM.yyyy.
                        String formated_date_only = String.format("%s (%s)", day_only, sdf_to.format(sdf_von.parse(date_only)));
                        formatedDates[validElementsCount] = formated_date_only;
                        validElementsCount++;
                    } catch (ParseException _e){
                        // A ParseException is logged and the item skipped; parseDateListIDs drops
                        // the same item through its outer catch, which keeps ids and names
                        // aligned.
                        _e.printStackTrace();
                    }
                }
            } catch (Exception e){
                //An invalid json -> ignore
            }
        }
        return formatedDates;
    }

    //Get a String[] containing the date ids (plain date)
    private String[] parseDateListIDs(String[] date_list) {
        // Uses the same date/day filter and date parse as parseDateListNames. Ids are
        // packed at the front, and leftover slots stay null.
        String[] ids = new String[date_list.length];
        int validElementsCount = 0;
        for (String date: date_list) {
            try {
                JSONObject json = new JSONObject(date);
                String date_only = json.has("date") ? json.getString("date") : "";
                String day_only =  json.has("day") ? json.getString("day") : "";
                if (!date_only.isEmpty() && !day_only.isEmpty()){
                    // The parsed Date is discarded; a failure jumps to the outer catch, so the
                    // item gets no id.
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date_only);
                    ids[validElementsCount] = date_only;
                    validElementsCount++;
                }
            } catch (Exception e){
                //An invalid json -> ignore
            }
        }
        return ids;
    }

    /**
     * Creates an appointment through the older API: the chosen date, time and remark, plus the
     * user's contact and insurance data, are posted to apiUrl without a login token.
     */
    public void createAppointmentV1(User user, String language, String date, String time, String remark, final Context context, final OnCreateRequestListener listener) {
        VideoAppointmentCreateRequest.Data data = new VideoAppointmentCreateRequest.Data();
        data.CBD = date;
        data.CBT = time;
        data.REM = remark;
        data.NAME = user.getLastname();
        data.VORNAME = user.getFirstname();
        data.TEL = user.getPhone();
        data.GEBDAT = user.getBirthday();
        data.MAIL = user.getEMail();
        data.KVNR = user.getEKVNr();

        // Unlike the V2 call, no URL postfix is added.
        VideoAppointmentCreateRequest request = new VideoAppointmentCreateRequest(apiUrl, data);
        new Api().post(request, new VideoAppointmentResponse(new ApiResponseListener() {

            @Override
            public void onFinish(ApiResponse response) {
                VideoAppointmentResponse r = (VideoAppointmentResponse) response;
                // DATE is treated as unix seconds; a non-numeric value leaves the appointment's
                // date null instead of failing.
                VideoChatAppointment appointment = new VideoChatAppointment(r.getSTATE(), r.getDATE());
                // The raw server state is saved to the DefaultConfig singleton before the listener
                // is notified.
                DefaultConfig.getInstance(context).setVideoAppointmentState(appointment.getState());
                if (listener != null) {
                    listener.onCreateResult(appointment);
                }
                // After the listener is notified, a status request starts through ConsultingHelper
                // with no callback.
                ConsultingHelper.requestAppointmentStatus(context ,null);
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        }));
    }

    /**
     * Creates an appointment through the token-based API. timeZoneDateTimeStart goes into the UTC
     * appointment field and zoneId into the time zone field, and directCall passes through
     * unchanged.
     */
    public void createAppointmentV2(final User user, final String language, String timeZoneDateTimeStart, String zoneId, String remark, final Context context, final OnCreateRequestListener listener, Boolean directCall) {
        final DefaultConfig config = new DefaultConfig(context);
        // A successful login repeats the whole call with the same arguments; a failed login goes
        // to listener.onLoginFailed.
        final SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener = new SymptomCheckLoginService.OnSymptomCheckLoginListener() {
            @Override
            public void onLoginSuccessfully(String token) {
                createAppointmentV2(user, language, timeZoneDateTimeStart, zoneId, remark, context, listener, directCall);
            }

            @Override
            public void onLoginFailed(Exception e) {
                listener.onLoginFailed(e);
            }
        };
        String loginToken = config.getSymptomCheckLoginToken();
        // With no token nothing is sent yet; the create request can only follow from the login
        // listener.
        if (loginToken.isEmpty()){
            symptomCheckLogin.login(loginListener);
        } else {
            //Create the appointment
            String deviceId = config.getDeviceId();
            String questionnaireId = config.getAnamnaseResultUID();
            VideoAppointmentCreateRequestV2.Data data = new VideoAppointmentCreateRequestV2.Data();
            // The stored birthday is reformatted by DateTimeHelper before sending, while the V1
            // call sends it unchanged.
            String formattedBirthday = DateTimeHelper.getChangedDateFormat(user.getBirthday(), "yyyy-mm-dd", "dd.mm.yyyy");
            data.MESSAGE = remark;
            data.FIRSTNAME = user.getFirstname();
            data.LASTNAME = user.getLastname();
            data.PHONE = user.getPhone();
            data.BIRTHDAY = formattedBirthday;
            data.EMAIL = user.getEMail();
            if ("notfallappLive".toLowerCase().contains("clientalpha") || "notfallappLive".toLowerCase().contains("clientbeta") || "notfallappLive".toLowerCase().contains("clientgamma")){
                data.CUSTOMERNUMBER = user.getEKVNr() + "_" + deviceId;
            } else {
                data.CUSTOMERNUMBER = user.getEKVNr();
            }
            data.APPDATETIME_UTC = timeZoneDateTimeStart;
            data.LANGUAGE = language;
            data.KIND = "video";
            data.FID = "";
            data.DID = "";
            data.PID = "";
            // An empty questionnaire id is sent as null instead of an empty string.
            if (questionnaireId.equals("")){
                data.ANAMNESE_UID = null;
            } else {
                data.ANAMNESE_UID = questionnaireId;
            }
            data.DIRECT_CALL = directCall;
            data.TIMEZONE = zoneId;

            // Unlike V1, the create URL gets a postfix from the string resources.
            String url = apiUrl + context.getString(R.string.config_symptom_check_video_chat_url_v2_postfix);
            VideoAppointmentCreateRequestV2 request = new VideoAppointmentCreateRequestV2(url, data, loginToken);
            new Api().post(request, new VideoAppointmentResponseV2(new ApiResponseListener() {

                @Override
                public void onFinish(ApiResponse response) {
                    VideoAppointmentResponseV2 r = (VideoAppointmentResponseV2) response;
                    // The server state is a bit mask, which getAppointmentStateFromEnum reduces to
                    // its highest flag, e.g. 6 becomes 4.
                    int state = getAppointmentStateFromEnum(r.getSTATE());
                    String date = r.getDATE();
                    String hash = r.getHash();
                    // requestStatusV2 appends this hash to the status URL and sends nothing while
                    // it is empty.
                    config.setVideoAppointmentHash(hash);
                    String waitingRoomUrl = r.getWaitingRoomUrl();
                    // Unlike V1, the state is not written to config here.
                    VideoChatAppointment appointment = new VideoChatAppointment(state, date, waitingRoomUrl);
                    if (listener != null) {
                        listener.onCreateResult(appointment);
                    }
                    // Starts a status request through ConsultingHelper with no callback, after the
                    // listener has run.
                    ConsultingHelper.requestAppointmentStatus(context ,null);
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    try {
                        // A 401 starts a new login whose success repeats the create call; any
                        // other code, or a failure that is not an ApiError and so throws
                        // ClassCastException, goes to listener.onFailed.
                        int code = ((ApiError)e).getCode();
                        if (code == 401){
                            symptomCheckLogin.login(loginListener);
                        } else {
                            listener.onFailed(e);
                        }
                    } catch (Exception ignore){
                        listener.onFailed(e);
                    }
                }
            }));
        }
    }

    // Returns the highest state flag contained in the backend's bit mask
    int getAppointmentStateFromEnum(int serverState){
        // Scans from the last declared constant down, so it depends on AppointmentState being in
        // ascending order. Example: serverState 6 (2|4) fails 32, 16 and 8, then matches 4.
        // STATE_NOT_REGISTERED is -1 with all bits set, so it only matches a serverState of -1,
        // and such a value already matches 32 first.
        for (int i = AppointmentState.values().length-1; i >=0; i--){
            int currentState = AppointmentState.values()[i].getStateValue();
            if ((serverState & currentState) == currentState){
                return currentState;
            }
        }
        // Reached for 0 or for any mask without one of the flag bits, e.g. 64, giving -1.
        return AppointmentState.STATE_NOT_REGISTERED.getStateValue();
    }
    
}
