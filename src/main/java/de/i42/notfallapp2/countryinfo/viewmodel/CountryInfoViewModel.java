/*
 * Backs the country information screen: it keeps the country list, the chosen country's notes, its
 * topic and section tree, and one shared load state. Choosing a country through
 * currentCountryChanged stores its id and starts the note and topic loads. The repositories answer
 * through the listener callbacks, which post their results and a fresh ViewModelState. The country
 * list is fetched again when the configured country-name language no longer matches the device
 * language, and currentCountryIso then restores the selected index.
 */
package de.i42.notfallapp2.countryinfo.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.Section;
import de.i42.notfallapp2.countryinfo.model.Topic;
import de.i42.notfallapp2.countryinfo.repository.CountryInfoRepository;
import de.i42.notfallapp2.countryinfo.repository.CountryRepository;
import de.i42.notfallapp2.countryinfo.repository.NoteRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CountryInfoViewModel extends AndroidViewModel implements NoteRepository.OnLoadListener, CountryInfoRepository.OnLoadListener, CountryRepository.CountriesLoadListener {
    private LiveData<ViewModelState> countryState;

    public LiveData<ViewModelState> getState() {
        return state;
    }

    /**
     * Shared by the note, topic and country paths: each success posts a non-error state and each
     * failure posts the exception's localized message, so observers see whichever result arrived
     * last.
     */
    private LiveData<ViewModelState> state;
    private MutableLiveData<List<TopicData>> topicData;

    private MutableLiveData<List<Country>> countries;

    public int getCurrentCountryIndex() {
        return currentCountryIndex;
    }

    /**
     * -1 means nothing is selected yet; callers set it, and countriesLoaded recomputes it after a
     * locale change.
     */
    private int currentCountryIndex = -1;
    /**
     * Kept so the selected country can be found again in a list reloaded after a locale change.
     */
    private String currentCountryIso;

    public CountryInfoViewModel(Application application) {
        super(application);
        this.config = DefaultConfig.getInstance(application);
        this.countryRepository = new CountryRepository(application.getApplicationContext());
        this.countryState = countryRepository.getState();
        this.noteRepository = new NoteRepository(application.getApplicationContext());
        this.countryInfoRepository = new CountryInfoRepository(application.getApplicationContext());

        // Also creates the state holder, so getState returns non-null once construction is done.
        setStateValue(false, "");
    }

    public LiveData<Country> getCountryByIso(final String iso) {
        return countryRepository.getCountryByIsoFromDao(iso);
    }

    private Config config;
    private CountryRepository countryRepository;
    private NoteRepository noteRepository;
    private CountryInfoRepository countryInfoRepository;

    private MediatorLiveData<List<NoteData>> data;

    private MutableLiveData<List<Note>> notes;

    @Override
    public void onNoteLoadFinish(List<Note> loadedNotes) {
        // getNotes creates the holder lazily, so the notes are stored even before getData has
        // attached its mapping.
        getNotes().postValue(loadedNotes);
        setStateValue(false, "");
    }

    @Override
    public void onNoteLoadFailed(Exception e) {
        setStateValue(true, e.getLocalizedMessage());
    }

    @Override
    public void onCountryInfoLoadFinish() {
        // One TopicData per repository topic, each filled with SectionData for the sections stored
        // under that topic's id.
        List<TopicData> topicData = new ArrayList<>();

        for (Topic topic : countryInfoRepository.getTopics()) {
            TopicData topicDatum = new TopicData(topic.id, topic.name);

            for (Section section : countryInfoRepository.getSectionsByTopicId(topic.id)) {
                SectionData sectionDatum = new SectionData(section.id, section.name);
                topicDatum.sections.add(sectionDatum);
            }

            topicData.add(topicDatum);
        }

        setStateValue(false, "");
        getTopicData().postValue(topicData);
    }

    @Override
    public void onCountryInfoLoadFail(Exception e) {
        setStateValue(true, e.getLocalizedMessage());
    }

    @Override
    public void countriesLoaded(List<Country> countries, boolean wasLocaleChanged) {
        // The index is recomputed only after a locale change; if several entries match, the last
        // one wins, and if none match, the old index stays.
        if(wasLocaleChanged) {
            for(int i = 0; i < countries.size(); i++) {
                if (countries.get(i).iso.equals(currentCountryIso))
                    setCurrentCountryIndex(i);
            }
        }

        this.countries.postValue(countries);
    }

    public void setCurrentCountryIndex(int i) {
        currentCountryIndex = i;
    }

    public void setCurrentCountry(String countryIso) {
        currentCountryIso = countryIso;
    }

    public static class NoteData {
        public int id;
        public String text;
        public int state;
        public Date date;
        public boolean read;

        public NoteData(int id, String headline, int state, Date start, boolean isRead) {
            this.id = id;
            this.text = headline;
            this.state = state;
            this.date = start;
            this.read = isRead;
        }
    }

    public static class TopicData {
        public int id;
        public String name;
        public List<SectionData> sections;

        public TopicData(int id, String name) {
            this.id = id;
            this.name = name;
            this.sections = new ArrayList<>();
        }
    }

    public static class SectionData {
        public int id;
        public String name;

        public SectionData(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Starts a repository fetch when the locale changed or the cached list is null or empty;
     * otherwise the cached list is reused.
     */
    public LiveData<List<Country>> getCountries() {
        if (countries == null) {
            countries = new MutableLiveData<>();
        }

        boolean wasLocaleChanged = haveLocaleSettingsBeenChanged();

        if (wasLocaleChanged) {
            // A fresh holder keeps the old-language list from being served; countriesLoaded posts
            // the reloaded list into it.
            countries = new MutableLiveData<>();
            countryRepository.getAll(this, wasLocaleChanged);
        } else if(countries.getValue() == null || countries.getValue().size() == 0) {
            countryRepository.getAll(this, wasLocaleChanged);
        }

        return countries;
    }

    private boolean haveLocaleSettingsBeenChanged() {
        // Compares the configured country-name language with the device language after
        // upper-casing both, so "de" against "DE" counts as unchanged.
        boolean wasLocaleChanged =
                !DefaultConfig.getInstance(getApplication()).getCountryNamesIso()
                        .toUpperCase().equals(Locale.getDefault().getLanguage().toUpperCase());
        return wasLocaleChanged;
    }

    public MutableLiveData<List<Note>> getNotes() {
        if (notes == null) {
            notes = new MutableLiveData<>();
        }
        return notes;
    }

    public LiveData<List<NoteData>> getData() {
        if (data == null) {
            data = new MediatorLiveData<>();
            // Each notes list becomes NoteData with typeId as state and read set to false, and a
            // null list gives an empty one. MediatorLiveData runs this only while data has active
            // observers.
            data.addSource(getNotes(), new Observer<List<Note>>() {
                @Override
                public void onChanged(List<Note> notes) {
                    List<NoteData> rv = new ArrayList<>();
                    if (notes != null) {
                        for (Note note : notes) {
                            rv.add(new NoteData(note.id, note.headline, note.typeId, note.start, false));
                        }
                    }
                    data.setValue(rv);
                }
            });
        }

        return data;
    }

    public MutableLiveData<List<TopicData>> getTopicData() {
        if(topicData == null)
            topicData = new MutableLiveData<>();

        return topicData;
    }

    public void currentCountryChanged(final int countryId) {
        // The id is saved under the configured preference key, then both loads start and report
        // back through the callbacks above.
        Preferences.set(config.getPrefLastCountrySelectedInCountryInfo(), countryId, getApplication());
        loadNotes(DefaultConfig.getInstance(getApplication()), countryId);
        loadTopics(DefaultConfig.getInstance(getApplication()), countryId);
    }

    public Country getCountryAtIndex(int index) {

        List<Country> countries = this.countries.getValue();

        // Returns null when the list is not loaded yet or the index is out of range.
        if(countries != null && index >= 0 && index < countries.size()) {
            return countries.get(index);
        }

        return null;
    }

    /**
     * Matching relies on Country's equals through indexOf; returns -1 when the list is not loaded
     * or the country is absent.
     */
    public int getIndexForCountry(Country country) {

        List<Country> countries = this.countries.getValue();

        if(countries == null) {
            return -1;
        }

        return countries.indexOf(country);
    }

    public void loadNotes(Config config, int country) {
        noteRepository.load(config, country, this);
    }

    private void loadTopics(Config config, int country) {
        countryInfoRepository.load(config, country, this);
    }

    /**
     * postValue lets the repository callbacks report from any thread.
     */
    private void setStateValue(boolean hasException, String message) {
        if(state == null) {
            state = new MutableLiveData<>();
        }

        ((MutableLiveData<ViewModelState>)state).postValue(new ViewModelState(hasException, message));
    }
}
