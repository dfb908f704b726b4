/*
 * Lists the Flic 2 buttons known to Flic2Manager, scans for new ones and lets the user test a
 * press on this screen. A shared state from FlicBluetoothManager drives the status text, progress
 * bar and scan label through setValues. A tap on the scan label reads that state, checks
 * permissions and GPS, then starts or stops a Flic2Manager scan and publishes the new state. When
 * a scan completes, the result code picks the next state, and a newly paired button is appended to
 * the list the adapter shows. While the screen is started, every known button carries the test
 * listener, which flashes the list background on a press; onStop hands the buttons back to the
 * main listener from FlicBluetoothManager.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.flicbutton.FlicBluetoothManager;
import de.i42.notfallapp2.flicbutton.FlicBluetoothState;
import de.i42.notfallapp2.flicbutton.FlicButtonListAdapter;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlicButtonFragment extends BaseFragment {

    /**
     * Request codes sent with the two permission requests in areAllPermissionGranted, so a result
     * callback can tell the location request from the call request.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 10;
    public static final int REQUEST_CALL_PERMISSION = 11;

    public static final String INTERNAL_LINK_STRING = "s";

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_flic_button);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public static FlicButtonFragment create(FlicButtonInternalLinkListener listener) {
        FlicButtonFragment frag = new FlicButtonFragment();
        frag.setListener(listener);
        return frag;
    }

    TextView scanTV;
    ProgressBar progressBarScan;
    TextView scanTextTV;
    TextView noConnectionTV;
    TextView tipTextTV;
    RecyclerView recyclerView;
    /**
     * Set in onCreateView; flicSetMain and flicSetTest walk its buttons as they are at call time,
     * while startScan and stopScan go through Flic2Manager.getInstance().
     */
    Flic2Manager manager;
    /**
     * The list that manager.getButtons() returned at view creation; the adapter displays it and a
     * successful scan appends to it, so its size decides between the tip text and the
     * no-connection text.
     */
    List<Flic2Button> buttonList;
    FlicButtonListAdapter adapter;

    private FlicButtonInternalLinkListener listener;
    private Flic2ButtonListener flic2ButtonTestListener;
    /**
     * Cleared at each scan start and set when the scan meets a button that is already paired;
     * onComplete reads it to tell "nothing new, but a paired button is present" from "nothing
     * found".
     */
    boolean foundAlreadyPaired;
    String TAG = "FLIC_BUTTON_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_flic_button, container, false);

        scanTV = view.findViewById(R.id.scan_tv);
        progressBarScan = view.findViewById(R.id.progress_bar_scan);
        scanTextTV = view.findViewById(R.id.scan_text_tv);
        tipTextTV = view.findViewById(R.id.flic_button_tip_text);
        noConnectionTV = view.findViewById(R.id.no_connection_tv);
        recyclerView = view.findViewById(R.id.flic_buttons_recyclre_view);
        // new Handler() binds to the looper of the calling thread, which is the main thread here
        // because onCreateView runs there.
        manager = Flic2Manager.initAndGetInstance(getContext(), new Handler());
        buttonList = manager.getButtons();
        Log.d(TAG, "beginning of onCreateView size of list:" + buttonList.size());
        adapter = new FlicButtonListAdapter(getContext(), buttonList);

        // With one or more known buttons the tip is shown; with zero the no-connection text is
        // shown. onComplete repeats this check after every scan.
        if (buttonList.size() > 0) {
            noConnectionTV.setVisibility(View.GONE);
            tipTextTV.setVisibility(View.VISIBLE);
        } else {
            noConnectionTV.setVisibility(View.VISIBLE);
            tipTextTV.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Each change of the shared Flic Bluetooth state repaints the scan controls through
        // setValues, with this fragment as the lifecycle owner.
        FlicBluetoothManager.getFlicBluetoothStateInstance().observe(this, new Observer<FlicBluetoothState>() {
            @Override
            public void onChanged(FlicBluetoothState flicBluetoothState) {
                setValues(flicBluetoothState);
            }
        });

        scanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time; only Ready, ScanCompleted and Scanning lead
                // anywhere, so taps in Off, Unknown, Resetting, Unauthorized or Unsupported do
                // nothing.
                FlicBluetoothState status = FlicBluetoothManager.getFlicBluetoothStateInstance().getValue();

                if (status == FlicBluetoothState.Ready || status == FlicBluetoothState.ScanCompleted) {
                    // When a permission is still missing, areAllPermissionGranted asks for it and
                    // returns false, so this tap starts no scan and shows no location dialog; a
                    // later tap, after granting, goes on.
                    if (areAllPermissionGranted()) {
                        if (isLocationOn()) {
                            // The view switches to Scanning first, then the scan starts, then the
                            // state is published; because the shared state now reads Scanning, the
                            // next tap takes the stop branch.
                            setValues(FlicBluetoothState.Scanning);
                            startScan();
                            FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Scanning);
                        } else {
                            enableLocation();
                        }
                    }

                } else if (status == FlicBluetoothState.Scanning) {

                    // Stopping mirrors starting: repaint as Ready, stop the scan, then publish
                    // Ready.
                    setValues(FlicBluetoothState.Ready);
                    stopScan();
                    FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Ready);
                }
            }
        });

        // At this point the lifecycle is still below STARTED, so flicSetTest returns at once; the
        // test listener is attached from onResume.
        flicSetTest();

        return view;
    }

    /**
     * Shows a two-button dialog: the positive button opens the system location settings, the
     * negative one only closes the dialog. No scan starts from here, so the user must tap scan
     * again.
     */
    private void enableLocation() {
        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        };
        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        String title = getContext().getResources().getString(R.string.flic_button_turn_location_on_title);
        String text = getContext().getResources().getString(R.string.flic_button_turn_location_on_text);
        String posBtnTitle = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_ok);
        String negBtnTitle = getContext().getResources().getString(R.string.flic_button_turn_location_on_button_cancel);
        DialogHelper.showAlertWithPositiveNegativeButtons(getActivity(), title, text, posBtnTitle, negBtnTitle, posListener, negListener);
    }


    /**
     * Checks only the GPS provider, so a device with only network-based location turned on counts
     * as off and gets the enable dialog.
     */
    boolean isLocationOn() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gps_enabled;
    }

    void startScan() {
        // Cleared before each scan so a flag left from an earlier scan cannot change how this
        // scan's result 4 is handled.
        foundAlreadyPaired = false;
        Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
            @Override
            public void onDiscoveredAlreadyPairedButton(Flic2Button button) {
                foundAlreadyPaired = true;

                Log.d(TAG, "onDiscoveredAlreadyPairedButton: ");
                Log.d(TAG, button.getSerialNumber());
                Log.d(TAG, button.getName());
                Log.d(TAG, button.getUuid());
                Log.d(TAG, button.getBdAddr());
                // Re-attaches the test listener to all manager buttons so the already-paired
                // button reacts on this screen, then refreshes the list.
                flicSetTest();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDiscovered(String bdAddr) {

                Log.d(TAG, "onDiscovered: " + bdAddr);

            }

            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected");
            }

            @Override
            public void onAskToAcceptPairRequest() {

                Log.d(TAG, "onAskToAcceptPairRequest");
            }

            @Override
            public void onComplete(int result, int subCode, Flic2Button button) {

                Log.d(TAG, "onComplete was called");
                // Runs once when the scan ends; the progress bar hides whatever the result, and
                // the switch only maps the code to a name for the log.
                progressBarScan.setVisibility(View.GONE);
                String resultString = "";
                switch (result) {
                    case 0:
                        resultString = "RESULT_SUCCESS";
                        // Only a result of 0 adds the new button to the list the adapter shares.
                        buttonList.add(button);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        resultString = "RESULT_FAILED_ALREADY_RUNNING";
                        break;
                    case 2:
                        resultString = "RESULT_FAILED_BLUETOOTH_OFF";
                        break;
                    case 3:
                        resultString = "RESULT_FAILED_SCAN_ERROR";
                        break;
                    case 4:
                        resultString = "RESULT_FAILED_NO_NEW_BUTTONS_FOUND";
                        break;
                    case 5:
                        resultString = "RESULT_FAILED_BUTTON_ALREADY_CONNECTED_TO_OTHER_DEVICE";
                        break;
                    case 6:
                        resultString = "RESULT_FAILED_CONNECT_TIMED_OUT";
                        break;
                    case 7:
                        resultString = "RESULT_FAILED_VERIFY_TIMED_OUT";
                        break;
                    case 8:
                        resultString = "RESULT_SYSTEM_PAIRING_DIALOG_NOT_ACCEPTED";
                        break;

                }
                Log.d(TAG, "result is " + result + " : " + resultString);

                // Next state by result: 0 gives Ready and attaches the test listener to the new
                // button; 4 with an already-paired button seen also gives Ready; 4 otherwise and
                // every other code give ScanCompleted. Example: nothing new and no paired button,
                // result 4, flag false, so ScanCompleted and no toast.
                if (result == 0) {

                    FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Ready);
                    flicSetTest();

                } else if (result == 4) {
                    if (foundAlreadyPaired) {

                        FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.Ready);
                        flicSetTest();
                    } else {
                        FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.ScanCompleted);
                    }

                } else {
                    FlicBluetoothManager.getFlicBluetoothStateInstance().setValue(FlicBluetoothState.ScanCompleted);
                    // The toast only appears for codes other than 0 and 4, and the context check
                    // skips it once the fragment is detached.
                    if (getContext() != null) Toast.makeText(getContext(), "Failed to connect!", Toast.LENGTH_SHORT).show();
                }

                Log.d(TAG, "end of onComplete. size of list : " + buttonList.size());
                if (buttonList.size() > 0) {
                    noConnectionTV.setVisibility(View.GONE);
                    tipTextTV.setVisibility(View.VISIBLE);
                } else {
                    noConnectionTV.setVisibility(View.VISIBLE);
                    tipTextTV.setVisibility(View.GONE);
                }
            }
        });
    }


    void stopScan() {
        Flic2Manager.getInstance().stopScan();
    }

    /**
     * Asks for each missing permission under its own request code, then checks both again.
     * requestPermissions returns before the user answers, so the result is true only when location
     * and call were both granted before this call.
     */
    boolean areAllPermissionGranted() {
        boolean res;

        if (!isLocationPermissionGranted()) {
            Log.d("AcmeAssist", "Requesting location permission...");
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        if (!isCallPermissionGranted()) {
            Log.d("AcmeAssist", "Requesting CALL permission...");
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }

        res = (isLocationPermissionGranted() && isCallPermissionGranted());

        return res;
    }

    /**
     * True only when ACCESS_FINE_LOCATION is granted to the fragment's context.
     */
    boolean isLocationPermissionGranted() {
        boolean res = false;

        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }

        return res;
    }

    boolean isCallPermissionGranted() {
        boolean res = false;

        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }

        return res;
    }

    /**
     * Sets only the label's text and color for the enabled or disabled look; whether a tap acts is
     * decided by the click handler from the shared state.
     */
    private void setScanButtonEnability(Boolean enabled) {
        if (enabled) {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
        } else {
            scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
            scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
        }
    }

    public interface FlicButtonInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }

    public void setListener(FlicButtonInternalLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        // After super.onStop the lifecycle is below STARTED, so flicSetTest calls from a scan that
        // ends later are ignored and the buttons keep the main listener set here.
        super.onStop();
        flicSetMain();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the test listener each time the screen resumes, which also covers the call
        // from onCreateView that the lifecycle guard ignored.
        flicSetTest();
    }


    /**
     * Flashes the list: tints the background now, then after 500 ms a Timer thread posts back to
     * the UI thread to reset it to white. A new Timer is made per press, and the null-activity
     * check skips the reset once the fragment is detached.
     */
    void flicButtonTestTask() {

        recyclerView.setBackgroundColor(getResources().getColor(R.color.flic_button_test_recycled_view_bg));
        Timer timer = new Timer();
        TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });
            }
        };
        timer.schedule(tTask, 500);

    }

    /**
     * Undoes flicSetTest: on each button the manager holds now, removes the test listener and lets
     * FlicBluetoothManager set the main listener.
     */
    void flicSetMain() {

        for (Flic2Button button : manager.getButtons()) {
            button.removeListener(getFlic2ButtonTestListener());
            FlicBluetoothManager.setMainListenerToFlicButton(button, getContext());
        }


    }

    /**
     * Removes the main listener, then adds the test listener, on every button the manager knows at
     * call time. Once this screen has stopped, a scan that ends later leaves the main listener.
     */
    void flicSetTest() {
        // Example: called from onCreateView the state is CREATED, so nothing changes; called from
        // onResume the state is RESUMED and the swap runs.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

        for (Flic2Button button : manager.getButtons()) {
            button.removeListener(FlicBluetoothManager.getFlic2ButtonMainListener(getContext()));
            button.addListener(getFlic2ButtonTestListener());
        }
    }


    /**
     * Built once and then reused, so flicSetMain removes the same instance that flicSetTest added;
     * a fresh instance per call would not match the one attached.
     */
    public Flic2ButtonListener getFlic2ButtonTestListener() {

        if (flic2ButtonTestListener == null)
            flic2ButtonTestListener = new Flic2ButtonListener() {
                @Override
                public void onButtonUpOrDown(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp, boolean isUp, boolean isDown) {
                    // Acts only when isDown is true, so one press flashes once rather than on both
                    // down and up; the null check skips it while no view exists.
                    if (isDown && recyclerView != null) {
                        flicButtonTestTask();
                    }

                }
            };
        return flic2ButtonTestListener;
    }

    /**
     * Repaints status text, progress bar and scan label for one state. setScanButtonEnability sets
     * the label first, then the two lines after it in each case set the final text and color; for
     * example Scanning ends with the disabled text and disable color, and Off with the enabled
     * text but the disable color. With no default case, any other value leaves the views as they
     * were.
     */
    void setValues(FlicBluetoothState status) {

        switch (status) {

            case Ready:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_ready));
                setScanButtonEnability(true);
                progressBarScan.setVisibility(View.GONE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
                break;
            case ScanCompleted:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_scan_completed));
                setScanButtonEnability(true);
                progressBarScan.setVisibility(View.GONE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_enable));
                break;
            case Scanning:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_scanning));
                setScanButtonEnability(true);
                progressBarScan.setVisibility(View.VISIBLE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_disabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;
            case Off:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_off));
                setScanButtonEnability(false);
                progressBarScan.setVisibility(View.GONE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;
            case Unknown:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_unknown));
                setScanButtonEnability(false);
                progressBarScan.setVisibility(View.VISIBLE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;
            case Resetting:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_resetting));
                setScanButtonEnability(false);
                progressBarScan.setVisibility(View.VISIBLE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;
            case Unauthorized:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_unauthorized));
                setScanButtonEnability(false);
                progressBarScan.setVisibility(View.VISIBLE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;
            case Unsupported:
                scanTextTV.setText(getContext().getResources().getString(R.string.flic_button_status_text_unsupported));
                setScanButtonEnability(false);
                progressBarScan.setVisibility(View.GONE);
                scanTV.setText(getContext().getResources().getString(R.string.flic_button_scan_button_enabled));
                scanTV.setTextColor(getContext().getResources().getColor(R.color.flic_button_scan_button_txt_disable));
                break;

        }
    }

}
