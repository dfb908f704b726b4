/*
 * Connects to an iHealth device through iHealthDevicesManager, shows its connection state and
 * battery level, and on request downloads its stored blood pressure readings, saves them locally,
 * uploads them and opens a table of results. onCreateView reads the device arguments, registers
 * the callback and starts the connection. The callback's connection handler obtains the
 * Bp550BTControl once the device reports status 1, and its notify handler parses the JSON reply
 * for each action. Historical readings flow from the callback through insertBloodPressureList and
 * sendBloodPressureList. Teardown disconnects the device and unregisters the callback by its id,
 * and myHandler only logs the messages posted to it.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ihealth.communication.control.Bp550BTControl;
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

public class IHealthBloodPressureDeviceDetailsFragment extends BaseFragment {
    /**
     * The what code that myHandler logs. The connection codes 102, 104 and 105 set in the callback
     * fall to its default branch and are ignored.
     */
    public static final int HANDLER_MESSAGE = 101;
    private static final String TAG = "IHealthDeviceTAG";
    /**
     * Only getBundle writes this key, and onCreateView never reads it, so callers must also put
     * DEVICE_MAC_KEY, DEVICE_TYPE_KEY and USERNAME_KEY into the arguments.
     */
    private static final String NAME_KEY = "NAME_KEY_FOR_GET_BUNDLE";
    public static final String DEVICE_MAC_KEY = "DEVICE_MAC_KEY";
    public static final String DEVICE_TYPE_KEY = "DEVICE_TYPE_KEY";
    public static final String USERNAME_KEY = "USERNAME_KEY";
    AppCompatTextView batterTV;
    TextView deviceStatusTV;
    /**
     * Id returned by registerClientCallback in onCreateView; the teardown methods pass it back to
     * unregister this fragment's callback.
     */
    int callbackId;
    String deviceMac;
    String deviceType;
    String userName;
    /**
     * Stays null until the device reports status 1, which is why the teardown methods check it
     * before disconnecting.
     */
    Bp550BTControl control;
    AppTextView title;
    ImageView imageTitle;
    /**
     * Cached in onCreateView. The upload success listener builds its repository from this field,
     * and sendBloodPressureList reads the token resource through it.
     */
    Context context;

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onStop: ", deviceMac + " : " + deviceType);
    }

    @Override
    public void onDestroyView() {
        // Disconnects and unregisters here so no further callbacks reach the views being
        // destroyed. onDestroy repeats the same three steps, so a normal teardown runs them twice.
        super.onDestroyView();
        Log.d("onDestroyView: ", deviceMac + " : " + deviceType);
        if (control != null) {
            control.disconnect();
        }
        iHealthDevicesManager.getInstance().disconnectDevice(deviceMac, deviceType);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy: ", deviceMac + " : " + deviceType);
        if (control != null) {
            control.disconnect();
        }
        Log.d("onDestroy: ", deviceMac + " : " + deviceType);
        iHealthDevicesManager.getInstance().disconnectDevice(deviceMac, deviceType);
        iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.ihealth_fragment_device_details_title);
    }

    public static IHealthBloodPressureDeviceDetailsFragment create() {
        return new IHealthBloodPressureDeviceDetailsFragment();
    }

    /**
     * Builds arguments holding only a name under NAME_KEY. That is not enough for onCreateView,
     * which needs the device keys.
     */
    public static Bundle getBundle(String name) {
        Bundle args = new Bundle();
        args.putString(NAME_KEY, name);
        return args;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View answer = inflater.inflate(
                R.layout.ihealth_device_details,
                container,
                false);

        deviceStatusTV = answer.findViewById(R.id.device_status_tv);
        batterTV = answer.findViewById(R.id.battery_tv);

        // The callback is registered before connectDevice is called at the end of this method, so
        // the connection events for this session go to this fragment.
        callbackId = iHealthDevicesManager.getInstance().registerClientCallback(callback);
        // getArguments() must be non-null, and the type must be present because connectDevice
        // calls equals on it.
        deviceType = getArguments().getString(IHealthBloodPressureDeviceDetailsFragment.DEVICE_TYPE_KEY);
        userName = getArguments().getString(IHealthBloodPressureDeviceDetailsFragment.USERNAME_KEY);
        deviceMac = getArguments().getString(IHealthBloodPressureDeviceDetailsFragment.DEVICE_MAC_KEY);
        // These views belong to the hosting activity's header, not to this layout;
        // showBloodPressureTable decorates them.
        imageTitle = getActivity().findViewById(R.id.app_image_title);
        title = getActivity().findViewById(R.id.app_title);

        // Consume clicks so they do not reach views underneath
        ConstraintLayout constraintLayout = answer.findViewById(R.id.whole_view);
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (deviceMac != null) {
            Log.d(TAG, "DeviceFragment: " + deviceMac + "   userName:" + userName + "   deviceType:" + deviceType);
        } else {
            Log.d(TAG, "deviceMac is null");
        }

        connectDevice(deviceType, deviceMac, userName);
        return answer;
    }

    private iHealthDevicesCallback callback = new iHealthDevicesCallback() {

        /**
         * @param mac        of device
         * @param deviceType of device
         * @param status     connection state
         */
        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status,
                                                  int errorID) {
            Log.i(TAG, "mac: " + mac);
            Log.i(TAG, "deviceType: " + deviceType);
            Log.i(TAG, "status: " + status);
            // The mac and type are attached to every message sent to myHandler, though the handler
            // only logs the message.
            Bundle bunder = new Bundle();
            bunder.putString("mac", mac);
            bunder.putString("type", deviceType);
            Message msg = new Message();
            // For status 2 and any status other than 1, 3 or 4, msg.what stays 0, and the message
            // is still sent and ignored by the handler.
            if (status == 2) {//This status 2 - means that device disconnected from this moment
                deviceStatusTV.setText(getResources().getString(R.string.ihealth_device_is_disconnected));
                ((AppActivity)getActivity()).onBackPressed();
            }
            //When device connected, then show "Load" button
            if (status == 1) {
                // Status 1 turns the status text into a clickable "load" link, which is why it
                // gets the link colour.
                msg.what = 102;
                deviceStatusTV.setText(getResources().getString(R.string.ihealth_load_device_data));
                deviceStatusTV.setTextColor(getResources().getColor(R.color.clickable_links));
                // Uses the fragment's deviceMac field rather than the callback's mac argument. If
                // the manager has no control for it, the status text stays unclickable.
                control = iHealthDevicesManager.getInstance().getBp550BTControl(deviceMac);
                if (control != null) {
                    // The battery reply arrives asynchronously as a "battery_bp" notification in
                    // onDeviceNotify.
                    control.getBattery();
                    Log.d(TAG, "GetBattery()");
                    deviceStatusTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored readings come back as a "historicaldata_bp" notification,
                            // which the notify handler parses.
                            control.getOfflineData();
                        }
                    });

                }
            } else if (status == 3) {
                msg.what = 104;

            } else if (status == 4) {
                msg.what = 105;

            }
            msg.setData(bunder);
            myHandler.sendMessage(msg);
        }

        @Override
        public void onUserStatus(String username, int userState) {
            Log.i(TAG, "username: " + username);
            Log.i(TAG, "userState: " + userState);
        }

        /**
         * Receives the results of requests sent to the device
         *
         * @param mac        of device
         * @param deviceType of device
         * @param action     of method performed
         * @param message
         */
        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {
            Log.i(TAG, "mac: " + mac);
            Log.i(TAG, "deviceType: " + deviceType);
            Log.i(TAG, "action: " + action);
            Log.i(TAG, "message: " + message);

            // The message must be JSON with a "battery" key. For example, {"battery":"80"} shows
            // "80%". A malformed reply is only printed and leaves the label unchanged.
            if ("battery_bp".equals(action)) {
                String battery = "";
                try {
                    JSONObject info = new JSONObject(message);
                    battery = info.getString("battery");
                    batterTV.setText(battery + "%");

                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "battery: " + battery;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("error_bp".equals(action)) {
                // Reads the "error" value and logs it through the handler. Nothing on screen
                // changes.
                String num = "";
                try {
                    JSONObject info = new JSONObject(message);
                    num = info.getString("error");
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "error num: " + num;
                    myHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("historicaldata_bp".equals(action)) {
                // Readings are collected first and only stored and uploaded after the whole array
                // has parsed. A single item missing any of the five keys throws and drops the
                // entire batch.
                List<BloodPressure> bloodPressureList = new ArrayList<>();
                try {
                    JSONObject info = new JSONObject(message);

                    if (info.has("data")) {
                        JSONArray data = info.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            String time = item.getString("time");
                            String sys = item.getString("sys");
                            String dia = item.getString("dia");
                            String pp = item.getString("heartRate");
                            // The arrhythmia value is only included in the log text; BloodPressure
                            // does not receive it.
                            String ahr = item.getString("arrhythmia");

                            BloodPressure bloodPressure = new BloodPressure();
                            bloodPressure.sys = sys;
                            bloodPressure.dia = dia;
                            bloodPressure.heartRate = pp;
                            bloodPressure.time = time;
                            // Here deviceType is the callback parameter, which shadows the
                            // fragment field, so the type recorded is the one reported with this
                            // notification.
                            bloodPressure.type = deviceType;
                            bloodPressureList.add(bloodPressure);

                            String value = "date:" + time + "highPressure:" + sys + "\nlowPressure:" + dia + "\npulseWave" + pp + "\nahr:" + ahr + "\n";

                            Message msg = new Message();
                            msg.what = HANDLER_MESSAGE;
                            msg.obj = value;
                            myHandler.sendMessage(msg);
                        }
                        // The insert comes before the upload. An empty "data" array still inserts
                        // and sends an empty list and opens the table.
                        insertBloodPressureList(bloodPressureList);
                        sendBloodPressureList(bloodPressureList);
                    } else {
                        // Without a "data" key, nothing is stored or uploaded; only "{}" is
                        // logged.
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
                String num = "";
                try {
                    JSONObject info = new JSONObject(message);
                    // Reads the count of readings held on the device. It is logged only and does
                    // not trigger a download.
                    num = info.getString("offlinenum");
                    Log.d(TAG, "NUMBER is -> " + num);
                    Message msg = new Message();
                    msg.what = HANDLER_MESSAGE;
                    msg.obj = "num: " + num;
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
                // Any action not matched above is logged with its raw message.
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE;
                msg.obj = "message: " + message;
                myHandler.sendMessage(msg);
            }
        }
    };

    private void connectDevice(String deviceType, String mac, String userName) {
        Log.d(TAG, "HANDLER_CONNECT_FAIL");
        // "FDIR-V3" goes through connectTherm with Celsius unit, body measuring target and offline
        // function, plus the literal values 0, 1 and 0. Every other type uses the plain
        // connectDevice call.
        if (deviceType.equals("FDIR-V3")) {
            iHealthDevicesManager.getInstance().connectTherm(userName, mac,
                    deviceType,
                    BtmControl.TEMPERATURE_UNIT_C.byteValue(),
                    BtmControl.MEASURING_TARGET_BODY.byteValue(),
                    BtmControl.FUNCTION_TARGET_OFFLINE.byteValue(),
                    0, 1, 0);
        } else {
            iHealthDevicesManager.getInstance().connectDevice(userName, mac, deviceType);
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. Its only effect is logging messages whose what is HANDLER_MESSAGE.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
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

    void sendBloodPressureList(List<BloodPressure> bloodPressureList) {
        // On success, the same list is marked as uploaded in the local repository. On failure, the
        // failure is only logged, so those rows keep their not-uploaded state.
        IHealthBloodPressureApi.OnSendListener sendListener = new IHealthBloodPressureApi.OnSendListener() {
            @Override
            public void onSendFinish() {
                BloodPressureRepository repository = new BloodPressureRepository(IHealthBloodPressureDeviceDetailsFragment.this.context);
                repository.updateIsUploaded(bloodPressureList, true);
                Log.d(TAG, "POST WAS SUCCESSFUL!");
            }

            @Override
            public void onSendFail(Exception e) {
                Log.d(TAG, "POST WAS FAILED");
            }

        };

        User user = User.getInstance(getContext());
        UserDocumentsClientConfiguration configuration = new UserDocumentsClientConfiguration(user, getContext());
        // The upload token comes from a string resource read through the cached context, not from
        // the user object.
        String token = context.getResources().getString(R.string.ihealth_blood_pressure_post_token);
        IHealthBloodPressureApi.send(sendListener,
                getContext().getApplicationContext(),
                token,
                bloodPressureList);

    }

    void insertBloodPressureList(List<BloodPressure> bloodPressureList) {
        // Any exception from the repository is caught and logged. Because showBloodPressureTable
        // follows the insert, the table opens only when the insert succeeds.
        try {
            BloodPressureRepository repository = new BloodPressureRepository(getContext());
            repository.insert(bloodPressureList);
            showBloodPressureTable(true);
        } catch (Exception e) {
            Log.d(TAG, "INSERT ERROR: " + e.getMessage());
        }
    }

    public void showBloodPressureTable(Boolean state) {
        // The table fragment gets an empty argument bundle, so it receives no readings directly.
        BaseFragment fragment = HealthDataInTableFragment.create();
        fragment.setArguments(new Bundle());

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String tag = fragment.getClass().getName();
        // Uses add rather than replace, so the table is placed on top of this fragment in the same
        // container, tagged with its class name.
        transaction.add(R.id.fragment_container, fragment, tag);
        // Optionally add it to the back stack
        if (state) {
            // With state true, the back button removes the table and returns to this fragment.
            // sendBloodPressureList always passes true.
            transaction.addToBackStack(tag);
        }
        transaction.commit();

        // Decorates the activity header right after commit. commit is asynchronous, so the header
        // changes before the table fragment is necessarily attached.
        fragment.getHeader(getActivity()).decorate(title, imageTitle);
    }
}
