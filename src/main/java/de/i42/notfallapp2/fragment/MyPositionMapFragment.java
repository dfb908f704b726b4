/*
 * Shows a Google map with red markers for the current position, for suppliers returned by a
 * supplier search request, and for country notes that carry coordinates. Each fragment lifecycle
 * call is forwarded to the MapView, and all drawing starts once onMapReady stores googleMap;
 * location updates arriving earlier are dropped. Supplier markers reload on every change of
 * supplier kind or search word in the activity-scoped SuppliersViewModel. Notes are requested in
 * onResume for the current country's ISO code and drawn when CountryInfoViewModel publishes them.
 * Marker tags carry a Supplier or a link string, which onInfoWindowClick reads to choose what to
 * open.
 */
package de.i42.notfallapp2.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.StringHelper;
import de.i42.notfallapp2.core.viewmodel.LocationViewModel;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;
import de.i42.notfallapp2.location.SupplierOptionPickerActivity;
import de.i42.notfallapp2.location.adapter.MapMarkerPopupAdapter;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;
import de.i42.notfallapp2.location.utils.LocationHelper;
import de.i42.notfallapp2.supplier.Supplier;
import de.i42.notfallapp2.supplier.SupplierHelper;
import de.i42.notfallapp2.supplier.SupplierListGetRequest;
import de.i42.notfallapp2.supplier.SupplierListResponse;
import de.i42.notfallapp2.supplier.SuppliersViewModel;

