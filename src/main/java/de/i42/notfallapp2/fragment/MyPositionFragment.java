/*
 * Shows the "my position" screen as a ViewPager whose TabAdapter holds a single
 * MyPositionMapFragment page, built on this fragment's child fragment manager. The supplier
 * feature flag decides the layout: when it is enabled the tab strip is shown and the pager gets a
 * top margin of 150, otherwise the strip is hidden and the margin is 100. The activity-scoped
 * SuppliersViewModel fetched in onCreate is the same instance the map page uses, so resetting its
 * filters here affects that page's supplier search. onStart and onStop switch supplier views in
 * the hosting AppActivity on and off.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.ScreenHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.viewmodel.LocationViewModel;
import de.i42.notfallapp2.countryinfo.adapter.TabAdapter;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;
import de.i42.notfallapp2.supplier.SupplierHelper;
import de.i42.notfallapp2.supplier.SuppliersViewModel;

public class MyPositionFragment extends BaseFragment {

    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    int ACCESS_FINE_LOCATION_REQUEST_CODE = 1001;
    /**
     * ViewModel for retrieving and observing location changes.
     */
    private LocationViewModel model;

    SuppliersViewModel suppliersViewModel;
    CountryInfoViewModel countryInfoViewModel;

    Config config;
    TabAdapter tabAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppButton infoButton;

    /**
     * Besides returning the title, this loads config from DefaultConfig as a side effect;
     * getHeader reaches it through getTitle.
     */
    @Override
    public String getTitle(Context context) {
        config = DefaultConfig.getInstance(getActivity());
        return context.getString(R.string.my_position_title);
    }

    @Override
    public BaseFragment.HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }


    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so any other
     * value of the suppliers_search_save_filter resource resets the shared supplier filters each
     * time this fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppliersViewModel = ViewModelProviders.of(getActivity()).get(SuppliersViewModel.class);

        if(!Boolean.parseBoolean(getString(R.string.suppliers_search_save_filter)))
            suppliersViewModel.resetFilters(getContext());

    }

    /**
     * Replaces only the top margin, with the value that ScreenHelper.getPxFromDp returns for
     * topMargin, and keeps left, right and bottom as they were. Views whose layout params are not
     * MarginLayoutParams are left untouched. requestLayout is needed so the changed params take
     * effect on the next layout pass.
     */
    public static void setMarginsIfNoListView(View mainView, float topMargin) {
        if (mainView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

            int bottomMargin = ((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).bottomMargin;
            int leftMargin = ((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).leftMargin;
            int rightMargin = ((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).rightMargin;
            int topMarginInPx = ScreenHelper.getPxFromDp(mainView.getContext(), topMargin);
            ((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).setMargins(leftMargin, topMarginInPx, rightMargin, bottomMargin);
            mainView.requestLayout();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection ConstantConditions
        View view = inflater.inflate(R.layout.fragment_my_position, container, false);

            // Initialize the ViewModel
            model = new ViewModelProvider(this).get(LocationViewModel.class);
            // The views are kept in fields so that the branches below can wire the pager and the
            // tab strip.
            viewPager = (ViewPager) view.findViewById(R.id.view_pager);
            tabLayout = view.findViewById(R.id.tab_layout);

            infoButton = view.findViewById(R.id.info_button);
            // The info button is hidden on every creation of this view.
            infoButton.setVisibility(View.GONE);

            // Replaces any click handler the gps_icon view had with one that does nothing, so taps
            // on it have no effect.
            overrideGpsIconOnclickToDoNothing(view);

        // The adapter uses this fragment's child manager, so nested pages follow this view's lifecycle.
        tabAdapter = new TabAdapter(getChildFragmentManager());
        // Both branches add the same single map page; they differ only in whether the tab strip is
        // visible and in the top margin given to the pager, 150 versus 100.
        if (de.i42.notfallapp2.customization.Config.isSupplierFeatureEnabled(getContext())) {
            tabAdapter.addFragment(new de.i42.notfallapp2.fragment.MyPositionMapFragment(), getString(R.string.suppliers_tab_1_title_map));
            viewPager.setAdapter(tabAdapter);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            setMarginsIfNoListView(viewPager, 150);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } else {
                tabLayout.setupWithViewPager(viewPager);
                tabAdapter.addFragment(new de.i42.notfallapp2.fragment.MyPositionMapFragment(), getString(R.string.suppliers_tab_1_title_map));
                viewPager.setAdapter(tabAdapter);
            setMarginsIfNoListView(viewPager, 100);
            tabLayout.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * gps_icon must be present in the inflated layout, because findViewById would otherwise return
     * null and setOnClickListener would throw.
     */
    private static void overrideGpsIconOnclickToDoNothing(View view) {
        ImageView gpsIcon = view.findViewById(R.id.gps_icon);
        gpsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The host must be an AppActivity, since the casts here and in onStop throw ClassCastException
     * otherwise. The search message layout is shown exactly when SupplierHelper reports that
     * supplier search is not possible.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity) getActivity()).setSuppliersImageViewVisibility(View.VISIBLE);

        // Show Message Layout behind search bar if no supplier search is possible.
        if (SupplierHelper.isSupplierSearchPossible(getContext())) {
            ((AppActivity) getActivity()).setSupplierSearchMessageLayoutVisibility(View.GONE);
        } else {
            ((AppActivity) getActivity()).setSupplierSearchMessageLayoutVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both views are hidden again whenever this screen stops.
        ((AppActivity) getActivity()).setSuppliersImageViewVisibility(View.GONE);
        ((AppActivity) getActivity()).setSupplierSearchMessageLayoutVisibility(View.GONE);
    }

}
