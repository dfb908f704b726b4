package de.i42.notfallapp2.countryinfo.repository;

import de.i42.notfallapp2.countryinfo.model.Country;

import java.util.List;

/**
 * All the listeners to inform the repository that a loading of Country is finished or failed.
 */
public interface OnLoadListener {
    /**
     * The CountriesLoadListener is carried along so results can reach the original caller without
     * being stored.
     */
    void onCountryLoadFinish(List<Country> countries, CountryRepository.CountriesLoadListener countriesLoadListener, boolean isReImport);
    void onCountryLoadFail(Exception e, CountryRepository.CountriesLoadListener countriesLoadListener);
}
