/*
 * Shows a detail screen for one iHealth device: onCreateView reads the device type, MAC and user
 * name from the arguments, registers an SDK callback and then starts the connection.
 * Connection-state and notify events arrive on that callback. It updates the status, battery,
 * strip and stored-data views, and for a Bg5s meter it fetches a control object and asks it for
 * status info. Historical blood-pressure records in a notify message become BloodPressure objects,
 * which are stored in the repository, uploaded, and shown in a table fragment added over this one.
 * Most events are also posted to a Handler that only logs them, and teardown disconnects the
 * device and unregisters the callback.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.ihealth.communication.control.Bg5sControl;
import com.ihealth.communication.control.BtmControl;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.health.BloodPressure;
import de.i42.notfallapp2.health.BloodPressureRepository;
import de.i42.notfallapp2.health.api.IHealthBloodPressureApi;
import de.i42.notfallapp2.userdocuments.UserDocumentsClientConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IHealthBloodSugarDeviceDetailsFragment extends BaseFragment {
    private static final String TAG = "IHealthDeviceTAG";
    /**
     * What-code for the informational messages posted from onDeviceNotify; it is the only code
     * myHandler reacts to, and it only logs.
     */
    public static final int HANDLER_MESSAGE = 0x65;
    /**
     * Argument keys read in onCreateView, which dereferences getArguments() without a check, so
     * the fragment must be given an arguments Bundle holding these keys before its view is
     * created.
     */
    public static final String DEVICE_TYPE_KEY = "DEVICE_TYPE_KEY";
    public static final String DEVICE_MAC_KEY = "DEVICE_MAC_KEY";
    /**
     * Compared case-insensitively in the Bg5s branch of onDeviceNotify.
     */
    public static final String ACTION_GET_OFFLINE_DATA = "action_get_offline_data";
    public static final String ACTION_GET_STATUS_INFO = "action_get_status_info";
    public static final String USERNAME_KEY = "USERNAME_KEY";
    String userName;
    String deviceType, deviceMac;
    TextView deviceStatusTV;
    AppCompatTextView batterTV, stripUsedTV, dataOnDeviceTV;
    /**
     * Id returned by registerClientCallback in onCreateView, and passed back when the fragment
     * tears down.
     */
    int callbackId;
    /**
     * Set only on a status 1 connection event, from the manager's Bg5s control for deviceMac; it
     * can stay null, so teardown checks it before disconnecting.
     */
    Bg5sControl control;
    /**
     * Captured in onCreateView and used later by sendBloodPressureList for the token lookup and
     * the upload success callback.
     */
    Context context;
    /**
     * These belong to the activity layout, not to this fragment's view; showBloodPressureTable
     * decorates them with the table fragment's header.
     */
    ImageView imageTitle;
    AppTextView title;
    /**
     * Used only by getBundle; onCreateView does not read it.
     */
    private static final String NAME_KEY = "NAME_KEY_FOR_GET_BUNDLE";

    /**
     * Returns an instance with no arguments, so the caller must set the DEVICE_TYPE_KEY,
     * DEVICE_MAC_KEY and USERNAME_KEY arguments before the view is created.
     */
    public static IHealthBloodSugarDeviceDetailsFragment create() {
        IHealthBloodSugarDeviceDetailsFragment fragment = new IHealthBloodSugarDeviceDetailsFragment();
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onStop: ", deviceMac + " : " + deviceType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyView: ", deviceMac + " : " + deviceType);
        if (control != null)
            control.disconnect();
        iHealthDevicesManager.getInstance().disconnectDevice(deviceMac, deviceType);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy: ", deviceMac + " : " + deviceType);
        if (control != null)
            control.disconnect();
        Log.d("onDestroy: ", deviceMac + " : " + deviceType);
        iHealthDevicesManager.getInstance().disconnectDevice(deviceMac, deviceType);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ihealth_fragment_device_details_title);
    }

    public static Bundle getBundle(final String transitionName) {
        final Bundle bundle = new Bundle();
        bundle.putString(NAME_KEY, transitionName);
        return bundle;
    }

    @Override
    public HeaderDecorator getHeader(final Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        View v = inflater.inflate(R.layout.ihealth_blood_sugar_device_details, container, false);

        deviceStatusTV = v.findViewById(R.id.device_status_tv);
        batterTV = v.findViewById(R.id.battery_tv);
        stripUsedTV = v.findViewById(R.id.strip_used_tv);
        dataOnDeviceTV = v.findViewById(R.id.date_on_device_tv);
        // Registered before connectDevice runs at the end of this method, so the connection-state
        // events caused by that connect are delivered.
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(callback);

        deviceType = getArguments().getString(DEVICE_TYPE_KEY);
        userName = getArguments().getString(USERNAME_KEY);
        deviceMac = getArguments().getString(DEVICE_MAC_KEY);

        // Looked up from the activity, not from v, because the header lives outside this
        // fragment's layout.
        imageTitle = getActivity().findViewById(R.id.app_image_title);
        title = getActivity().findViewById(R.id.app_title);

        // Swallows clicks so they don't reach views underneath
        ConstraintLayout layout = v.findViewById(R.id.whole_view);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (deviceMac != null) {
            Log.d(TAG, "DeviceFragment: " + deviceMac + "   userName:" + userName + "   deviceType:" + deviceType);

        } else
            Log.d(TAG, "deviceMac is null");

        // Called last, after the views are found and the callback is registered, because the
        // callback writes to deviceStatusTV and the other text views.
        connectDevice(deviceType, deviceMac, userName);

        return v;
    }

    private void connectDevice(String deviceType, String deviceMac, String userName) {
        Log.d(TAG, "HANDLER_CONNECT_FAIL");
        // deviceType must be non-null here. "FDIR-V3" connects through connectTherm with a Celsius
        // unit, a body target and the offline function, and the remaining numeric arguments are
        // passed as written; every other type uses the plain connectDevice call.
        if(deviceType.equals("FDIR-V3")){
            iHealthDevicesManager.getInstance().connectTherm
                    (userName,
                            deviceMac,
                            deviceType,
                            BtmControl.TEMPERATURE_UNIT_C.byteValue(),
                            BtmControl.MEASURING_TARGET_BODY.byteValue(),
                            BtmControl.FUNCTION_TARGET_OFFLINE.byteValue(),
                            0,
                            1, 0);
        }else{
            iHealthDevicesManager.getInstance().connectDevice(userName, deviceMac, deviceType);
        }
    }

    /**
     * SDK event listener; its methods call getResources() and getActivity(), so they depend on the
     * fragment still being attached.
     */
    private iHealthDevicesCallback callback = new iHealthDevicesCallback() {
        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            Log.i(TAG, "mac: " + mac);
            Log.i(TAG, "deviceType: " + deviceType);
            Log.i(TAG, "status: " + status);

            // Every path through this method sends msg with this bundle, including status 2 and
            // statuses outside 1–4, where what stays 0 and myHandler only falls through its
            // default branch.
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            bundle.putString("type", deviceType);
            Message msg = new Message();
            // Status 2 shows the disconnected text and leaves the screen through the activity's
            // back handling, which requires the host to be an AppActivity. The method does not
            // return here, so the message below is still sent.
            if (status == 2) {
                deviceStatusTV.setText(getResources().getString(R.string.ihealth_device_is_disconnected));
                AppActivity appActivity = (AppActivity) getActivity();
                appActivity.onBackPressed();
            }

            if (status == 1) {

                msg.what = 102;
                deviceStatusTV.setText(getResources().getString(R.string.ihealth_load_device_data));
                deviceStatusTV.setTextColor(getResources().getColor(R.color.clickable_links));
                // Looks up the control by the deviceMac field, not by the mac argument of this
                // event.
                control = iHealthDevicesManager.getInstance().getBg5sControl(deviceMac);
                if (control != null) {
                    control.getStatusInfo();
                    Log.d(TAG, "getStatusInfo()");
                    // Tapping the status text works only once a control exists; the offline-data
                    // replies under ACTION_GET_OFFLINE_DATA are only logged below.
                    deviceStatusTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            control.getOfflineData();
                        }
                    });
                }
            } else if (status == 3) {
                msg.what = 104;
            } else if (status == 4) {
                msg.what = 105;
            }
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }

        @Override
        public void onUserStatus(String username, int userStatus) {
            Log.i(TAG, "username: " + username);
            Log.i(TAG, "userState: " + userStatus);
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            Log.i(TAG, "mac: " + mac);
            Log.i(TAG, "deviceType: " + deviceType);
            Log.i(TAG, "action: " + action);
            Log.i(TAG, "message: " + message);

            // Bg5s state-------------------------------------------------------------------------------
            if (action.equalsIgnoreCase(ACTION_GET_OFFLINE_DATA)) {
                Log.d("ACTION_GET_OFFLINE_DATA", message);

            } else if (action.equalsIgnoreCase(ACTION_GET_STATUS_INFO)) {
                try {
                    JSONObject statusinfojson = new JSONObject(message);
                    // A missing key throws JSONException, which is caught below; views set before
                    // the failing key keep their new text.
                    String BatterDate = statusinfojson.getString("info_battery_level");
                    batterTV.setText(BatterDate + "%");
                    String UsedStrip = statusinfojson.getString("info_used_strip");
                    stripUsedTV.setText(UsedStrip);
                    String OfflineDataNumber = statusinfojson.getString("info_offline_data_num");
                    dataOnDeviceTV.setText(OfflineDataNumber);

                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "battery: " + BatterDate;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // BP state------------------------------------------------------------------------
            if ("battery_bp".equals(action)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String batteryBuffer = jsonObject.getString("battery");
                    batterTV.setText(batteryBuffer + "%");
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "battery: " + batteryBuffer;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("error_bp".equals(action)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String error = jsonObject.getString("error");
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "error num: " + error;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("historicaldata_bp".equals(action)) {
                // Each array entry becomes one BloodPressure tagged with this fragment's
                // deviceType; arrhythmia appears only in the logged text and is not stored. With
                // two entries, two messages are posted, and then one insert and one send run on
                // the whole list.
                List<BloodPressure> storeList = new ArrayList<BloodPressure>();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Without a "data" key, only "{}" is posted and nothing is stored. An empty
                    // array still leads to an empty list being inserted and sent, and to the table
                    // being shown.
                    if (jsonObject.has("data")) {
                        JSONArray offlineArray = jsonObject.getJSONArray("data");
                        for (int j = 0; j < offlineArray.length(); j++) {
                            JSONObject obj = offlineArray.getJSONObject(j);
                            String offTime = obj.getString("time");
                            String offHP = obj.getString("sys");
                            String offLP = obj.getString("dia");
                            String offPulsewave = obj.getString("heartRate");
                            String offAHR = obj.getString("arrhythmia");
                            BloodPressure bloodPressure = new BloodPressure();
                            bloodPressure.sys = offHP;
                            bloodPressure.dia = offLP;
                            bloodPressure.heartRate = offPulsewave;
                            bloodPressure.time = offTime;
                            bloodPressure.type = deviceType;
                            storeList.add(bloodPressure);
                            String showText = "date:" + offTime + "highPressure:" + offHP
                                    + "\n" + "lowPressure:" + offLP + "\n" + "pulseWave" + offPulsewave
                                    + "\n" + "ahr:" + offAHR + "\n";

                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE;
                            msg.obj = showText;
                            myHandler.sendMessage(msg);
                        }
                        // Insert runs before send, so the success callback marks a list that has
                        // already gone to the repository. If any entry lacks a key, the
                        // JSONException skips both calls for the whole batch.
                        insertBloodPressureList(storeList);
                        sendBloodPressureList(storeList);
                    } else {
                        Message msg = new Message();
                        msg.what = HANDLER_MESSAGE;
                        msg.obj = "{}";
                        myHandler.sendMessage(msg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "JSONException" + e.getMessage());
                }

            } else if ("offlinenum".equals(action)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Like the other BP branches, the value is only logged and posted, not shown
                    // on screen.
                    String offlinenum = jsonObject.getString("offlinenum");
                    Log.d(TAG, "NUMBER is -> " + offlinenum);
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "num: " + offlinenum;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("set_unit_success".equals(action)) {
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE;
                msg.obj = "set unit success";
                myHandler.sendMessage(msg);
            } else if ("function_info_bp".equals(action)) {
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE;
                msg.obj = message;
                myHandler.sendMessage(msg);
            } else if ("action_set_status_display_success".equals(action)) {
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE;
                msg.obj = "set display success";
                myHandler.sendMessage(msg);
            } else {
                // Fallback for any other action, including the two Bg5s actions handled above.
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE;
                msg.obj = "message: " + message;
                myHandler.sendMessage(msg);
            }

        }
    };
    // define handler
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            switch (msg.what) {

                case HANDLER_MESSAGE:
                    Log.d(TAG, "myHandler -> " + msg.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On success, a new repository instance built from the captured context marks the same list as
     * uploaded. On failure the records stay stored without that flag, and the failure is only
     * logged.
     */
    void sendBloodPressureList(List<BloodPressure> list) {
        IHealthBloodPressureApi.OnSendListener listener = new IHealthBloodPressureApi.OnSendListener() {
            @Override
            public void onSendFinish() {
                // setISUPLOADED as TRUE
                new BloodPressureRepository(context).updateIsUploaded(list, true);
                Log.d(TAG, "POST WAS SUCCESSFUL!");
            }

            @Override
            public void onSendFail(Exception e) {
                Log.d(TAG, "POST WAS FAILED");
            }
        };

        User user = User.getInstance(getContext());

        new UserDocumentsClientConfiguration(user, getContext());

        // The post token is read from a string resource and sent together with the list.
        String token = context.getResources().getString(R.string.ihealth_blood_pressure_post_token);
        IHealthBloodPressureApi.send(listener, getContext().getApplicationContext(), token, list);
    }

    /**
     * Any exception from insert is logged and swallowed; the table is shown only when insert
     * returns normally, because showBloodPressureTable follows it inside the try.
     */
    void insertBloodPressureList(List<BloodPressure> list) {
        try {
            new BloodPressureRepository(getContext()).insert(list);
            showBloodPressureTable(true);
        } catch (Exception e) {
            Log.d(TAG, "INSERT ERROR: " + e.getMessage());
        }
    }

    /**
     * Uses add rather than replace, so this fragment and its device connection stay beneath the
     * table. With saveOnBackStack true, the back action removes the table and returns here.
     */
    public void showBloodPressureTable(final Boolean saveOnBackStack) {
        final BaseFragment fragment = HealthDataInTableFragment.create();
        fragment.setArguments(new Bundle());
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        final String tag = fragment.getClass().getName();
        transaction.add(R.id.fragment_container, fragment, tag);

        if (saveOnBackStack) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();

        // The header is applied right after commit, using the activity's title views captured in
        // onCreateView.
        fragment.getHeader(getActivity()).decorate(title, imageTitle);
    }
}
