/*
 * Wraps the shared country-info database's topic, section, subsection and brick DAOs and refreshes
 * them from the API for one country. The getters are thin pass-throughs that query the DAOs on the
 * calling thread. load returns at once and does its work on AsyncTask's background executor. It
 * posts the request, hands each parsed list to the matching DAO's reimport, and only then reports
 * to an optional OnLoadListener. On failure it passes the exception on and leaves the tables
 * untouched.
 */
package de.i42.notfallapp2.countryinfo.repository;

import android.content.Context;
import android.os.AsyncTask;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.countryinfo.api.CountryInfoDataRequest;
import de.i42.notfallapp2.countryinfo.api.CountryInfoDataResponse;
import de.i42.notfallapp2.countryinfo.model.Brick;
import de.i42.notfallapp2.countryinfo.model.Section;
import de.i42.notfallapp2.countryinfo.model.Subsection;
import de.i42.notfallapp2.countryinfo.model.Topic;
import de.i42.notfallapp2.countryinfo.model.dao.BrickDao;
import de.i42.notfallapp2.countryinfo.model.dao.SectionDao;
import de.i42.notfallapp2.countryinfo.model.dao.SubsectionDao;
import de.i42.notfallapp2.countryinfo.model.dao.TopicDao;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;

import java.util.List;

public class CountryInfoRepository {
    /**
     * Package-visible DAOs, set once in the constructor; the anonymous callbacks in load read them
     * after the constructor has returned.
     */
    TopicDao topicDao;
    SectionDao sectionDao;
    SubsectionDao subsectionDao;
    BrickDao brickDao;

    /**
     * All four DAOs come from the same database object, so reads and reimports go through one
     * database.
     */
    public CountryInfoRepository(Context context) {
        CountryInfoDatabase countryInfoDatabase = CountryInfoDatabase.getInstance(context);
        topicDao = countryInfoDatabase.topicDao();
        sectionDao = countryInfoDatabase.sectionDao();
        subsectionDao = countryInfoDatabase.subsectionDao();
        brickDao = countryInfoDatabase.brickDao();
    }

    public List<Topic> getTopics() {
        return topicDao.findAll();
    }

    public Section getSectionById(int sectionId) {
        return sectionDao.findById(sectionId);
    }

    public List<Section> getSectionsByTopicId(int topicId) {
        return sectionDao.findByTopicId(topicId);
    }

    /**
     * Narrows by topic and section together; a section id alone is not enough here.
     */
    public List<Subsection> getSubsectionByTopicIdSectionId(int topicId, int sectionId) {
        return subsectionDao.findByTopicIdAndSectionId(topicId, sectionId);
    }

    /**
     * Narrows by all three ids in the order topic, section, subsection.
     */
    public List<Brick> getBrickByTopicIdSectionIdSubsectionId(int topicId, int sectionId, int subsectionId) {
        return brickDao.findByTopicIdSectionIdSubsectinoId(topicId, sectionId, subsectionId);
    }

    /**
     * The listener is the caller's only way to learn the outcome and may be null, in which case
     * the load runs silently.
     */
    public void load(final Config config, final int countryId, final CountryInfoRepository.OnLoadListener listener){
        AsyncTask.execute(new Runnable() {
            public void run() {
                // Send API call
                String url = config.getUrlCountryInfoData();

                // The request takes an array of ids, but it always holds exactly one here:
                // countryId 7 becomes {7}.
                Integer[] countryIds = new Integer[1];
                countryIds[0] = countryId;
                CountryInfoDataRequest apiRequest = new CountryInfoDataRequest(url, countryIds);
                Api api = new Api();
                // The response object built here carries the callback and is handed back to
                // onFinish. That is why the cast to CountryInfoDataResponse below holds.
                api.post(apiRequest, new CountryInfoDataResponse(new ApiResponseListener() {
                    public void onFinish(ApiResponse response) {
                        // Handle API response
                        CountryInfoDataResponse dataResponse = (CountryInfoDataResponse) response;
                        // Parents are written before children: topics, sections, subsections, then
                        // bricks. If any reimport throws, the later ones are skipped and the
                        // listener is not called.
                        topicDao.reimport(dataResponse.getTopics());
                        sectionDao.reimport(dataResponse.getSections());
                        subsectionDao.reimport(dataResponse.getSubsections());
                        brickDao.reimport(dataResponse.getBricks());


                        // Finish is reported only after all four reimports have run, so a listener
                        // can query the getters straight away.
                        if (listener != null) {
                            listener.onCountryInfoLoadFinish();
                        }
                    }

                    // No DAO is touched on failure, so earlier cached data stays readable through
                    // the getters.
                    public void onFail(Exception e) {
                        // Handle API failure
                        if (listener != null) {
                            listener.onCountryInfoLoadFail(e);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Implemented by callers of load: the finish callback follows the four reimports, and the fail
     * callback carries the exception reported by Api.
     */
    public interface OnLoadListener {
        void onCountryInfoLoadFinish();
        void onCountryInfoLoadFail(Exception e);
    }
}
