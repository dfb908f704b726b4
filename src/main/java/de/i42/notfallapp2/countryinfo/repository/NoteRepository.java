/*
 * Reads notes from the local database and refreshes them from the API for one country. load runs
 * on AsyncTask's background executor and sends the request in the device language, narrowed to
 * German or English. It hands the returned JSON array to the DAO's reimport, then reports all
 * stored notes to an optional listener. On failure it only forwards the exception.
 */
package de.i42.notfallapp2.countryinfo.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.countryinfo.api.NoteRequest;
import de.i42.notfallapp2.countryinfo.api.NoteResponse;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.dao.NoteDao;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class NoteRepository {
    private NoteDao noteDao;

    public NoteRepository(Context context) {
        CountryInfoDatabase countryInfoDatabase = CountryInfoDatabase.getInstance(context);
        noteDao = countryInfoDatabase.noteDao();
    }

    /**
     * Synchronous read on the calling thread, unlike getById, which returns LiveData.
     */
    public List<Note> getAll() {
        return noteDao.findAll();
    }

    public LiveData<Note> getById(int id) {
        return noteDao.findById(id);
    }

    /**
     * Load notes.
     */
    public void load(final Config config, final int countryId, final OnLoadListener listener) {
        AsyncTask.execute(new Runnable() {
            public void run() {
                // Send API call
                String url = config.getUrlCountryInfoNote();

                // Only "de" is kept; every other device language, for example "fr", is sent as
                // "en".
                String deviceLanguage = Locale.getDefault().getLanguage();
                String langCode = deviceLanguage.equals("de") ? deviceLanguage : "en";

                NoteRequest apiRequest = new NoteRequest(url, countryId, langCode);
                Api api = new Api();
                api.post(apiRequest, new NoteResponse(new ApiResponseListener() {
                    public void onFinish(ApiResponse response) {
                        // Handle API response
                        JSONArray notes = ((NoteResponse) response).getNotes();
                        noteDao.reimport(notes);
                        if (listener != null) {
                            // The listener receives every stored note from findAll, read back
                            // after the reimport, not just the parsed response.
                            listener.onNoteLoadFinish(noteDao.findAll());
                        }
                    }

                    public void onFail(Exception e) {
                        // Handle API failure
                        if (listener != null) {
                            listener.onNoteLoadFailed(e);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Implemented by callers of load; failure leaves the note table as it was.
     */
    public interface OnLoadListener {
        void onNoteLoadFinish(List<Note> note);
        void onNoteLoadFailed(Exception e);
    }
}
