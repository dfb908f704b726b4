/*
 * Builds the home screen: up to four configurable tiles and an emergency call button inside a
 * scroll view, each passing taps to a HomeListener given through create. onCreateView loads the
 * type keys and tile titles from string resources. It then reads the home and module lists from
 * AppConfiguration and either asks the hosting AppActivity for its under-construction screen or
 * hands the home list to setupTiles. setupTiles gives each tile a type, and setTileName and
 * setImageResource pick its text and icon by matching that type against the loaded keys, ignoring
 * case. A global-layout callback shrinks the tile block whenever the fixed sections plus the tiles
 * are taller than the visible height.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.TileView;
import de.i42.notfallapp2.home.HomeListener;

import java.util.ArrayList;
import java.util.List;

public class EmergencyHomeFragment extends BaseFragment implements View.OnClickListener {
    TileView tileView1;
    TileView tileView2;
    TileView tileView3;
    TileView tileView4;
    ConstraintLayout tileViewLayout;
    AppButton emergencyCallButton;
    HomeListener listener;
    ScrollView rootView;
    /**
     * Holds tileView1 to tileView4 in that order, so item i of homeItemList is shown on the tile
     * at index i.
     */
    List<TileView> tileViewList;
    /**
     * Type keys read from string resources; every comparison lower-cases them, so a configured
     * type matches whatever its case.
     */
    String countryInfoType;
    String consultingType;
    String settingsType;
    String mapType;
    String documentsType;
    String submitInvoiceType;
    String invoiceArchiveType;
    String healthType;
    String emergencyType;
    String trackingType;
    String trackingSettingsType;
    /**
     * Display titles, chosen by setTileName from the type key a tile matches.
     */
    String countryInfoTitle;
    String consultingTitle;
    String healthTitle;
    String emergencyTitle;
    AppConfiguration appConfiguration;
    List<String> homeItemList;
    String settingsTitle;
    String mapTitle;
    String documentsTitle;
    String submitInvoiceTitle;
    String invoiceArchiveTitle;
    String trackingTitle;
    String trackingSettingsTitle;

    /**
     * The listener is set only on the instance built here; an instance built another way has a
     * null listener, and the null checks then drop every tap.
     */
    public static EmergencyHomeFragment create(HomeListener listener) {
        EmergencyHomeFragment result = new EmergencyHomeFragment();
        result.listener = listener;
        return result;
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
        // Passing false keeps the inflater from adding the view to container; the returned view is
        // attached by the fragment machinery.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_emergency_home, container, false);
        // This block is the one resized by handleOnGlobalLayout.
        tileViewLayout = (ConstraintLayout) rootView.findViewById(R.id.tile_view);

        // Every type key must be loaded before setupTiles runs, because naming, icon choice and
        // click dispatch all compare against these fields.
        countryInfoType = getContext().getResources().getString(R.string.app_configuration_type_countryInfo);
        consultingType = getContext().getResources().getString(R.string.app_configuration_type_consulting);
        settingsType = getContext().getResources().getString(R.string.app_configuration_type_settings);
        mapType = getContext().getResources().getString(R.string.app_configuration_type_map);
        documentsType = getContext().getResources().getString(R.string.app_configuration_type_documents);
        submitInvoiceType = getContext().getResources().getString(R.string.app_configuration_type_submit_invoice);
        invoiceArchiveType = getContext().getResources().getString(R.string.app_configuration_type_invoice_archive);
        healthType = getContext().getResources().getString(R.string.app_configuration_type_health);
        emergencyType = getContext().getResources().getString(R.string.app_configuration_type_emergency);
        trackingType = getContext().getResources().getString(R.string.app_configuration_type_tracking);
        trackingSettingsType = getContext().getResources().getString(R.string.app_configuration_type_tracking_settings);
        countryInfoTitle = getContext().getResources().getString(R.string.home_tile_country_info);
        consultingTitle = getContext().getResources().getString(R.string.home_tile_consulting);
        healthTitle = getContext().getResources().getString(R.string.home_tile_health);
        emergencyTitle = getContext().getResources().getString(R.string.home_tile_emergency);

        // appConfiguration has to exist before getHomeList and getModuleList are called further
        // down.
        DefaultConfig config = new DefaultConfig(getContext());
        appConfiguration = new AppConfiguration(config);

        settingsTitle = getContext().getResources().getString(R.string.home_tile_settings);
        mapTitle = getContext().getResources().getString(R.string.home_tile_my_position);
        documentsTitle = getContext().getResources().getString(R.string.home_tile_documents);
        submitInvoiceTitle = getContext().getResources().getString(R.string.home_tile_submit_invoice);
        invoiceArchiveTitle = getContext().getResources().getString(R.string.home_tile_invoice_archive);
        trackingTitle = getContext().getResources().getString(R.string.home_tile_tracking);
        trackingSettingsTitle = getContext().getResources().getString(R.string.home_tile_tracking_settings);

        // Fires on every layout pass of the scroll view, including the pass caused by the resize
        // this callback makes itself; it stays registered while the view tree lives.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout(rootView.getWidth(), rootView.getHeight());
            }
        });

        tileView1 = rootView.findViewById(R.id.home_tile_1);
        tileView2 = rootView.findViewById(R.id.home_tile_2);
        tileView3 = rootView.findViewById(R.id.home_tile_3);
        tileView4 = rootView.findViewById(R.id.home_tile_4);
        emergencyCallButton = rootView.findViewById(R.id.button);

        // Adding order decides placement: the first home item goes to home_tile_1, the second to
        // home_tile_2, and so on.
        tileViewList = new ArrayList<>();
        tileViewList.add(tileView1);
        tileViewList.add(tileView2);
        tileViewList.add(tileView3);
        tileViewList.add(tileView4);
        emergencyCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a missing listener, as the tile clicks do.
                if (listener != null) {
                    listener.onEmergencyCallClick();
                }
            }
        });

        //Check home screen tiles exist or not
        homeItemList = appConfiguration.getHomeList(getContext());
        List<String> moduleList = appConfiguration.getModuleList(getContext());
        // If either list is empty the host switches to its under-construction screen, and the cast
        // requires that host to be an AppActivity; the tiles then get no type and no click
        // handling.
        if (homeItemList.size() == 0 || moduleList.size() == 0) {
          ((AppActivity) getActivity()).setUnderConstructionFragment();
        } else {
          setupTiles();
        }

        // The view is returned in both branches, so the layout callback stays attached even when
        // the tiles are not set up.
        return rootView;
    }

    /**
     * Compares the tile's type, lower-cased, with each lower-cased key in turn, and the first
     * match sets the icon. A type matching no key leaves the image as it was. Invoice archive
     * reuses the documents icon and tracking settings reuses the tracking icon.
     */
    void setImageResource(TileView tileView) {
        if (tileView.getTileType().toLowerCase().equals(countryInfoType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_country_info);
        } else if (tileView.getTileType().toLowerCase().equals(consultingType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_chat);
        } else if (tileView.getTileType().toLowerCase().equals(settingsType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_settings);
        } else if (tileView.getTileType().toLowerCase().equals(mapType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_gps);
        } else if (tileView.getTileType().toLowerCase().equals(documentsType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_documents);
        } else if (tileView.getTileType().toLowerCase().equals(submitInvoiceType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_cloudbill);
        } else if (tileView.getTileType().toLowerCase().equals(invoiceArchiveType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_documents);
        } else if (tileView.getTileType().toLowerCase().equals(healthType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_health);
        } else if (tileView.getTileType().toLowerCase().equals(emergencyType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_emergency);
        } else if (tileView.getTileType().toLowerCase().equals(trackingType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_tracking);
        } else if (tileView.getTileType().toLowerCase().equals(trackingSettingsType.toLowerCase())) {
            tileView.setImageView(R.drawable.ic_tile_tracking);
        }
    }

    /**
     * Works the same way as setImageResource but sets the title; an unknown type leaves the text
     * the layout gave it.
     */
    void setTileName(TileView tileView) {
        tileView.getTileType().toLowerCase();
        if (tileView.getTileType().toLowerCase().equals(countryInfoType.toLowerCase())) {
            tileView.setText(countryInfoTitle);
        } else if (tileView.getTileType().toLowerCase().equals(consultingType.toLowerCase())) {
            tileView.setText(consultingTitle);
        } else if (tileView.getTileType().toLowerCase().equals(settingsType.toLowerCase())) {
            tileView.setText(settingsTitle);
        } else if (tileView.getTileType().toLowerCase().equals(mapType.toLowerCase())) {
            tileView.setText(mapTitle);
        } else if(tileView.getTileType().toLowerCase().equals(documentsType.toLowerCase())) {
            tileView.setText(documentsTitle);
        } else if(tileView.getTileType().toLowerCase().equals(submitInvoiceType.toLowerCase())) {
            tileView.setText(submitInvoiceTitle);
        } else if(tileView.getTileType().toLowerCase().equals(invoiceArchiveType.toLowerCase())) {
            tileView.setText(invoiceArchiveTitle);
        } else if(tileView.getTileType().toLowerCase().equals(healthType.toLowerCase())) {
            tileView.setText(healthTitle);
        } else if(tileView.getTileType().toLowerCase().equals(emergencyType.toLowerCase())) {
            tileView.setText(emergencyTitle);
        } else if (tileView.getTileType().toLowerCase().equals(trackingType.toLowerCase())) {
          tileView.setText(trackingTitle);
        } else if (tileView.getTileType().toLowerCase().equals(trackingSettingsType.toLowerCase())) {
            tileView.setText(trackingSettingsTitle);
        }
    }

    /**
     * Needed for View.OnClickListener, but this class never registers itself as a listener; all
     * taps go through the anonymous listeners set in onCreateView and setupTiles.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Fills tiles from homeItemList in order, using at most the first four items. With six items,
     * count still rises to 6 but the guard skips items five and six, so the trailing loop does
     * nothing. With two items, count ends at 2 and tiles 3 and 4 are emptied.
     */
    void setupTiles() {
        int count = 0;
        for (int i=0; i < homeItemList.size(); i++) {
          count++;
          if (count <= 4) {
            // Lower-cased once and captured by the listener below, so the click dispatch compares
            // lower case with lower case; the tile also stores this form.
            final String tileType = homeItemList.get(i).toLowerCase();
            tileViewList.get(i).setTileType(tileType);
            setTileName(tileViewList.get(i));
            setImageResource(tileViewList.get(i));
            // Each tile gets its own listener bound to its captured type; a type that matches no
            // key makes the tap do nothing.
            tileViewList.get(i).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Null when the fragment was not built through create.
                if (listener == null) {
                  return;
                }
                if (tileType.equals(countryInfoType.toLowerCase())) {
                  listener.onCountryInfoClick();
                } else if (tileType.equals(consultingType.toLowerCase())) {
                  listener.onConsultantClick();
                } else if (tileType.equals(settingsType.toLowerCase())) {
                  listener.onSettingsClick();
                } else if (tileType.equals(mapType.toLowerCase())) {
                  listener.onMyPositionClick();
                } else if (tileType.equals(documentsType.toLowerCase())) {
                  listener.onDocumentsClick();
                } else if (tileType.equals(submitInvoiceType.toLowerCase())) {
                  listener.onSubmitInvoiceClick();
                } else if (tileType.equals(invoiceArchiveType.toLowerCase())) {
                  listener.onInvoiceArchiveClick();
                } else if (tileType.equals(healthType.toLowerCase())) {
                  listener.onHealthClick();
                } else if (tileType.equals(emergencyType.toLowerCase())) {
                  listener.onEmergencyClick();
                } else if (tileType.equals(trackingType.toLowerCase())) {
                  listener.onTrackingClick();
                } else if (tileType.equals(trackingSettingsType.toLowerCase())) {
                  listener.onTrackingSettingsClick();
                }
              }
            });
          }
        }
        // Starts right after the last filled tile; removeAllViews clears each unused tile's
        // children, but the tile itself stays in the layout.
        for (int i = count; i < 4; i++) {
            tileViewList.get(i).removeAllViews();
        }
    }

    /**
     * Shrinks the tile block so the page fits the scroll view's height. requiredHeight adds the
     * dimension-resource sizes in pixels to the block's current height. Example: required 1200 and
     * available 1000 give a surplus of 200, so a 600 px block becomes 400 by 400. That change
     * starts another layout pass, where required equals available and nothing more happens.
     */
    private void handleOnGlobalLayout(int rootViewWidth, int rootViewHeight) {
        Context context = getContext();
        // The view-tree callback can still fire after the fragment is detached, when getContext
        // returns null.
        if (context == null) return;

        Resources resources = context.getResources();
        int availableHeight = rootView.getHeight();

        int sectionViewHeight = (int) resources.getDimension(R.dimen.section_view_height);
        int currentLocationFragmentHeight = (int) resources.getDimension(R.dimen.current_location_fragment_height);
        int currentLocationFragmentMarginBottom = (int) resources.getDimension(R.dimen.current_location_fragment_margin_bottom);
        int emergencyCallButtonHeight = (int) resources.getDimension(R.dimen.home_emergency_button_height);
        int emergencyCallButtonTopMargin = (int) resources.getDimension(R.dimen.home_emergency_button_margin_top);
        int emergencyCallButtonBottomMargin = (int) resources.getDimension(R.dimen.home_emergency_button_margin_bottom);

        // Height from the latest layout pass; it is zero before the first pass has measured the
        // block.
        int tileViewLayoutHeight = tileViewLayout.getHeight();

        int requiredHeight = sectionViewHeight + currentLocationFragmentHeight + currentLocationFragmentMarginBottom + emergencyCallButtonHeight + emergencyCallButtonTopMargin + tileViewLayoutHeight + emergencyCallButtonBottomMargin;

        if (requiredHeight > availableHeight) {
            int surplus = requiredHeight - availableHeight;
            int desiredHeight = tileViewLayoutHeight - surplus;
            // When the other sections alone fill the screen, the block keeps its size instead of
            // getting a zero or negative one.
            if (desiredHeight <= 0) {
                return;
            }

            // The cast requires the block's parent to be a LinearLayout. Setting the width to the
            // same value keeps the block square.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tileViewLayout.getLayoutParams();
            layoutParams.width = desiredHeight;
            layoutParams.height = desiredHeight;
            tileViewLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels with the current
     * display metrics; returns 0 when the theme does not define it.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return 0;
    }
}
