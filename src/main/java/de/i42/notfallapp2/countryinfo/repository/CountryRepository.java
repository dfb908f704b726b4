/*
 * Serves the country list from the local database and refreshes it from the API, with lookups by
 * id or ISO code and a fallback lookup in a bundled JSON resource. getAll runs off the calling
 * thread. It returns the cached list sorted by SortHelper and fetches only when forced or when the
 * table is empty. load registers the repository itself as the OnLoadListener. Success is then
 * relayed to the caller's CountriesLoadListener, while failure is published as an error
 * ViewModelState through the LiveData from getState.
 */
package de.i42.notfallapp2.countryinfo.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.countryinfo.api.CountryInfoListRequest;
import de.i42.notfallapp2.countryinfo.api.CountryInfoListResponse;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.dao.CountryDao;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;
import de.i42.notfallapp2.countryinfo.util.SortHelper;
import de.i42.notfallapp2.countryinfo.viewmodel.ViewModelState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

public class CountryRepository implements OnLoadListener {
    private final CountryDao countryDao;
    /**
     * Kept for the later config lookups and raw-resource reads.
     */
    private Context context;
    /**
     * Created lazily by getState; setStateValue goes through getState so it never sees null.
     */
    private MutableLiveData<ViewModelState> state;

    /**
     * interface to inform a caller that the loading of the countries was finished successfully.
     */
    public interface CountriesLoadListener {
        /**
         * isReImport is true only for a forced reload. It is false both for cached data and for a
         * fetch triggered by an empty table.
         */
        void countriesLoaded(List<Country> countries, boolean isReImport);

    }

    public CountryRepository(Context context) {
        this.context = context;
        CountryInfoDatabase countryInfoDatabase = CountryInfoDatabase.getInstance(context);
        this.countryDao = countryInfoDatabase.countryDao();
    }


    /**
     * Three cases. With forceReload, a fetch starts with isReImport true. Without it, 0 cached
     * rows start a fetch with false. With, say, 12 cached rows the listener is called directly
     * with the sorted 12 and false. When a fetch starts, the device language is stored via
     * setCountryNamesIso. Because load posts its own background task, this happens without waiting
     * for the network result.
     */
    public void getAll(final CountriesLoadListener listener, final boolean forceReload){
        AsyncTask.execute(new Runnable() {
            public void run() {
                Config config = DefaultConfig.getInstance(context);
                if (forceReload){
                    load(CountryRepository.this, listener, DefaultConfig.getInstance(context), true);
                    config.setCountryNamesIso(Locale.getDefault().getLanguage());
                }else {
                    // SortHelper sorts the DAO's list in place and returns that same list.
                    List<Country> countries = SortHelper.sortByGermanAlphabets(countryDao.findAll());
                    if (countries.size() == 0) {
                        CountryRepository.this.load(CountryRepository.this, listener, DefaultConfig.getInstance(context), false);
                        config.setCountryNamesIso(Locale.getDefault().getLanguage());
                    } else {
                        listener.countriesLoaded(countries, false);
                    }
                }
            }
        });

    }

    /**
     * Relays the sorted list and the reload flag to whichever listener getAll was given.
     */
    @Override
    public  void onCountryLoadFinish(List<Country> countries, CountriesLoadListener listener, boolean reImport) {
        listener.countriesLoaded(countries, reImport);
    }

    /**
     * The caller's CountriesLoadListener is not called here; only the exception message reaches
     * observers, as a state with hasException true.
     */
    @Override
    public void onCountryLoadFail(Exception e, CountriesLoadListener listener) {
        setStateValue(true, e.getMessage());
    }

    /**
     * Plain synchronous DAO lookup, run on the calling thread.
     */
    public Country getById(int id) {
        return countryDao.findById(id);
    }


    public LiveData<Country> getCountryByIsoFromDao(String iso) {
        return countryDao.findByIso((iso));
    }

    /**
     * Scans the bundled list in order and returns the name of the first entry whose iso equals the
     * argument exactly, case included. It returns "" when none matches or the resource could not
     * be read.
     */
    public String getCountryByIsoFromRawResource(String iso){
        List<Country> allCountries = loadCountriesRawResource(context);
        for(int i = 0; i < allCountries.size(); i++){
            if(allCountries.get(i).iso.equals(iso)){
                return allCountries.get(i).name;
            }
        }
       return "";
    }

    /**
     * Reads the whole countries raw resource into a string and lets Gson build an ArrayList of
     * Country through a TypeToken. An IOException is printed and turned into an empty list. The
     * finally block closes the stream on both paths.
     */
    private static List<Country> loadCountriesRawResource(Context context) {
        Gson gson = new Gson();
        InputStream inputCountryList = context.getResources().openRawResource(R.raw.countries);
        try {
            String countryData = IOUtils.toString(inputCountryList);

            return gson.fromJson(countryData, new TypeToken<ArrayList<Country>>() {
            }.getType());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputCountryList);
        }

        return new ArrayList<>();
    }

    /**
     * countriesListener and isReImport are not used here; they are only passed through to the
     * OnLoadListener callbacks so the result reaches the right caller.
     */
    public void load(final OnLoadListener listener, final CountriesLoadListener countriesListener, final Config config, final boolean isReImport){
        AsyncTask.execute(new Runnable() {
            public void run() {
                // Send API call
                String url = config.getUrlCountryInfoList();
                CountryInfoListRequest apiRequest = new CountryInfoListRequest(url);
                Api api = new Api();

                api.post(apiRequest, new CountryInfoListResponse(new ApiResponseListener() {
                    public void onFinish(ApiResponse response) {
                        // Handle API response
                        JSONArray countries = ((CountryInfoListResponse) response).getCountries();
                        // The listener gets a fresh findAll from the DAO, sorted, rather than the
                        // response array, so it sees what was actually stored.
                        countryDao.reimport(countries);
                        if (listener != null) {
                            listener.onCountryLoadFinish(SortHelper.sortByGermanAlphabets(countryDao.findAll()), countriesListener, isReImport);
                        }
                    }

                    public void onFail(Exception e) {
                        // Handle API failure
                        if (listener != null) {
                            listener.onCountryLoadFail(e, countriesListener);
                        }
                    }
                }));
            }
        });

    }

    /**
     * On first call the state starts as no exception with an empty message. setStateValue calls
     * getState again, but state is already assigned by then, so the call returns at once instead
     * of recursing.
     */
    public LiveData<ViewModelState> getState() {
        if (state == null) {
            state = new MutableLiveData<>();
            setStateValue(false, "");
        }
        return state;
    }

    /**
     * postValue may be called from any thread and delivers later on the main thread, so this works
     * from load's failure callback whatever thread that runs on.
     */
    private void setStateValue(boolean hasException, String message) {
        ViewModelState value = new ViewModelState(hasException, message);
        ((MutableLiveData) getState()).postValue(value);
    }
}
