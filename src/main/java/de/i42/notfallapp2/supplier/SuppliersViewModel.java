/*
 * Keeps the supplier search filters, a kind id and a search word, and builds the search URL from
 * them. Each setter writes the value to Preferences and posts it to a lazily created LiveData, so
 * the stored value survives restarts while observers see the change. The URL is built from the
 * stored preferences, not from the LiveData.
 */
package de.i42.notfallapp2.supplier;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.location.model.Location;
import de.i42.notfallapp2.location.model.provider.SharedPreferenceLocationProvider;

import java.util.Locale;

public class SuppliersViewModel extends AndroidViewModel {

    private static final String PREF_KEY_SUPPLIER_KIND = "PREF_KEY_SUPPLIER_KIND";
    private static final String PREF_KEY_SUPPLIER_SEARCH_WORD = "PREF_KEY_SUPPLIER_SEARCH_WORD";

    /**
     * Kind 0 means no kind filter: getSupplierSearchUrl adds a kind segment only for values above
     * 0.
     */
    private final int SUPPLIER_KIND_DEFAULT = 0;
    private final String SEARCH_WORD_DEFAULT = "";

    private MutableLiveData<Integer> supplierKind;
    private MutableLiveData<String> searchWord;

    public SuppliersViewModel(Application application) {
        super(application);
    }

    /**
     * Stores and posts both defaults, so the next URL has no search or kind segment.
     */
    public void resetFilters(Context context) {
        setSupplierKind(context, SUPPLIER_KIND_DEFAULT);
        setSearchWord(context, SEARCH_WORD_DEFAULT);
    }

    public int getSupplierKind(Context context) {
        return Preferences.get(PREF_KEY_SUPPLIER_KIND, SUPPLIER_KIND_DEFAULT, context);
    }

    /**
     * The LiveData starts at the default 0, not at the stored kind, until setSupplierKind posts a
     * value.
     */
    public MutableLiveData<Integer> getSupplierKindLiveData() {
        if (supplierKind == null) {
            supplierKind = new MutableLiveData<>(SUPPLIER_KIND_DEFAULT);
        }
        return supplierKind;
    }

    public void setSupplierKind(Context context, int value) {
        Preferences.set(PREF_KEY_SUPPLIER_KIND, value, context);
        if (supplierKind == null) {
            supplierKind = new MutableLiveData<>(SUPPLIER_KIND_DEFAULT);
        }
        // postValue lets this run off the main thread; observers get the value later on the main
        // thread, and if several posts happen before that only the last is delivered.
        supplierKind.postValue(value);
    }

    public MutableLiveData<String> getSearchWordLiveData(Context context) {
        if (searchWord == null) {
            searchWord = new MutableLiveData<>(SEARCH_WORD_DEFAULT);
        }
        return searchWord;
    }

    public String getSearchWord(Context context) {
        return Preferences.get(PREF_KEY_SUPPLIER_SEARCH_WORD, SEARCH_WORD_DEFAULT, context);
    }

    public void setSearchWord(Context context, String value) {
        Preferences.set(PREF_KEY_SUPPLIER_SEARCH_WORD, value, context);
        if (searchWord == null) {
            searchWord = new MutableLiveData<>(SEARCH_WORD_DEFAULT);
        }
        searchWord.postValue(value);
    }

    /**
     * Builds, for example, base + postfix + "/lat/52.5/lng/13.4/search/word/kind/3/de". The search
     * segment is added only when the trimmed word is non-empty, and the word is appended
     * percent-encoded. The position segments are added only once a position is stored.
     */
    public String getSupplierSearchUrl(Context context) {
        String url = SupplierHelper.getSupplierBaseUrl(context) + context.getString(R.string.suppliers_url_postfix);

        Location location = new SharedPreferenceLocationProvider().getLastKnownLocation(context);

        if (location != null) {
            url += "/lat/" + location.getLatitude();
            url += "/lng/" + location.getLongitude();
        }

        if (getSearchWord(context).trim().length() > 0) {
            // Uri.encode also escapes slashes, so a word such as "a/b" stays one segment as
            // "a%2Fb".
            url += "/search/" + Uri.encode(getSearchWord(context));
        }

        if (getSupplierKind(context) > 0) {
            url += "/kind/" + getSupplierKind(context);
        }

        // Any default language other than German, compared ignoring case, gets /en.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
            url += "/de";
        } else {
            url += "/en";
        }

        return url;
    }
}
