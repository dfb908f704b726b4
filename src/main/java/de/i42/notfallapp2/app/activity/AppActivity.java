/*
 * Hosts the app's screens in one fragment container and routes taps from the tab bar, the more
 * popup, fragment callbacks and the back button to the matching screen. Screens are swapped
 * through setFragment, which tags each fragment and names its back stack entry with the class name
 * and lets the fragment's header decorate the shared title views; getTopMostFragment and
 * onBackPressed depend on that naming. onCreate builds the tab bar from the app configuration,
 * opens the configured start screen by reflection, and starts location, heartbeat, country change
 * and, on first run, tracking work before it marks the first run done. Bluetooth and Flic button
 * state drive the header icon, and a local broadcast about changed app modules recreates the
 * activity.
 */
package de.i42.notfallapp2.app.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.app.application.BaseApplication;
import de.i42.notfallapp2.app.application.FlavorApplication;
import de.i42.notfallapp2.changecountry.ChangeCountryAlarmService;
import de.i42.notfallapp2.consulting.ConsultingHelper;
import de.i42.notfallapp2.consulting.model.ConsultantRepository;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.StartScreen;
import de.i42.notfallapp2.core.sync.PingerHelper;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.EmergencyCallHandler;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.core.utils.TrackingHelper;
import de.i42.notfallapp2.core.utils.recreator.ActivityRecreator;
import de.i42.notfallapp2.core.utils.recreator.DefaultActivityRecreator;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.TabBar;
import de.i42.notfallapp2.core.view.TabBarItem;
import de.i42.notfallapp2.countryinfo.repository.CountryRepository;
import de.i42.notfallapp2.documents.fragment.MyDocumentsFragment;
import de.i42.notfallapp2.flicbutton.BluetoothState;
import de.i42.notfallapp2.flicbutton.FlicBluetoothManager;
import de.i42.notfallapp2.flicbutton.FlicBluetoothState;
import de.i42.notfallapp2.fragment.AboutAppFragment;
import de.i42.notfallapp2.fragment.AboutAppOwnerFragment;
import de.i42.notfallapp2.fragment.ConsultantFragment;
import de.i42.notfallapp2.fragment.CountryInfoFragment;
import de.i42.notfallapp2.fragment.EmergencyCallFragment;
import de.i42.notfallapp2.fragment.FlicButtonFragment;
import de.i42.notfallapp2.fragment.HealthDataInChartFragment;
import de.i42.notfallapp2.fragment.HealthDataInTableFragment;
import de.i42.notfallapp2.fragment.HealthDevicesFragment;
import de.i42.notfallapp2.fragment.HealthMainFragment;
import de.i42.notfallapp2.fragment.HintAndTipsFragment;
import de.i42.notfallapp2.fragment.EmergencyHomeFragment;
import de.i42.notfallapp2.fragment.IHealthBloodPressureDeviceDetailsFragment;
import de.i42.notfallapp2.fragment.IHealthBloodPressureDeviceScanFragment;
import de.i42.notfallapp2.fragment.IHealthBloodSugarDeviceDetailsFragment;
import de.i42.notfallapp2.fragment.IHealthBloodSugarDeviceScanFragment;
import de.i42.notfallapp2.fragment.ImprintFragment;
import de.i42.notfallapp2.fragment.InvoiceClaimFragment;
import de.i42.notfallapp2.fragment.InvoiceClaimItemDetailFragment;
import de.i42.notfallapp2.fragment.InvoiceClaimSearchFragment;
import de.i42.notfallapp2.fragment.InvoicePDFFragment;
import de.i42.notfallapp2.fragment.LegalFragment;
import de.i42.notfallapp2.fragment.MedisanaDeviceScanFragment;
import de.i42.notfallapp2.fragment.MorePopupFragment;
import de.i42.notfallapp2.fragment.MyPositionFragment;
import de.i42.notfallapp2.fragment.ReceiptFragment;
import de.i42.notfallapp2.fragment.SensitiveDataFragment;
import de.i42.notfallapp2.fragment.SettingsFragment;
import de.i42.notfallapp2.fragment.SubmitInvoiceFragment;
import de.i42.notfallapp2.fragment.TermsOfUseFragment;
import de.i42.notfallapp2.fragment.UnderConstructionFragment;
import de.i42.notfallapp2.fragment.VideoChatOptionsFragment;
import de.i42.notfallapp2.fragment.WebViewFragment;
import de.i42.notfallapp2.heartbeat.HeartBeatWorker;
import de.i42.notfallapp2.home.HomeListener;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaim;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.more.MorePopupDataSource;
import de.i42.notfallapp2.more.MorePopupListener;
import de.i42.notfallapp2.pushnotification.OnPermissionsChangeListener;
import de.i42.notfallapp2.tracking.fragment.TrackingFragment;
import de.i42.notfallapp2.tracking.fragment.TrackingLocationListFragment;
import de.i42.notfallapp2.tracking.fragment.TrackingSettingsFragment;
import de.i42.notfallapp2.tracking.fragment.TrackingTestDriverFragment;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingModel;
import de.i42.notfallapp2.tracking.service.AlarmTrackingService;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2Manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, TabBar.OnSelectedItemChangeListener, MorePopupListener, HomeListener, OnPermissionsChangeListener, ConsultantFragment.OnOtherInsuranceClickListener, AboutAppFragment.AboutAppInternalLinkListener, AboutAppOwnerFragment.AboutAppOwnerInternalLinkListener, FlicButtonFragment.FlicButtonInternalLinkListener, TrackingFragment.TrackingFragmentListener {

    /**
     * Request code that onRequestPermissionsResult compares against before it tries to enable GPS;
     * results for other codes are only forwarded to the fragments.
     */
    int ACCESS_FINE_LOCATION_REQUEST_CODE = 1001;
    /**
     * Request code passed with the write storage permission request that onCreate makes when that
     * permission is denied.
     */
    int STORAGE_REQUEST_CODE = 1002;
    /**
     * Request code handed to TrackingHelper when requestBatteryOptPermission asks the user to
     * exempt the app from battery optimization.
     */
    int REQUEST_IGNORE_BATTERY_OPTIMIZATION = 500;

    /**
     * Read from the ServiceLocator in onCreate before setTabBarItems and setBluetoothIcon run,
     * since both read the enabled modules and tab bar lists from it.
     */
    AppConfiguration appConfiguration;

    /**
     * Turns GPS on only during the first run and only when both fine and coarse location are
     * already granted. It checks isFirstRun, so onCreate must call it before setFirstRunDone;
     * called later, it does nothing.
     */
    private void enableGPSInFirstRun() {
        Config defaultConfig = DefaultConfig.getInstance(this);
        if (defaultConfig.isFirstRun()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.enableGPS(getApplicationContext());
            }
        }
    }

    /**
     * Shared header text view. Each fragment's header writes into it through decorate in
     * setFragment, and setHeaderTitle lets a screen overwrite it directly.
     */
    AppTextView title;

    ImageButton backButton;
    TabBar tabBar;
    FrameLayout fragmentContainer;
    /**
     * Flic2Manager instance that connectFlicButtons creates and keeps.
     */
    Flic2Manager manager;

    /**
     * The five tab bar slot views in layout order. setTabBarItems fills them from the front by
     * index, so slot n holds the n-th configured tab bar entry.
     */
    List<TabBarItem> tabBarItems;

    TabBarItem tabBarItem1;
    TabBarItem tabBarItem2;
    TabBarItem tabBarItem3;
    TabBarItem tabBarItem4;
    TabBarItem tabBarItem5;

    ImageView imageTitle;
    ImageView suppliersImageView;
    ImageView bluetoothImageView;
    ImageView invoiceSearchIcon;

    /**
     * Both fields are set to this activity in onCreate. context must be set before setTabBarItems
     * runs, because that method reads all its strings through context.
     */
    Activity activty;
    Context context;

    String TAG = "APP_ACTIVITY_TAG";


    /**
     * Recreates the activity through the current activityRecreator;
     * appModulesChangedBroadcastReceiver calls it so that the tab bar and modules are rebuilt from
     * the new configuration.
     */
    public void restartApplication() {
        activityRecreator.recreate(this);
    }

    /**
     * Defaults to DefaultActivityRecreator; setActivityRecreator can swap in another
     * implementation, which restartApplication then uses.
     */
    ActivityRecreator activityRecreator = new DefaultActivityRecreator();

    public void setActivityRecreator(ActivityRecreator activityRecreator) {
        this.activityRecreator = activityRecreator;
    }

    public void setHeaderTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Picks the header bluetooth icon from the device bluetooth state, where OFF and NOT_SUPPORTED
     * share the off icon, and shows the icon only when the configuration enables bluetooth for
     * this app. Later changes come through the FlicBluetoothState observer registered in onCreate.
     */
    private void setBluetoothIcon() {
        BluetoothState bluetoothState = FlicBluetoothManager.getDeviceBluetoothStatus();
        switch (bluetoothState) {
            case ON:
                bluetoothImageView.setImageResource(R.drawable.ic_bluetooth_on);
                break;
            case OFF:
            case NOT_SUPPORTED:
                bluetoothImageView.setImageResource(R.drawable.ic_bluetooth_off);
                break;
        }
        if (appConfiguration.hasBluetooth(this)) {
            bluetoothImageView.setVisibility(View.VISIBLE);
        } else {
            bluetoothImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        // Registered first in onCreate and unregistered in onDestroy, so a modules change
        // broadcast can recreate the activity for its whole lifetime.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(appModulesChangedBroadcastReceiver, new IntentFilter(BaseApplication.FILTER_APP_MODULES_CHANGED));

        activty = this;
        // Has to be assigned before setTabBarItems and setBluetoothIcon below, which both call
        // into it.
        appConfiguration = ServiceLocator.getInstance().get(AppConfiguration.class);

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        backButton = (ImageButton) findViewById(R.id.app_back_button);
        title = (AppTextView) findViewById(R.id.app_title);
        imageTitle = (ImageView) findViewById(R.id.app_image_title);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        tabBar = (TabBar) findViewById(R.id.main_activity_tabbar);
        // Set just before setTabBarItems, which resolves its configuration strings and labels
        // through context.
        context = this;
        setTabBarItems();
        bluetoothImageView = findViewById(R.id.app_image_bluetooth);
        Config defaultConfig = DefaultConfig.getInstance(this);

        // Runs after bluetoothImageView is looked up on the line above; it sets the initial icon,
        // and the observer at the end of onCreate keeps it current.
        setBluetoothIcon();

        invoiceSearchIcon = findViewById(R.id.invoice_search_icon);
        // The search icon opens the invoice claim search dialog; screens change its visibility
        // through setInvoiceSearchImageViewVisibility.
        invoiceSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInvoiceClaimSearchFragment();
            }
        });

        // The start screens come from a raw resource, and the stored start screen index selects
        // one of them, so that index must lie within the loaded list or get throws.
        List<StartScreen> startScreens = StartScreen.loadStartScreenRawResource(this);

        StartScreen selectedStartScreen = startScreens.get(defaultConfig.getStartScreenIndex());

        // The back button is shown for the start screen only when that screen asks for it;
        // afterwards onBackStackChanged controls the button from the back stack count.
        if (selectedStartScreen.hasBackButtonEnabled()) {
            backButton.setVisibility(View.VISIBLE);
        }

        // set start page
        try {
            // The start screen names a method with no parameters, which is looked up by name among
            // the methods declared on the runtime class and invoked on this activity. Any lookup
            // or invocation failure is only printed, so this step then puts no start fragment in
            // place.
            Method method = getClass().getDeclaredMethod(selectedStartScreen.getMethod());
            method.invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        // From here on, tab bar selection changes go to onSelectedItemChange.
        tabBar.setOnSelectedItemChangeListener(this);

        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A value of -1 is PackageManager.PERMISSION_DENIED; the request result comes back to
        // onRequestPermissionsResult with STORAGE_REQUEST_CODE.
        if (permission == -1) {
            Log.d("ExampleOwner", "Requesting write external storage permission...");

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_REQUEST_CODE );
        }

        // The location service is started only when GPS is already on; nothing here turns GPS on,
        // apart from enableGPSInFirstRun further down.
        if (LocationHelper.isGPSOn(getApplicationContext())) {
            LocationHelper.startLocationService(getApplicationContext());
        }

        // start periodic service that sends heartbeat
        HeartBeatWorker.startWorker(this);

        // Country data is loaded at each creation using the default configuration.
        CountryRepository countryRepository = new CountryRepository(this);
        countryRepository.load(null, null, defaultConfig, true);

        // restart ChangeCountryAlarmService if no alarm or tracking is active
        if (!defaultConfig.getIsNewIsoSentToServer()) {
            DefaultTrackingConfiguration tempConfig = new DefaultTrackingConfiguration();
            if (!tempConfig.isAlarmActive(this)
                    && !tempConfig.isLiveTrackingActive(this)
                    && !tempConfig.isTrackingActive(this))
            {
                startChangeCountryAlarmService();
                Log.d("CountryChange", "startChangeCountryAlarmService AGAIN");
            }
        }
        // enable GPS on first run if location permissions are granted
        enableGPSInFirstRun();
        // activate tracking by default on first run
        activateTrackingByDefault();

        // Marks the first run done; from here on enableGPSInFirstRun and activateTrackingByDefault
        // return without acting.
        defaultConfig.setFirstRunDone();

        connectFlicButtons();

        // Observed with this activity as lifecycle owner, so updates arrive only while the
        // activity is active and the observer goes away with it. Only the Off and Ready states
        // change the icon; any other state leaves the current icon as it is.
        FlicBluetoothManager.getFlicBluetoothStateInstance().observe(this, new Observer<FlicBluetoothState>() {
            @Override
            public void onChanged(@Nullable FlicBluetoothState blState) {
                switch (blState) {
                    case Off:
                        bluetoothImageView.setImageResource(R.drawable.ic_bluetooth_off);
                        Log.d(TAG, "observe onChanged ic_bluetooth_off");
                        break;
                    case Ready:
                        bluetoothImageView.setImageResource(R.drawable.ic_bluetooth_on);
                        Log.d(TAG, "observe onChanged ic_bluetooth_on");
                        break;
                }
            }
        });
    }

    /**
     * Starts ChangeCountryAlarmService with a plain intent that carries no extras.
     */
    private void startChangeCountryAlarmService() {
        Intent intent = new Intent(this, ChangeCountryAlarmService.class);
        startService(intent);

    }

    /**
     * The back stack listener is added here and removed in onStop, so onBackStackChanged reacts
     * only while the activity is started; the appointment status is requested again on each start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        ConsultingHelper.requestAppointmentStatus(this, null);
    }

    @Override
    protected void onResume() {
        // The emergency tab icon is refreshed on every resume, because GPS or location permission
        // may have changed while the activity was in the background.
        super.onResume();

        adjustEmergencyIcon(LocationHelper.isGPSOn(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appModulesChangedBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Finds the visible fragment by using the top back stack entry's name as a fragment tag, which
     * works because setFragment uses the class name for both. Returns null when the back stack is
     * empty, and findFragmentByTag yields null when no fragment holds that tag.
     */
    private Fragment getTopMostFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        if (n == 0) {
            return null;
        } else {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(n - 1);
            String tag = backEntry.getName();
            return getSupportFragmentManager().findFragmentByTag(tag);
        }
    }

    /**
     * The manager is bound to a Handler on the calling thread's looper, which is the main thread
     * when onCreate calls this. Each stored button gets the app's main listener, but connect is
     * called only while the bluetooth permission is granted, so without it buttons stay
     * unconnected until this runs again.
     */
    void connectFlicButtons() {
        manager = Flic2Manager.initAndGetInstance(getApplicationContext(), new Handler());
        List<Flic2Button> flicButtons = manager.getButtons();

        Log.d(TAG, Integer.toString(flicButtons.size()));
        for (Flic2Button button : flicButtons) {
            if (button != null) {
                Log.d(TAG, "this device is found: ");
                Log.d(TAG, "Name : " + button.getName());
                Log.d(TAG, "SerialNumber : " + button.getSerialNumber());
                Log.d(TAG, "Uuid : " + button.getUuid());
                Log.d(TAG, "BdAddr : " + button.getBdAddr());
                Log.d(TAG, "pare status is : " + !button.isUnpaired());
                Log.d(TAG, "toString  is : " + button.toString());
                Log.d(TAG, "getLastKnownBatteryLevel is : " + button.getLastKnownBatteryLevel());
                Log.d(TAG, "getConnectionState  is : " + button.getConnectionState());
                Log.d(TAG, "getPressCount  is : " + button.getPressCount());

                if (PermissionActivity.isBluetoothPermissionIsGranted(context)) {
                    button.connect();
                }

                FlicBluetoothManager.setMainListenerToFlicButton(button, getApplicationContext());
            }
        }
    }

    /**
     * Click handler for the header back button, presumably bound from the layout; it takes the
     * same path as the system back key.
     */
    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Back navigation first clears the tab selection. With an empty back stack it shows home.
     * Otherwise the top fragment may handle back itself; if not, the target is chosen by the top
     * fragment's class: health screens go up their own hierarchy, the blood pressure details
     * screen uses the default pop, and everything else goes home.
     */
    @Override
    public void onBackPressed() {
        tabBar.removeSelection();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            setHomeFragment();
            return;
        }

        Fragment fragment = getTopMostFragment();
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.shouldHandleBackNavigation()) {
                baseFragment.handleBackNavigation();
                return;
            }
        }

        // popBackStack only queues a pop and runs it later, so the entry count stays fixed during
        // this loop and one pop is queued per entry before home is set.
        if (fragment.getClass().getName().equals(HealthMainFragment.class.getName())) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i <= fragmentManager.getBackStackEntryCount() - 1; i++) {
                    fragmentManager.popBackStack();
                }
            }
            setHomeFragment();
        } else if (fragment.getClass().getName().equals(HealthDataInTableFragment.class.getName())
                || fragment.getClass().getName().equals(HealthDataInChartFragment.class.getName())) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                for (int i = 0; i <= fragmentManager.getBackStackEntryCount() - 1; i++) {
                    fragmentManager.popBackStack();
                }
            }
            int newBackStackCount = fragmentManager.getBackStackEntryCount();
            setHealthMainFragment();


        } else if (fragment.getClass().getName().equals(HealthDevicesFragment.class.getName())) {
            setHealthMainFragment();

        } else if (fragment.getClass().getName().equals(IHealthBloodPressureDeviceScanFragment.class.getName())) {
            setHealthDevicesFragment();

        } else if (fragment.getClass().getName().equals(IHealthBloodSugarDeviceScanFragment.class.getName())) {
            setHealthDevicesFragment();

        } else if (fragment.getClass().getName().equals(MedisanaDeviceScanFragment.class.getName())) {
            setHealthDevicesFragment();

        } else if (fragment.getClass().getName().equals(IHealthBloodPressureDeviceDetailsFragment.class.getName())){
            // The blood pressure details screen was added on top with transaction.add in
            // setIHealthBloodPressureDeviceDetailsFragment, so the default pop removes it and
            // shows the screen that stayed beneath it.
            super.onBackPressed();

        } else {
            setHomeFragment();
        }
    }

    /**
     * Clears the back stack and pushes the new screen as its only entry, which makes the back
     * button visible for it.
     */
    private void setFragment(BaseFragment fragment) {
        setFragment(fragment, true);
    }

    /**
     * Pops are asynchronous and the loop runs count plus one times, so all pops are queued before
     * the replace; with two entries, three pops are queued, the third finds an empty stack, and
     * the new fragment ends up as the only entry when addToBackStack is true.
     */
    private void setFragment(BaseFragment fragment, Boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            for (int i = 0; i <= fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        String name = fragment.getClass().getName();
        // The tag and the back stack entry name are both the class name. getTopMostFragment finds
        // the visible fragment by using the top entry's name as a tag, so the two must stay equal.
        // replace swaps out whatever sits in the container, so only the new screen shows.
        transaction.replace(R.id.fragment_container, fragment, name);
        if (addToBackStack) transaction.addToBackStack(name);
        transaction.commit();

        // The header is decorated right away, while the commit above is still pending, so the
        // title changes as the transaction is queued.
        fragment.getHeader(this).decorate(this.title, this.imageTitle);
    }

    /**
     * Variant that keeps the existing back stack unless needClearBackStack is true. Each caller
     * shown passes false, so health, invoice and receipt screens stack on top of the current one
     * and back returns through them.
     */
    private void setFragment(BaseFragment fragment, Boolean addToBackStack, Boolean needClearBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && needClearBackStack) {
            for (int i = 0; i <= fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();
        String name = fragment.getClass().getName();
        transaction.replace(R.id.fragment_container, fragment, name);
        if (addToBackStack) transaction.addToBackStack(name);
        transaction.commit();

        fragment.getHeader(this).decorate(this.title, this.imageTitle);
    }

    /**
     * Shows the back button whenever the stack has entries. When the count reads zero, the button
     * is hidden and the home fragment is put in place, so emptying the stack always leads back to
     * home while the listener is registered.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            setHomeFragment();
        }
    }

    /**
     * Maps fixed tab indexes to screens: 0 emergency call, 1 consultant, 2 documents, 3 country
     * info, and 4 opens the more popup as a dialog instead of replacing the container. Any other
     * index does nothing.
     */
    @Override
    public void onSelectedItemChange(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                setEmergencyCallFragment();
                break;
            case 1:
                setConsultantFragment();
                break;
            case 2:
                setDocumentsFragment();
                break;
            case 3:
                setCountryInfoFragment();
                break;
            case 4:
                MorePopupDataSource dataSource = new MorePopupDataSource();
                MorePopupFragment.newInstance(dataSource.getItems(this, this)).show(getSupportFragmentManager(), "MorePopup");
                break;
        }
    }

    /**
     * Home is not added to the back stack, so the stack is empty while home shows and back on home
     * calls setHomeFragment again.
     */
    public void setHomeFragment() {
        setFragment(EmergencyHomeFragment.create(this), false);
    }

    private void setEmergencyCallFragment() {
        setFragment(new EmergencyCallFragment());
    }

    private void setCountryInfoFragment() {
        setFragment(new CountryInfoFragment());
    }

    /**
     * The consultant screen is built from the repository's sections, and opening it requests the
     * appointment status again, besides the request in onStart.
     */
    private void setConsultantFragment() {
        setFragment(ConsultantFragment.newInstance(new ConsultantRepository(this).getSections(), this));
        ConsultingHelper.requestAppointmentStatus(this, null);
    }

    private void setDocumentsFragment() {
        setFragment(new MyDocumentsFragment());
    }

    /**
     * Interface callback that this activity implements as a no-op.
     */
    @Override
    public void onAboutUsClick() {
        // ignore
    }

    @Override
    public void onSensitiveDataClick() {
        setFragment(SensitiveDataFragment.create());
    }

    @Override
    public void onTrackingTestDriveClick() {
        setFragment(new TrackingTestDriverFragment());
    }

    @Override
    public void onTrackingLocationListClick() {
        setFragment(new TrackingLocationListFragment());
    }

    @Override
    public void onInsuranceCardClick() {
        // ignore
    }

    @Override
    public void onCountryInfoClick() {
        setCountryInfoFragment();
    }

    @Override
    public void onConsultantClick() {
        setConsultantFragment();
    }

    @Override
    public void onInvoiceArchiveClick() {
        setInvoiceClaimFragment();
    }

    @Override
    public void onSubmitInvoiceClick() {
        setSubmitInvoiceFragment();
    }

    @Override
    public void onDocumentsClick() {
        setDocumentsFragment();
    }

    /**
     * Emergency calls are started by EmergencyCallHandler directly, not by switching to a screen.
     */
    @Override
    public void onEmergencyCallClick() {
        new EmergencyCallHandler(this).onEmergencyCall();
    }

    @Override
    public void onConsultantOtherInsurancesClick() {
        onOtherInsurancesClick();
    }

    /**
     * The internal link from the about screen leads to the app owner screen.
     */
    @Override
    public void onDrWalterInternalLinkClick() {
        onAboutAppOwnerClick();
    }

    @Override
    public void onOtherInsurancesInternalLinkClick() {
        onOtherInsurancesClick();
    }

    /**
     * The new setting is written to the config first; then the application's push settings update
     * is queued on AsyncTask's background executor, so it runs off the main thread.
     */
    @Override
    public void onPushNotificationPermissionChange(boolean isEnabled) {
        DefaultConfig.getInstance(this).setPushNotificationsEnabled(isEnabled);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ((FlavorApplication) getApplication()).updatePushNotificationSettings();
            }
        });
    }

    /**
     * Every permission result is passed to each fragment the manager holds, including fragments
     * that did not ask, so fragments must check the request code themselves.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Only the first grant result is checked, and both fine and coarse location are checked
        // again before GPS is enabled, because a grant of fine location alone is not enough here.
        if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            //Check if both fine and coarse location permissions are granted, then enable GPS
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.enableGPS(getApplicationContext());
            }

        }
    }

    /**
     * Tracking starts automatically only on the first run, only when the tracking module is
     * enabled, and only when battery optimization is already ignored for the app; it must run
     * before setFirstRunDone in onCreate.
     */
    private void activateTrackingByDefault() {
        if (!DefaultConfig.getInstance(this).isFirstRun()) return;

        if (!appConfiguration.hasTracking(this)) {
            return;
        }

        boolean isBatteryOptimizationIgnored = TrackingHelper.isBatteryOptimizationIgnored(getApplicationContext());
        if (isBatteryOptimizationIgnored) {
            startTracking();
        }
    }

    /**
     * The order of steps: ping the tracking URL, read the selected interval, store it as the
     * active interval in TrackingModel, start the alarm service with it, and finally mark tracking
     * active in the configuration.
     */
    private void startTracking() {
        pingNow();

        TrackingConfiguration trackingConfig = new DefaultTrackingConfiguration();

        int trackingInterval = trackingConfig.getTrackingTimeSelectedInterval(this);

        TrackingModel.setActiveTimeInterval(trackingInterval, this);

        startAlarmService(trackingInterval);

        trackingConfig.setTrackingActive(true, this);
    }

    /**
     * The interval is put as a long extra under this key, so the int interval from startTracking
     * is widened before sending.
     */
    private void startAlarmService(long alarmTriggeringTimeinterval) {
        Intent intent = new Intent(this, AlarmTrackingService.class);
        intent.putExtra("de.i42.tracking.service.trackinginterval", alarmTriggeringTimeinterval);
        startService(intent);
    }

    /**
     * Pings the tracking URL stored in the default configuration.
     */
    private void pingNow() {
        String trackingURL = DefaultConfig.getInstance(this).getTrackingUrl();
        PingerHelper.ping(this, trackingURL);
    }

    /**
     * Asks for the battery optimization exemption only when the app is not exempt yet; the answer
     * comes back through onActivityResult.
     */
    private void requestBatteryOptPermission() {

        boolean isBatteryOptimizationIgnored = TrackingHelper.isBatteryOptimizationIgnored(getApplicationContext());

        if (!isBatteryOptimizationIgnored) {
            Log.d("ExampleOwner", "Requesting Battery Optimization permission...");
            TrackingHelper.askIgnoreOptimizationForResultFromActivity(this, REQUEST_IGNORE_BATTERY_OPTIMIZATION);
        }
    }

    @Override
    public void onLegalClick() {
        setLegalFragment();
    }

    private void setLegalFragment() {
        setFragment(LegalFragment.create());
    }

    @Override
    public void onSettingsClick() {
        setSettingsFragment();
    }

    /**
     * The settings screen gets its title from a string resource and this activity as its listener.
     */
    private void setSettingsFragment() {
        String title = getString(R.string.settings_fragment_title);
        setFragment(SettingsFragment.create(title, this));
    }

    /**
     * Sets videochat options fragment.
     */
    public void setVideoChatOptionsFragment() {
        setFragment(new VideoChatOptionsFragment());
    }

    @Override
    public void onMyPositionClick() {
        setFragment(new MyPositionFragment());
    }

    /**
     * Sets position fragment
     */
    public void setMyPositionFragment() {
        setFragment(new MyPositionFragment());
    }

    @Override
    public void onFlicButtonClick() {
        setFlicButtonFragment();
    }

    @Override
    public void onHealthClick() {
        setHealthMainFragment();
    }

    private void setFlicButtonFragment() {
        setFragment(FlicButtonFragment.create(this));
    }

    public void setHealthDevicesFragment() {
        setFragment(HealthDevicesFragment.create(), true, false);
    }

    public void setIHealthBloodPressureDeviceScanFragment() {
        setFragment(IHealthBloodPressureDeviceScanFragment.create(), true, false);
    }
    public void setIHealthBloodSugarDeviceScanFragment() {
        setFragment(IHealthBloodSugarDeviceScanFragment.create(), true, false);
    }
    public void setMedisanaDeviceScanFragment() {
        setFragment(MedisanaDeviceScanFragment.create(), true, false);
    }

    private void setHealthMainFragment() {
        setFragment(HealthMainFragment.create(), true, false);
    }

    @Override
    public void onTrackingClick() {
        setTrackingFragment();
    }

    @Override
    public void onTrackingSettingsClick() {
        setTrackingSettingsFragment();
    }

    private void setTrackingFragment() {
        setFragment(TrackingFragment.create(new DefaultTrackingConfiguration()));
    }

    @Override
    public void onTrackingTimeIntervalClick() {
        setTrackingSettingsFragment();
    }

    private void setTrackingSettingsFragment() {
        setFragment(TrackingSettingsFragment.create(new DefaultTrackingConfiguration()));
    }

    @Override
    public void onAboutAppClick() {
        setAboutAppFragment();
    }

    private void setAboutAppFragment() {
        setFragment(AboutAppFragment.create(this));
    }

    @Override
    public void onAboutAppOwnerClick() {
        setAboutAppOwnerFragment();
    }

    private void setAboutAppOwnerFragment() {
        setFragment(AboutAppOwnerFragment.create(this));
    }

    @Override
    public void onOtherInsurancesClick() {
        setOtherInsurancesFragment();
    }

    /**
     * The overview URL is taken from the German key when the device language is "de" and from the
     * English key for any other language, for example "fr". If no value is stored under that key,
     * the fixed default URL is loaded instead.
     */
    private void setOtherInsurancesFragment() {
        String title = getString(R.string.other_insurances_title);

        String isoCode = Locale.getDefault().getLanguage();
        Config config = DefaultConfig.getInstance(this);

        String prefKey = null;
        String defaultUrl = "https://google.com";

        if (isoCode.equals("de")) {
            prefKey = config.getPrefOverviewDEKey();
        } else {
            prefKey = config.getPrefOverviewENKey();
        }

        String url = Preferences.get(prefKey, defaultUrl, this);
        setFragment(WebViewFragment.create(title, url));
    }

    @Override
    public void onImprintClick() {
        setImprintFragment();
    }

    private void setImprintFragment() {
        setFragment(ImprintFragment.create());
    }

    @Override
    public void onHintsAndTipsClick() {
        setHintsAndTipsFragment();
    }

    private void setHintsAndTipsFragment() {
        setFragment(HintAndTipsFragment.create());
    }

    @Override
    public void onTermsOfUseClick() {
        setTermsOfUseFragment();
    }

    @Override
    public void onLogoutClick() {
        // ignore
    }

    private void setTermsOfUseFragment() {
        setFragment(TermsOfUseFragment.create());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // ignore
    }

    /**
     * Builds the tab bar from the configured tab bar list: each entry fills the next of the five
     * slots with an icon, a label and a click handler, matched case-insensitively against the
     * configuration type strings. The list must hold at most five entries, since each one takes
     * the next slot by index.
     */
    public void setTabBarItems() {

        tabBarItem1 = (TabBarItem) findViewById(R.id.tab_bar_item_1);
        tabBarItem2 = (TabBarItem) findViewById(R.id.tab_bar_item_2);
        tabBarItem3 = (TabBarItem) findViewById(R.id.tab_bar_item_3);
        tabBarItem4 = (TabBarItem) findViewById(R.id.tab_bar_item_4);
        tabBarItem5 = (TabBarItem) findViewById(R.id.tab_bar_item_5);

        tabBarItems = new ArrayList();

        tabBarItems.add(tabBarItem1);
        tabBarItems.add(tabBarItem2);
        tabBarItems.add(tabBarItem3);
        tabBarItems.add(tabBarItem4);
        tabBarItems.add(tabBarItem5);

        String map = context.getResources().getString(R.string.app_configuration_type_map);
        String settings = context.getResources().getString(R.string.app_configuration_type_settings);
        String bluetooth = context.getResources().getString(R.string.app_configuration_type_bluetooth);
        String tracking = context.getResources().getString(R.string.app_configuration_type_tracking);
        String trackingSettings = context.getResources().getString(R.string.app_configuration_type_tracking_settings);
        String about = context.getResources().getString(R.string.app_configuration_type_about);
        String documents = context.getResources().getString(R.string.app_configuration_type_documents);
        String aboutAppOwner = context.getResources().getString(R.string.app_configuration_type_about_app_owner);
        String otherInsurances = context.getResources().getString(R.string.app_configuration_type_other_insurances);
        String imprint = context.getResources().getString(R.string.app_configuration_type_imprint);
        String logout = context.getResources().getString(R.string.app_configuration_type_logout);
        String hintsAndTips = context.getResources().getString(R.string.app_configuration_type_hints_and_tips);
        String legal = context.getResources().getString(R.string.app_configuration_type_legal);
        String termsOfUse = context.getResources().getString(R.string.app_configuration_type_terms_of_use);
        String emergency = context.getResources().getString(R.string.app_configuration_type_emergency);
        String countryInfo = context.getResources().getString(R.string.app_configuration_type_countryInfo);
        String consulting = context.getResources().getString(R.string.app_configuration_type_consulting);
        String health = context.getResources().getString(R.string.app_configuration_type_health);

        List<String> tabBarItemList = appConfiguration.getTabBarItemList(context);
        List<String> moreItemList = appConfiguration.getMoreItemList(context);
        int tabBarItemSize;

        // The weight sum shrinks to the number of entries only when there are fewer than five and
        // the more list is empty; otherwise it stays 5. Example: two entries and an empty more
        // list give a weight sum of 2, while two entries and a non-empty more list give 5.
        if (tabBarItemList.size() < 5 && moreItemList.isEmpty() ) {
            tabBarItemSize = tabBarItemList.size();
        } else {
            tabBarItemSize = 5;
        }

        tabBar.setWeightSum(tabBarItemSize);

        // With no configured entries, all slot views are removed from the tab bar.
        if(tabBarItemList.size() == 0) {
            tabBar.removeAllViews();
        }
        int lastTabBarIndex = 0;
        for (int itemIndex = 0; itemIndex < tabBarItemList.size(); itemIndex++) {
            lastTabBarIndex = lastTabBarIndex + 1;
            String label = "";
            int image = 0;
            if (tabBarItemList.get(itemIndex).toLowerCase().equals(countryInfo.toLowerCase())) {
                image = R.drawable.selector_country_info;
                label = context.getResources().getString(R.string.tab_bar_label_country_info);
                // The click handler captures the entry's list index, so tapping the slot both
                // opens the screen and marks that index selected on the tab bar.
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setCountryInfoFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(consulting.toLowerCase())) {
                image = R.drawable.selector_consultant;
                label = context.getResources().getString(R.string.tab_bar_label_consulting);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setConsultantFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(settings.toLowerCase())) {
                image = R.drawable.selector_module_settings;
                label = context.getResources().getString(R.string.home_tile_settings);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setSettingsFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(map.toLowerCase())) {
                image = R.drawable.selector_module_map;
                label = context.getResources().getString(R.string.tab_bar_label_location);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setMyPositionFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(documents.toLowerCase())) {
                image = R.drawable.selector_documents;
                label = context.getResources().getString(R.string.tab_bar_label_documents);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setDocumentsFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(bluetooth.toLowerCase())) {
                image = R.drawable.selector_module_bluetooth;
                label = context.getResources().getString(R.string.more_popup_flic_button);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setFlicButtonFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(tracking.toLowerCase())) {
                image = R.drawable.selector_module_tracking;
                label = context.getResources().getString(R.string.more_popup_tracking);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setTrackingFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(trackingSettings.toLowerCase())) {
                image = R.drawable.selector_module_tracking;
                label = context.getResources().getString(R.string.more_popup_tracking_settings);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setTrackingSettingsFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(about.toLowerCase())) {
                image = R.drawable.selector_module_about_app;
                label = context.getResources().getString(R.string.more_popup_about_app);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setAboutAppFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(aboutAppOwner.toLowerCase())) {
                image = R.drawable.selector_module_about_mdm;
                label = context.getResources().getString(R.string.tab_bar_label_about_mdm);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setAboutAppOwnerFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(otherInsurances.toLowerCase())) {
                image = R.drawable.selector_module_other_insurance;
                label = context.getResources().getString(R.string.more_popup_other_insurances);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setOtherInsurancesFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(imprint.toLowerCase())) {
                image = R.drawable.selector_module_imprint;
                label = context.getResources().getString(R.string.more_popup_imprint);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setImprintFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(logout.toLowerCase())) {
                image = R.drawable.selector_module_logout;
                label = context.getResources().getString(R.string.more_popup_logout);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        onLogoutClick();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(hintsAndTips.toLowerCase())) {
                image = R.drawable.selector_module_hints;
                label = context.getResources().getString(R.string.more_popup_hints_and_tips);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setHintsAndTipsFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(legal.toLowerCase())) {
                image = R.drawable.selector_module_legal;
                label = context.getResources().getString(R.string.more_popup_legal);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setLegalFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(termsOfUse.toLowerCase())) {
                image = R.drawable.selector_module_terms_of_use;
                label = context.getResources().getString(R.string.more_popup_terms_of_use);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setTermsOfUseFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(emergency.toLowerCase())) {
                image = R.drawable.selector_emergency_call;
                label = context.getResources().getString(R.string.tab_bar_label_emergency_call);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setEmergencyCallFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });

            } else if (tabBarItemList.get(itemIndex).toLowerCase().equals(health.toLowerCase())) {
                image = R.drawable.selector_health;
                label = context.getResources().getString(R.string.tab_bar_label_health);
                final int itemPosition = itemIndex;
                tabBarItems.get(lastTabBarIndex-1).setOnClickListener(new TabBarItem.OnClickListener() {
                    @Override
                    public void onClick(TabBarItem item) {
                        setHealthMainFragment();
                        tabBar.setSelectedIndex(itemPosition);
                    }
                });
            }

            // image stays 0 when an entry matches none of the types, so such a slot gets no icon,
            // an empty label and no click handler set in this loop.
            if(image>0){
                tabBarItems.get(lastTabBarIndex-1).setImageView(context,image);
            }
            tabBarItems.get(lastTabBarIndex-1).setTextToTextView(context,label);
        }

        // Only the first four slots are cleared by index here; the fifth slot is handled
        // separately below. Example: three entries give lastTabBarIndex 3, so only the slot at
        // index 3 is cleared.
        int tabBarSlotNumber = 4;

        // clear the unused slots
        for (int slotIndex=lastTabBarIndex; slotIndex<tabBarSlotNumber; slotIndex++){
            tabBarItems.get(slotIndex).removeAllViews();
        }

        // The fifth slot is emptied based on the number of enabled modules, not on the tab bar
        // list: with fewer than five modules it is removed even if the tab bar list filled it.
        List<String> modules = appConfiguration.getModuleList(context);
        if(modules.size()<5){
            tabBarItem5.removeAllViews();
        }

    }

    @Override
    public void onEmergencyClick() {
        setEmergencyCallFragment();
    }

    /**
     * The under construction screen clears the back stack and is not added to it, like home.
     */
    public void setUnderConstructionFragment() {
        setFragment(UnderConstructionFragment.create(), false);
    }

    /**
     * Unlike setFragment, this adds the details screen on top of the current one without clearing
     * the stack, so the previous screen stays in the container beneath it; onBackPressed relies on
     * that for the blood pressure details screen. The user name, device type and MAC address are
     * passed as string arguments.
     */
    public void setIHealthBloodPressureDeviceDetailsFragment(String userName, String deviceMac, String deviceType, Boolean addToBackStack) {
        BaseFragment fragment = IHealthBloodPressureDeviceDetailsFragment.create();

        Bundle bundle = new Bundle();
        bundle.putString("USERNAME_KEY", userName);
        bundle.putString("DEVICE_TYPE_KEY", deviceType);
        bundle.putString("DEVICE_MAC_KEY", deviceMac);

        Log.d("IHealthDeviceTAG", "AppActivity: " + deviceMac + "   userName:" + userName + "   deviceType:" + deviceType);

        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String name = fragment.getClass().getName();
        transaction.add(R.id.fragment_container, fragment, name);
        if (addToBackStack) transaction.addToBackStack(name);
        transaction.commit();

        fragment.getHeader(this).decorate(this.title, this.imageTitle);
    }

    /**
     * Same flow as the blood pressure details: the screen is added over the current one, with the
     * same argument keys, and pushed only when addToBackStack is true.
     */
    public void setIHealthBloodSugarDeviceDetailsFragment(String userName, String deviceMac, String deviceType, Boolean addToBackStack) {
        BaseFragment fragment = IHealthBloodSugarDeviceDetailsFragment.create();

        Bundle bundle = new Bundle();
        bundle.putString("USERNAME_KEY", userName);
        bundle.putString("DEVICE_TYPE_KEY", deviceType);
        bundle.putString("DEVICE_MAC_KEY", deviceMac);

        Log.d("IHealthDeviceTAG", "AppActivity: " + deviceMac + "   userName:" + userName + "   deviceType:" + deviceType);

        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String name = fragment.getClass().getName();
        transaction.add(R.id.fragment_container, fragment, name);
        if (addToBackStack) transaction.addToBackStack(name);
        transaction.commit();

        fragment.getHeader(this).decorate(this.title, this.imageTitle);
    }

    /**
     * Always pushed onto the existing stack without clearing it, whatever value is passed in.
     */
    public void setHealthTableFragment(Boolean addToBackStack) {
        setFragment(HealthDataInTableFragment.create(), true, false);
    }

    /**
     * Pushes the chart screen onto the existing stack; onBackPressed sends back from it and from
     * the table screen to the health main screen.
     */
    public void setBloodPressureChartFragment(Boolean addToBackStack) {
        setFragment(HealthDataInChartFragment.create(), true, false);
    }

    public void setSupplierSearchMessageLayoutVisibility(int visibility) {
        //ignore
    }

    public void setSuppliersImageViewVisibility(int visibility) {
        //ignore
    }

    /**
     * Recreates the activity only when the broadcast carries the modules changed extra; broadcasts
     * without that extra are ignored.
     */
    BroadcastReceiver appModulesChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(BaseApplication.EXTRA_APP_MODULES_CHANGED)) {
                restartApplication();
            }
        }
    };



    /**
     * Without location permission the tab bar is always told GPS is off, whatever gpsStatus says.
     */
    public void adjustEmergencyIcon(Boolean gpsStatus){
        if(LocationHelper.isLocationAccessPermissionGranted(getApplicationContext())){
            tabBar.onGPSStateChange(gpsStatus);
        } else {
            tabBar.onGPSStateChange(false);
        }
    }

    /**
     * Any activity result, whatever its request code, opens the settings screen unless the config
     * says the location permission settings trip was started from the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Config defaultConfig = DefaultConfig.getInstance(getApplicationContext());

        super.onActivityResult(requestCode, resultCode, data);

        boolean goToLocationPermissionSettings = defaultConfig.getGoToLocationPermissionSettingsIsDoneFromSettings();
        if (!goToLocationPermissionSettings) {
            setSettingsFragment();
        }

    }

    /**
     * The invoice ID is passed as the only argument, and the PDF screen is pushed on top of the
     * current stack.
     */
    public void setInvoicePDFFragment(String invoiceID) {
        InvoicePDFFragment fragment = InvoicePDFFragment.create();

        Bundle bundle = new Bundle();
        bundle.putString("INVOICE_ID_KEY", invoiceID);

        fragment.setArguments(bundle);
        setFragment(fragment, true, false);
    }

    /**
     * Same as the PDF screen: the invoice ID is the only argument, and the receipt is stacked
     * without clearing.
     */
    public void setReceiptFragment(String invoiceID) {
        ReceiptFragment fragment = ReceiptFragment.create();

        Bundle bundle = new Bundle();
        bundle.putString("INVOICE_ID_KEY", invoiceID);

        fragment.setArguments(bundle);
        setFragment(fragment, true, false);
    }

    public void onInvoiceClaimItemDetailClick(InvoiceClaim invoiceClaim, Boolean addToBackStack) {
        setInvoiceClaimItemDetailFragment(invoiceClaim);
    }

    /**
     * The invoice archive is pushed on top of the current stack; the more popup reaches it through
     * onInvoiceArchiveClick.
     */
    public void setInvoiceClaimFragment(){
        setFragment(InvoiceClaimFragment.create(), true, false);
    }

    public void setSubmitInvoiceFragment(){setFragment(SubmitInvoiceFragment.create(), true, false);}

    /**
     * invoiceClaim must be non-null. Its fields are passed as arguments, with created stored as a
     * long when the claim has it.
     */
    public void setInvoiceClaimItemDetailFragment(InvoiceClaim invoiceClaim) {
        // Like the other invoice screens, the detail screen is stacked on the current one without
        // clearing the back stack.
        BaseFragment fragment = InvoiceClaimItemDetailFragment.create();

        Bundle bundle = new Bundle();
        bundle.putString("ID_KEY", invoiceClaim.id);
        bundle.putString("DESCRIPTION_KEY", invoiceClaim.description);
        if (invoiceClaim.created != null) bundle.putLong("CREATED_DATE_KEY", invoiceClaim.created);
        bundle.putInt("STATUS_KEY", invoiceClaim.status);


        fragment.setArguments(bundle);
        setFragment(fragment, true, false);
    }

    public void setInvoiceSearchImageViewVisibility(int visibility) {
        // Expects one of the View visibility constants, such as View.VISIBLE or View.GONE.
        invoiceSearchIcon.setVisibility(visibility);
    }

    public void setInvoiceClaimSearchFragment() {
        // Shown as a dialog with an empty tag, outside the fragment container and the back stack;
        // the header search icon opens it.
        new InvoiceClaimSearchFragment().show(getSupportFragmentManager(), "");
    }
}
