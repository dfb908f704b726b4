package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.List;

/**
 * This fragment shows the about app sections which are enabled in the app configuration.
 */
public class AboutAppFragment extends BaseFragment {

    public static final String INTERNAL_LINK_STRING = "PARTNER-LINK";

    List<String> aboutAppList;
    private AboutAppFragment.AboutAppInternalLinkListener listener;
    private AppConfiguration appConfiguration;

    /**
     * Factory that attaches the listener right after construction.
     */
    public static AboutAppFragment create(AboutAppInternalLinkListener listener) {
        AboutAppFragment fragment = new AboutAppFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.about_app_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Creates the about app fragment
     *
     * @param inflater           - The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          - If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState - If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return the inflated view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The configuration is rebuilt on every view creation, so the visible sections always
        // reflect the current configuration.
        DefaultConfig defaultConfig = new DefaultConfig(getContext());
        appConfiguration = new AppConfiguration(defaultConfig);
        final View view = inflater.inflate(R.layout.fragment_about_app, container, false);

        // Each of these ids must exist in fragment_about_app. Otherwise findViewById returns null
        // and the later setVisibility call throws.
        LinearLayout emergency = (LinearLayout) view.findViewById(R.id.about_layout_emergency);
        LinearLayout testEmergency = (LinearLayout) view.findViewById(R.id.about_layout_test_emergency);
        LinearLayout consulting = (LinearLayout) view.findViewById(R.id.about_layout_consulting);
        LinearLayout map = (LinearLayout) view.findViewById(R.id.about_layout_map);
        LinearLayout countryInfo = (LinearLayout) view.findViewById(R.id.about_layout_country_info);
        LinearLayout documents = (LinearLayout) view.findViewById(R.id.about_layout_documents);
        LinearLayout otherInsurances = (LinearLayout) view.findViewById(R.id.about_layout_other_insurance);
        LinearLayout settings = (LinearLayout) view.findViewById(R.id.about_layout_settings);
        LinearLayout functionalityUnavailable = (LinearLayout) view.findViewById(R.id.about_layout_functionality_unavailable);
        LinearLayout submitInvoice = (LinearLayout) view.findViewById(R.id.about_layout_submit_invoice);

        // These resource strings are the keys matched against the configured about list. If a key
        // is renamed without changing the configuration, its section is hidden.
        String emergencyString = getContext().getResources().getString(R.string.app_configuration_type_emergency);
        String testEmergencyString = getContext().getResources().getString(R.string.app_configuration_type_test_emergency);
        String consultingString = getContext().getResources().getString(R.string.app_configuration_type_consulting);
        String mapString = getContext().getResources().getString(R.string.app_configuration_type_map);
        String countryInfoString = getContext().getResources().getString(R.string.app_configuration_type_countryInfo);
        String documentsString = getContext().getResources().getString(R.string.app_configuration_type_documents);
        String otherInsurancesString = getContext().getResources().getString(R.string.app_configuration_type_other_insurances);
        String settingsString = getContext().getResources().getString(R.string.app_configuration_type_settings);
        String functionalityUnavailableString = getContext().getResources().getString(R.string.app_configuration_type_functionality_unavailable);
        String submitInvoiceString = getContext().getResources().getString(R.string.app_configuration_type_submit_invoice);

        // Every section starts visible in the layout and is hidden below unless its key appears in
        // this list.
        aboutAppList = appConfiguration.getAboutAppList(getContext());

        // Debug output of each configured key, the count, and one expected key, for comparing
        // configuration against resources.
        for (String item: aboutAppList) {
            Log.d("ABOUTAPPLIST", item);
        }
        Log.d("ABOUTAPPLIST", Integer.toString(aboutAppList.size()));
        Log.d("ABOUTAPPLIST", emergencyString);

        // Each section is checked on its own, so an empty list hides all ten sections.
        if (!containsAboutItem(emergencyString)){
            emergency.setVisibility(View.GONE);
        }
        if (!containsAboutItem(testEmergencyString)){
            testEmergency.setVisibility(View.GONE);
        }
        if (!containsAboutItem(consultingString)){
            consulting.setVisibility(View.GONE);
        }
        if (!containsAboutItem(mapString)){
            map.setVisibility(View.GONE);
        }
        if (!containsAboutItem(countryInfoString)){
            countryInfo.setVisibility(View.GONE);
        }
        if (!containsAboutItem(documentsString)){
            documents.setVisibility(View.GONE);
        }
        if (!containsAboutItem(otherInsurancesString)){
            otherInsurances.setVisibility(View.GONE);
        }
        if (!containsAboutItem(settingsString)){
            settings.setVisibility(View.GONE);
        }
        if (!containsAboutItem(functionalityUnavailableString)){
            functionalityUnavailable.setVisibility(View.GONE);
        }
        if (!containsAboutItem(submitInvoiceString)){
            submitInvoice.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Case-insensitive exact match. For example, "Map" matches "map", but "maps" does not. Entries
     * must be non-null because each one is lowercased. An empty list always returns false.
     */
    private boolean containsAboutItem(String about){
        for (String item: aboutAppList){
            if (item.toLowerCase().equals(about.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the listener for the about app internal link event.
     *
     * @param listener - The AboutAppInternalLinkListener object that will perform the action.
     */
    public void setListener(AboutAppInternalLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Interface of the about app fragment internal link event.
     */
    public interface AboutAppInternalLinkListener {

        /**
         * If clicked, this event will be triggered.
         */
        public void onDrWalterInternalLinkClick();
    }
}
