/*
 * Lets the user pick a country from a searchable spinner and shows notes and info tabs for it,
 * keeping the choice in a view model shared with the activity. onCreate builds an empty adapter
 * and fetches the view model, and onCreateView wires the views and tabs. onResume observes the
 * country list and an error state; each list update refills the adapter and then either restores
 * the stored index or selects a country by location. A spinner selection, whose listener is set in
 * onStart, writes the index, ISO code and id back to the view model and retitles the activity
 * header. onPause removes both observers so that onResume can add them again without stacking.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.IconButton;
import de.i42.notfallapp2.countryinfo.adapter.TabAdapter;
import de.i42.notfallapp2.countryinfo.fragment.InfoTabFragment;
import de.i42.notfallapp2.countryinfo.fragment.NoteTabFragment;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;
import de.i42.notfallapp2.countryinfo.viewmodel.ViewModelState;
import de.i42.notfallapp2.location.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryInfoFragment extends BaseFragment {

    /**
     * Scoped to the hosting activity, so its stored current index outlives this fragment's view
     * and drives the selection restored in handleLiveDataUpdate.
     */
    CountryInfoViewModel viewModel;

    SearchableSpinner countrySpinner;
    ArrayAdapter<String> countryAdapter;

    TabLayout tabLayout;
    ViewPager viewPager;
    TabAdapter tabAdapter;

    IconButton currentCountryButton;

    /**
     * Latched by the state observer; once true it stays true for this instance, and every later
     * list update is ignored.
     */
    boolean hasError = false;

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.country_info_title);
    }

    @Override
    public HeaderDecorator getHeader(Context ctx) {
        return new TextHeaderDecorator(getTitle(ctx));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created empty before any view exists, so onCreateView can attach it right away;
        // handleLiveDataUpdate fills it with country names in list order.
        this.countryAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.country_spinner_item,
                new ArrayList<String>()
        );
        this.countryAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );

        // initialize view model
        final FragmentActivity parent = getActivity();
        // Passing the activity rather than this fragment makes every fragment of the same activity
        // receive the same instance.
        this.viewModel = ViewModelProviders.of(parent).get(CountryInfoViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_country_info, container, false);

        countrySpinner = result.findViewById(R.id.country_spinner);
        countrySpinner.setPositiveButton(getResources().getString(R.string.country_info_spinner_close_botton_text));
        currentCountryButton = result.findViewById(R.id.current_country_button);
        tabLayout = result.findViewById(R.id.tab_layout);
        viewPager = result.findViewById(R.id.view_pager);

        countrySpinner.setTitle(getString(R.string.country_info_choose_country));
        countrySpinner.setAdapter(this.countryAdapter);

        tabAdapter = new TabAdapter(getChildFragmentManager());
        tabAdapter.addFragment(new NoteTabFragment(), getString(R.string.country_info_notes));
        tabAdapter.addFragment(new InfoTabFragment(), getString(R.string.country_info_title));
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per adapter page, so the loop swaps each for the
        // custom layout and copies the page title into it. Only the first tab, the notes page,
        // hides its counter badge.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.country_info_tab_layout);
            View v = tab.getCustomView();
            AppTextView title = v.findViewById(R.id.title);
            ConstraintLayout counter = v.findViewById(R.id.counter);
            title.setText(tabAdapter.getPageTitle(i));
            if (0 == i){
                counter.setVisibility(View.INVISIBLE);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        currentCountryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DrWalter", "current country clicked!");
                String code = LocationHelper.getCurrentCountryIsoCode(CountryInfoFragment.this.getContext());
                // The code is upper-cased before the view model lookup, matching
                // handleLiveDataUpdate. showAlert is true so a manual tap that fails gives the
                // user feedback.
                selectCountry(code == null ? null : code.toUpperCase(), true);
            }
        });

        return result;
    }

    /**
     * Will select a country in the UI
     *
     * @param isoCode the new selection based on an iso country code.
     */
    private void selectCountry(final String isoCode, final boolean showAlert) {
        // A null or empty code ends here. An alert is shown only when the user asked for it;
        // automatic selection stays silent.
        if (isoCode == null || isoCode.isEmpty()) {
            if(showAlert){
                alertCouldntDetermineCurrentCountry();
            }
            return;
        }
        Log.d("DrWalter", "Trying to select country with country code=" + isoCode);
        // The lookup arrives asynchronously through LiveData, so the selection happens in the
        // observer and not on return.
        final LiveData<Country> liveDataCountry = viewModel.getCountryByIso(isoCode);
        liveDataCountry.observe(getViewLifecycleOwner(), new Observer<Country>() {
            @Override
            public void onChanged(Country country) {
                // Removing itself on the first value makes this a one-shot lookup, so later
                // emissions of the same LiveData cannot move the spinner again.
                liveDataCountry.removeObserver(this);
                // The index is the country's position in the adapter list; -1 means the country is
                // not in the loaded list.
                int index = viewModel.getIndexForCountry(country);
                if (index != -1) {
                    // Changing the selection fires onItemSelected, which stores the index and ISO
                    // code and notifies the view model.
                    countrySpinner.setSelection(index, true);
                } else {
                    if(showAlert){
                        alertCouldntDetermineCurrentCountry();
                    }
                }
            }
        });
    }

    private void alertCouldntDetermineCurrentCountry(){
        String title = "";
        String message = getString(R.string.country_info_alert_current_country);
        // The dialog has an empty title; only the message text is shown.
        DialogHelper.alert(title, message, getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each selection maps the spinner position back to a Country. A null result is ignored, so
        // the view model and header keep their previous values.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // get the country at the selected index
                final Country country = viewModel.getCountryAtIndex(i);
                if (country == null) {
                    return;
                }
                final int countryId = country.id;
                final String countryName = country.name;
                Log.d("DrWalter", "selected in spinner -> country id=" + countryId);
                // The index, ISO code and id notification are all updated together, so a later
                // list update can restore this same position.
                viewModel.setCurrentCountryIndex(i);
                viewModel.setCurrentCountry(country.iso);
                viewModel.currentCountryChanged(countryId);

                // update activity header
                final FragmentActivity parent = getActivity();
                // The header title is set only when the host is an AppActivity, upper-cased, e.g.
                // a country named "Spain" shows as "SPAIN".
                if (parent != null && parent instanceof AppActivity) {
                    AppActivity appActivity = (AppActivity) parent;
                    appActivity.setHeaderTitle(countryName.toUpperCase());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, each resume would register a further observer on the same view lifecycle
        // owner, and every list change would be handled more than once.
        viewModel.getCountries().removeObservers(getViewLifecycleOwner());
        viewModel.getState().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onResume() {
        super.onResume();

        viewModel.getCountries().observe(getViewLifecycleOwner(), new Observer<List<Country>>() {
            @Override
            public void onChanged(List<Country> countries) {
                handleLiveDataUpdate(countries);
            }
        });

        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<ViewModelState>() {
            @Override
            public void onChanged(ViewModelState state) {
                // The flag is only ever set to true here, never back to false.
                if (state.hasException()) {
                    hasError = true;
                }
            }
        });
    }

    private void handleLiveDataUpdate(@NonNull List<Country> items) {
        // After an error the adapter keeps whatever it last showed.
        if (hasError) {
            return;
        }

        // gather item strings
        List<String> countryStrings = new ArrayList<String>();
        for (Country item : items) {
            final String countryName = item.name;
            countryStrings.add(countryName);
        }

        // update adapter
        countryAdapter.clear();
        countryAdapter.addAll(countryStrings);
        countryAdapter.notifyDataSetChanged();

        // select country in the UI:
        // try fetching the countrys index
        // if not available use current location
        final int previousCountryIndex = viewModel.getCurrentCountryIndex();
        // A stored index counts only if it still fits the new list; e.g. index 5 with three
        // countries loaded falls through to location detection.
        if (previousCountryIndex != -1 && previousCountryIndex < countryStrings.size()) {
            countrySpinner.setSelection(previousCountryIndex);
        } else {
            // test, which country we detect using the current location and try to set our adapter to that country
            String currentCountry = LocationHelper.getCurrentCountryIsoCode(getContext());
            // use some fallback. Germany will be default.
            // this prevents errors, even if the country could not be retrieved
            if (currentCountry == null || currentCountry.isEmpty()) {
                // Without a detected location the code falls back to "de", which becomes "DE"
                // below, so a selection is always attempted.
                currentCountry = "de";
            }
            currentCountry = currentCountry.toUpperCase(); // need to make it uppercase
            // showAlert is false because this selection is automatic; if the country is not found,
            // the spinner simply keeps its current item.
            selectCountry(currentCountry, false);
        }
    }

}
