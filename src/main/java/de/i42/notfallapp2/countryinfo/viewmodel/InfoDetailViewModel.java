/*
 * Loads one section's name and its subsections with their text bricks for a detail screen. Each
 * lookup runs on AsyncTask's background executor with a new CountryInfoRepository. The results
 * reach the UI through postValue into LiveData holders that are kept across calls.
 */
package de.i42.notfallapp2.countryinfo.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import de.i42.notfallapp2.countryinfo.model.Brick;
import de.i42.notfallapp2.countryinfo.model.Section;
import de.i42.notfallapp2.countryinfo.model.Subsection;
import de.i42.notfallapp2.countryinfo.repository.CountryInfoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * InfoDetailViewModel represents model for info detail.
 */

public class InfoDetailViewModel extends AndroidViewModel {

    private MutableLiveData<Section> section;
    private MediatorLiveData<String> sectionName;
    private MutableLiveData<List<SubsectionData>> subsectionData;

    public InfoDetailViewModel(Application application) {
        super(application);
    }

    /**
     * The holder is created once, but every call starts another background lookup that posts into
     * that same holder.
     */
    private LiveData<Section> getSection(final Integer sectionId) {
        if(section == null) {
            section = new MutableLiveData<>();
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CountryInfoRepository countryInfoRepository = new CountryInfoRepository(getApplication().getApplicationContext());
                section.postValue(countryInfoRepository.getSectionById(sectionId));
            }
        });
        return section;
    }

    public LiveData<String> getSectionName(final Integer sectionId) {
        // The source is attached only on the first call, so the section id passed then decides the
        // name; later calls with another id return the same holder and fetch nothing.
        if(sectionName == null) {
            sectionName = new MediatorLiveData<>();
            sectionName.addSource(getSection(sectionId), new Observer<Section>() {
                @Override
                public void onChanged(Section section) {
                    // A null section clears the name rather than keeping the previous one.
                    if(section != null) {
                        sectionName.setValue(section.name);
                    } else {
                        sectionName.setValue(null);
                    }
                }
            });
        }

        return sectionName;
    }

    /**
     * For each subsection of the topic and section, its bricks are looked up by topic, section and
     * subsection id and wrapped in BrickData, in the repository's order. Every call posts a new
     * list into the same holder.
     */
    public LiveData<List<SubsectionData>> getSubsectionData(final Integer topicId, final Integer sectionId) {
        if(subsectionData == null)
            subsectionData = new MutableLiveData<>();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                List<SubsectionData> subsectionData = new ArrayList<>();
                CountryInfoRepository countryInfoRepository = new CountryInfoRepository(getApplication().getApplicationContext());

                List<Subsection> subsections = countryInfoRepository.getSubsectionByTopicIdSectionId(topicId, sectionId);

                for (Subsection subsection : subsections) {
                    SubsectionData subsectionDatum = new SubsectionData(subsection.name);

                    List<Brick> bricks = countryInfoRepository.getBrickByTopicIdSectionIdSubsectionId(topicId, sectionId, subsection.id);

                    for (Brick brick : bricks) {
                        BrickData brickDatum = new BrickData(brick.text);
                        subsectionDatum.bricks.add(brickDatum);
                    }

                    subsectionData.add(subsectionDatum);
                }

                // The local list shadows the field, so the outer instance is named to post into
                // the shared holder.
                InfoDetailViewModel.this.subsectionData.postValue(subsectionData);
            }
        });

        return subsectionData;
    }

    public static class BrickData {
        public String text;

        public BrickData(String text) {
            this.text = text;
        }
    }

    public static class SubsectionData {
        public String name;
        public List<BrickData> bricks;

        public SubsectionData(String name) {
            this.name = name;
            this.bricks = new ArrayList<>();
        }
    }
}