import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MyPositionMapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Reference to the {@link MapView} instance.
     */
    private MapView mapView;

    /**
     * Reference to the {@link GoogleMap} instance.
     */
    private GoogleMap googleMap;

    /**
     * Request code for the fine-location request made in onMapReady, matched again in
     * onRequestPermissionsResult.
     */
    int ACCESS_FINE_LOCATION_REQUEST_CODE = 1001;
    /**
     * ViewModel for retrieving and observing location changes.
     */
    private LocationViewModel model;

    /**
     * Marker displaying the current location.
     */
    private Marker currentPositionMarker;

    public static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Set false in onCreate and true once onMapReady runs.
     */
    boolean isMapReady;

    SuppliersViewModel suppliersViewModel;
    CountryInfoViewModel countryInfoViewModel;
    /**
     * Kept so that onPause can remove the observer that onResume attaches with the activity as
     * owner. Without that removal, each resume would add another observer that lives as long as
     * the activity.
     */
    private LiveData<Country> countryLiveData;
    private Observer<Country> countryObserver;

    Config config;

    @Override
    public String getTitle(Context context) {
        config = DefaultConfig.getInstance(getActivity());
        return context.getString(R.string.my_position_title);
    }

    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMapReady = false;
        // Both of these view models come from the activity, so this page shares supplier filters
        // and country data with the parent fragment. The LocationViewModel below is scoped to this
        // fragment alone.
        config = DefaultConfig.getInstance(getActivity());
        countryInfoViewModel = ViewModelProviders.of(getActivity()).get(CountryInfoViewModel.class);
        suppliersViewModel = ViewModelProviders.of(getActivity()).get(SuppliersViewModel.class);

        // Initialize the ViewModel
        model = ViewModelProviders.of(this).get(LocationViewModel.class);

        Observer<Location> locationObserver = new Observer<Location>() {
            @Override
            public void onChanged(final Location location) {
                // googleMap is null until onMapReady, so fixes delivered before then draw nothing;
                // a null location is ignored as well.
                if (googleMap == null || location == null) {
                    return;
                }

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                setCurrentPositionMarker(latLng);
            }
        };
        // Observed with this fragment as owner, so updates stop once the fragment is destroyed.
        model.getLocationLiveData(getContext()).observe(this, locationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection ConstantConditions
        View view = inflater.inflate(R.layout.fragment_my_position_map, container, false);

        // MapView needs its own onCreate with the state it saved before getMapAsync is called.
        // That state sits in a nested bundle under MAP_VIEW_BUNDLE_KEY and is null on first
        // creation.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(mapViewBundle);
        mapView.setActivated(false);
        mapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a bundle already stored under the key if there is one, otherwise adds a new one,
        // and then lets MapView write its state into it.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // A null or empty code skips the country lookup, so no notes are requested on this resume.
        String countryCode = LocationHelper.getCurrentCountryIsoCode(getContext());

        if (countryCode != null && !countryCode.isEmpty()) {
            countryLiveData = countryInfoViewModel.getCountryByIso(countryCode);
            countryObserver = new Observer<Country>() {
                @Override
                public void onChanged(Country country) {
                    // Notes are loaded by the country's id; when the Country value is null,
                    // nothing is requested.
                    if (country != null)
                        countryInfoViewModel.loadNotes(DefaultConfig.getInstance(getActivity()), country.id);
                }
            };
            countryLiveData.observe(getActivity(), countryObserver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Detaching here pairs with the observe call in onResume, and nulling the field makes a
        // second pause do nothing.
        if (countryLiveData != null) {
            countryLiveData.removeObserver(countryObserver);
            countryLiveData = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to this fragment's view, so it is destroyed together with the view
        // rather than in onDestroy.
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        isMapReady = true;
        this.googleMap = googleMap;
        // Marker info windows are rendered by MapMarkerPopupAdapter.
        googleMap.setInfoWindowAdapter(new MapMarkerPopupAdapter(getLayoutInflater()));



        // The camera starts at the last stored location at zoom 12, not at a live fix. Before the
        // first fix none is stored; the camera then stays put and the observer marks the fix.
        Location location = new SharedPreferenceLocationProvider().getLastKnownLocation(getContext());
        LatLng latLng = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());

        // The first supplier load runs right away. Observing the two LiveData values below
        // delivers any value they already hold once the view lifecycle is started, so each of them
        // can trigger a further reload in addition to later changes.
        showSupplier();

        suppliersViewModel.getSupplierKindLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                showSupplier();
            }
        });

        suppliersViewModel.getSearchWordLiveData(getContext()).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showSupplier();
            }
        });

        if (latLng != null) this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12F));
        this.googleMap.setOnInfoWindowClickListener(this);



        // Notes are drawn whenever CountryInfoViewModel publishes them, which follows the
        // loadNotes call in onResume; an empty list draws nothing.
        countryInfoViewModel.getNotes().observe(this, new Observer<List<Note>>() {
            @Override
            public void onChanged(List<Note> notes) {

                if (notes.size() > 0)
                    showAllNotesOnMap(notes);
            }
        });

        // There are three cases. With fine and coarse both granted, the my-location layer and its
        // button are enabled. With fine missing, fine is requested and onRequestPermissionsResult
        // finishes the job. With fine granted but coarse missing, nothing happens.
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Marker zum aktuellen Standort setzen
     *
     * @param location Location
     */
    private void setCurrentPositionMarker(LatLng location) {
        // Only one position marker exists at a time: the previous one is removed before the new
        // one is added and stored.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.title(getResources().getString(R.string.current_location));
        markerOptions.snippet("");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        if (currentPositionMarker != null) {
            currentPositionMarker.remove();
        }
        currentPositionMarker = googleMap.addMarker(markerOptions);
    }

    /**
     * One MarkerOptions is reused, and every field is reset before each addMarker call. A note is
     * skipped only when both coordinates are exactly 0, so a note at latitude 0 and longitude 12.5
     * still gets a marker. The snippet is the note text converted by Html.fromHtml and flattened
     * to a plain string.
     */
    private void showAllNotesOnMap(List<Note> listNotes) {
        MarkerOptions markerOptions = new MarkerOptions();
        for (int i = 0; i < listNotes.size(); i++) {
            if (listNotes.get(i).latitude != 0 || listNotes.get(i).longitude != 0) {
                LatLng marker = new LatLng(listNotes.get(i).latitude, listNotes.get(i).longitude);
                markerOptions.position(marker);
                markerOptions.title(listNotes.get(i).headline);
                markerOptions.snippet(Html.fromHtml(listNotes.get(i).text).toString());
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                // The marker tag holds the href of the first link in the note's source.
                String link = listNotes.get(i).source;
                // A source that is null, the text "null", blank or lacking "http" gives an empty
                // tag. Otherwise the source is parsed as HTML and the href of its first a element
                // is taken. If there is no such element, the tag is an empty string, as with plain
                // text that merely contains "http".
                if (link == null || link.equals("null") || link.trim().isEmpty() ||
                        (!link.contains("http"))) {
                    link = "";
                } else {
                    Document doc = Jsoup.parse(link);
                    Element lAnchor = doc.select("a").first();
                    link = lAnchor != null ? lAnchor.attr("href") : "";
                }

                googleMap.addMarker(markerOptions).setTag(link);
            }
        }
    }

    /**
     * The tag type decides the action. A Supplier leads to its website, its phone or a picker, and
     * any other tag is treated as a link string from showAllNotesOnMap. Markers without a tag,
     * such as the current position marker, do nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        String link;

        Object object = marker.getTag();
        if (object != null) {
            if (object instanceof Supplier) {
                Supplier supplier = (Supplier) object;

                // A field counts as present when it is non-null, not the text "null" and
                // non-empty. When the website is present and the phone absent, the website is
                // opened after StringHelper.getFormattedWebsite formats it.
                if (supplier.website != null && !"null".equals(supplier.website) && supplier.website.length() > 0 && (supplier.phone == null || "null".equals(supplier.phone) || supplier.phone.length() == 0)) {
                    // Open this only the supplier has a website but no phone
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(StringHelper.getFormattedWebsite(supplier.website)));
                    startActivity(intent);
                } else if ((supplier.website != null && !"null".equals(supplier.website) && supplier.website.length() != 0) || (supplier.phone == null || "null".equals(supplier.phone) || supplier.phone.length() <= 0)) {
                    if (supplier.website != null && !"null".equals(supplier.website) && supplier.website.length() > 0 && supplier.phone != null && !"null".equals(supplier.phone) && supplier.phone.length() > 0) {
                        Intent intent = new Intent(getContext(), SupplierOptionPickerActivity.class);
                        intent.putExtra(SupplierOptionPickerActivity.KEY_IS_IT_STARTED_FOR_RESULT, 1);
                        intent.putExtra(SupplierOptionPickerActivity.KEY_WEBSITE, supplier.website);
                        intent.putExtra(SupplierOptionPickerActivity.KEY_PHONE, supplier.phone);
                        startActivityForResult(intent, 3);
                    }
                } else {
                    // open this only when the supplier has no website but a phone
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", supplier.phone, null));
                    phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                }
            } else {
                // An empty or "null" tag opens nothing; any other string is handed to ACTION_VIEW
                // as a URI.
                link = String.valueOf(marker.getTag());
                if (link.trim().equals("null") || link.trim().isEmpty()) {

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fine-location request is handled, and an empty result array, which Android
        // delivers when the request is interrupted, is ignored. Coarse is rechecked as well,
        // matching the two-permission test in onMapReady, before the location layer is enabled.
        if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE && (grantResults.length > 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }
        }
    }


    /**
     * Reads the stored login token under the key taken from config, or an empty string if none is
     * stored; config must already be set, which onCreate does.
     */
    String getToken() {
        return Preferences.get(config.getPrefLoginTokenKey(), "", getContext());
    }

    /**
     * clear() runs on the calling thread and removes every marker, including note markers and the
     * position marker, which come back only when their observers fire again. The request is then
     * built and sent on AsyncTask's executor with an empty header map and the login token. On
     * failure only the stack trace is printed and no supplier markers are added.
     */
    void showSupplier() {
        googleMap.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> header_params = new HashMap<>();
                String url = suppliersViewModel.getSupplierSearchUrl(getContext());
                SupplierListGetRequest req = new SupplierListGetRequest(getContext(), url, getToken(), header_params);
                Api api = new Api();
                api.get(req, new SupplierListResponse(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse response) {
                        SupplierListResponse supplierResponse = (SupplierListResponse) response;

                        // Supplier markers are drawn only when SupplierHelper says that search is
                        // possible, the same test the parent fragment uses for its message layout.
                        if (SupplierHelper.isSupplierSearchPossible(getContext())) {
                            showAllSuppliersOnMap(supplierResponse.supplierList);
                        }

                        Log.d("qrwegwearg", "dfafqr");
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                    }
                }));
            }
        });
    }

    private void setSupplierMarker(Supplier supplier) {
        // latitude and longitude are strings here, and Double.parseDouble throws
        // NumberFormatException on text that is not a number. The new marker replaces the one held
        // in currentPositionMarker, the same field that setCurrentPositionMarker uses.
        LatLng latLng = new LatLng(Double.parseDouble(supplier.latitude), Double.parseDouble(supplier.longitude));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(supplier.name_1);
        markerOptions.snippet("");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        if (currentPositionMarker != null) {
            currentPositionMarker.remove();
        }
        currentPositionMarker = googleMap.addMarker(markerOptions);
    }

    private void showAllSuppliersOnMap(List<Supplier> supplierList) {
        MarkerOptions markerOptions = new MarkerOptions();
        FragmentActivity activity = getActivity();
        // The response can arrive after the fragment has left its activity, and then nothing is
        // drawn. Otherwise the markers are added on the UI thread, where the map must be changed.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < supplierList.size(); i++) {
                    try {
                        // Each supplier sits in its own try, so a bad entry, such as an unparsable
                        // coordinate, skips only that supplier. A point with both coordinates at 0
                        // is skipped, while one nonzero value is enough to draw it.
                        if (Double.parseDouble(supplierList.get(i).latitude) != 0 || Double.parseDouble(supplierList.get(i).longitude) != 0) {
                            LatLng latLng = new LatLng(Double.parseDouble(supplierList.get(i).latitude), Double.parseDouble(supplierList.get(i).longitude));
                            markerOptions.position(latLng);
                            markerOptions.title(supplierList.get(i).name_1);
                            markerOptions.snippet((Html.fromHtml(supplierList.get(i).name_2)).toString());
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                            String link = supplierList.get(i).website;
                            // The Supplier object itself becomes the tag, which onInfoWindowClick
                            // uses to choose between website, phone and picker.
                            googleMap.addMarker(markerOptions).setTag(supplierList.get(i));
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });

    }

}
