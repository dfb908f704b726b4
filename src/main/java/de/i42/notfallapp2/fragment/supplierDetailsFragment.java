/*
 * Shows one supplier's name, address, phone number, website link and map position, all read as
 * strings from the fragment parameters with "-" as the fallback. Tapping the phone number opens
 * the dialer prefilled with it, and a real website value becomes an "open" link. The MapView is
 * created in onCreateView and loads asynchronously; onMapReady centres it on the parsed
 * coordinates with a red marker titled with the name. Lifecycle callbacks are forwarded to the
 * MapView, whose state is kept in a nested bundle under "MapViewBundleKey" across recreation.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class supplierDetailsFragment extends BaseFragment implements OnMapReadyCallback {

    public static final String EXTRAS_SUPPLIER_NAME = "EXTRAS_SUPPLIER_NAME";
    public static final String EXTRAS_SUPPLIER_ADDRESS = "EXTRAS_SUPPLIER_ADDRESS";
    public static final String EXTRAS_SUPPLIER_TELEPHONE = "EXTRAS_SUPPLIER_TELEPHONE";
    public static final String EXTRAS_SUPPLIER_WEBSITE = "EXTRAS_SUPPLIER_WEBSITE";
    public static final String EXTRAS_SUPPLIER_LAT = "EXTRAS_SUPPLIER_LAT";
    public static final String EXTRAS_SUPPLIER_LNG = "EXTRAS_SUPPLIER_LNG";

    /**
     * Fallback for every missing parameter; the website check treats it as no website.
     */
    private final String DEFAULT_VALUE_STRING = "-";

    TextView nameTextView;
    TextView addressTextView;
    TextView telephoneTextView;
    TextView websiteTextView;
    private MapView mapView;
    private GoogleMap googleMap;

    private String name;
    private String address;
    private String telephone;
    private String website;
    /**
     * Coordinates are kept as strings and only parsed to doubles once the map is ready.
     */
    private String lat;
    private String lng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supplier_details, container, false);

        nameTextView = view.findViewById(R.id.name_text_view);
        addressTextView = view.findViewById(R.id.address_text_view);
        telephoneTextView = view.findViewById(R.id.telephone_text_view);
        websiteTextView = view.findViewById(R.id.website_text_view);

        name = getParameters().getString(EXTRAS_SUPPLIER_NAME, DEFAULT_VALUE_STRING);
        address = getParameters().getString(EXTRAS_SUPPLIER_ADDRESS, DEFAULT_VALUE_STRING);
        telephone = getParameters().getString(EXTRAS_SUPPLIER_TELEPHONE, DEFAULT_VALUE_STRING);
        website = getParameters().getString(EXTRAS_SUPPLIER_WEBSITE, DEFAULT_VALUE_STRING);
        lat = getParameters().getString(EXTRAS_SUPPLIER_LAT, DEFAULT_VALUE_STRING);
        lng = getParameters().getString(EXTRAS_SUPPLIER_LNG, DEFAULT_VALUE_STRING);

        // Name, address and telephone are shown as read, including "-" when absent; the website
        // text is set below.
        nameTextView.setText(name);
        addressTextView.setText(address);
        telephoneTextView.setText(telephone);

        telephoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only prefills the dialer; the user still has to start the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telephone, null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Any non-blank value other than the "-" default gets the "open" label and an ACTION_VIEW
        // link. The "-" default is shown as a dash.
        if (website.trim().length() > 0 && !website.equals(DEFAULT_VALUE_STRING)) {
            websiteTextView.setText(getString(R.string.open));
            websiteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The website string is parsed unchanged into the URI handed to the system
                    // viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(website));
                    startActivity(intent);
                }
            });
        } else {
            websiteTextView.setText("-");
        }


        // Restores the MapView's own saved state from the nested key written in
        // onSaveInstanceState; on first creation it stays null.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        // Setup MapView
        mapView = (MapView) view.findViewById(R.id.map);
        // MapView.onCreate has to run before getMapAsync and before the lifecycle calls forwarded
        // below.
        mapView.onCreate(mapViewBundle);
        mapView.setActivated(false);
        // The map arrives later in onMapReady; googleMap stays null until then.
        mapView.getMapAsync(this);

        return view;
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    @Override
    public BaseFragment.ImageHeaderDecorator getHeader(Context context) {
        return new BaseFragment.ImageHeaderDecorator(R.drawable.ic_header_logo);
    }

    void showMarkerOnMap(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        // A red default pin at the supplier position, titled with the supplier name.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        markerOptions.position(latLng);
        markerOptions.title(name);
        googleMap.addMarker(markerOptions);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        double latDouble = Double.parseDouble(lat);
        double lngDouble = Double.parseDouble(lng);

        LatLng supplierLocation = new LatLng(latDouble, lngDouble);

        this.googleMap = googleMap;
        // Zoom level 12 around the supplier; for example, lat "52.5" and lng "13.4" centre the
        // camera at 52.5, 13.4.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(supplierLocation, 12));
        showMarkerOnMap(supplierLocation);
    }

    /**
     * Start, resume, pause, stop, save state, destroy and low-memory are forwarded to MapView in the same order as the
     * fragment receives them.
     */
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
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle already stored under the key, or creates and stores one first.
        // MapView then writes into that same Bundle object, so its state ends up in outState.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
