/*
 * Home screen with five fixed tiles and an emergency call button, all routed through this
 * fragment's own onClick to a HomeListener. The listener comes from create or, when none was
 * given, from the parent fragment or host found in onAttach. After each layout pass the tile row
 * is shrunk to a square that fits the remaining height, and its tiles are centred.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.TileView;
import de.i42.notfallapp2.home.HomeListener;

public class EmergencyHomeFragmentOld extends BaseFragment implements View.OnClickListener {
    TileView myPositionView;
    TileView countryInfoView;
    TileView consultantView;
    TileView documentsView;
    TileView settingsView;
    AppButton emergencyCallButton;
    HomeListener listener;
    ScrollView rootView;
    LinearLayout tileView;

    /**
     * The listener is held in a field. A system-recreated instance takes it from its host in
     * onAttach when the host implements HomeListener.
     */
    public static EmergencyHomeFragmentOld create(HomeListener listener) {
        EmergencyHomeFragmentOld result = new EmergencyHomeFragmentOld();
        result.listener = listener;
        return result;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener given to create wins; otherwise the parent fragment is tried before the host
        // context.
        if (listener == null) {
            if (getParentFragment() instanceof HomeListener)
                listener = (HomeListener) getParentFragment();
            else if (context instanceof HomeListener)
                listener = (HomeListener) context;
        }
    }

    @NonNull
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.home_title);
    }

    @NonNull
    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_emergency_home_old, container, false);
        // The row found here is the one handleOnGlobalLayout resizes and centres.
        tileView = (LinearLayout) rootView.findViewById(R.id.tile_view);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout(rootView.getWidth(), rootView.getHeight());
            }
        });

        myPositionView = rootView.findViewById(R.id.home_myposition);
        countryInfoView = rootView.findViewById(R.id.home_country_info);
        consultantView = rootView.findViewById(R.id.home_consultant);
        documentsView = rootView.findViewById(R.id.home_documents);
        settingsView = rootView.findViewById(R.id.home_settings);
        emergencyCallButton = rootView.findViewById(R.id.button);

        // All six views share this fragment as their click listener, so onClick has to tell them
        // apart by identity.
        myPositionView.setOnClickListener(this);
        countryInfoView.setOnClickListener(this);
        consultantView.setOnClickListener(this);
        documentsView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        emergencyCallButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is known are ignored, as are taps from a view matching none of
        // the fields.
        if(listener != null) {
            if(view.equals(myPositionView))
                listener.onMyPositionClick();
            else if(view.equals(countryInfoView))
                listener.onCountryInfoClick();
            else if(view.equals(consultantView))
                listener.onConsultantClick();
            else if(view.equals(documentsView))
                listener.onDocumentsClick();
            else if(view.equals(emergencyCallButton))
                listener.onEmergencyCallClick();
            else if(view.equals(settingsView))
                listener.onSettingsClick();
        }
    }

    /**
     * Uses the same height sum as EmergencyHomeFragment. A surplus larger than the row clamps the
     * size to zero instead of skipping: a 300 px row with a 500 px surplus becomes 0 by 0. With a
     * 600 px row and a 200 px surplus it becomes 400 by 400, and the next pass finds no overflow.
     */
    private void handleOnGlobalLayout(int rootViewWidth, int rootViewHeight) {
        Context context = getContext();
        // Returns early when the callback fires after the fragment has been detached.
        if (context == null) return;

        Resources resources = context.getResources();
        int availableHeight = rootView.getHeight();

        int sectionViewHeight = (int) resources.getDimension(R.dimen.section_view_height);
        int currentLocationFragmentHeight = (int) resources.getDimension(R.dimen.current_location_fragment_height);
        int currentLocationFragmentMarginBottom = (int) resources.getDimension(R.dimen.current_location_fragment_margin_bottom);
        int emergencyCallButtonHeight = (int) resources.getDimension(R.dimen.home_emergency_button_height);
        int emergencyCallButtonTopMargin = (int) resources.getDimension(R.dimen.home_emergency_button_margin_top);
        int emergencyCallButtonBottomMargin = (int) resources.getDimension(R.dimen.home_emergency_button_margin_bottom);

        int tileViewHeight = tileView.getHeight();

        int requiredHeight = sectionViewHeight + currentLocationFragmentHeight + currentLocationFragmentMarginBottom + emergencyCallButtonHeight + emergencyCallButtonTopMargin + tileViewHeight + emergencyCallButtonBottomMargin;

        if (requiredHeight > availableHeight) {
            int surplus = requiredHeight - availableHeight;
            int desiredHeight = Math.max(0, tileViewHeight - surplus);

            // The cast requires the row's parent to be a LinearLayout. Equal width and height keep
            // the row square, and CENTER gravity places its tiles in the middle of the shrunken
            // row.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tileView.getLayoutParams();
            layoutParams.width = desiredHeight;
            layoutParams.height = desiredHeight;
            tileView.setLayoutParams(layoutParams);
            tileView.setHorizontalGravity(Gravity.CENTER);
        }
    }

    /**
     * Converts the theme's actionBarSize attribute to pixels, or returns 0 when the theme does not
     * resolve it.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return 0;
    }
}
