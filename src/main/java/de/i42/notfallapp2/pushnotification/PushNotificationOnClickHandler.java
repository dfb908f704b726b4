/*
 * Opens the note that a tapped push notification refers to. handle() shows a loading dialog, then
 * on a background thread maps the configured country ISO code to a country id and asks
 * NoteRepository for that country's notes, with this object as the listener. Both callbacks
 * dismiss the dialog that handle() created, so handle() must run first. The note screen opens only
 * if the wanted id is in the loaded list.
 */
package de.i42.notfallapp2.pushnotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.countryinfo.activity.NoteDetailActivity;
import de.i42.notfallapp2.countryinfo.model.Country;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.model.db.CountryInfoDatabase;
import de.i42.notfallapp2.countryinfo.repository.NoteRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushNotificationOnClickHandler implements NoteRepository.OnLoadListener {

    private int noteId;
    private Activity activeActivity;
    private Config config;
    private NoteRepository noteRepository;
    /**
     * Country id used for the note load; it stays 1 when no stored country's iso equals the
     * configured code.
     */
    private int countryId = 1;
    private Dialog loadIndicatorDialog;

    public PushNotificationOnClickHandler(Activity activity, Config config, int noteId) {
        activeActivity = activity;
        this.config = config;
        this.noteId = noteId;
        noteRepository = new NoteRepository(activity);
    }

    public void handle() {
        loadIndicatorDialog = createDialog();
        loadIndicatorDialog.show();
        // Room refuses queries on the main thread, so the country is looked up off it.
        AsyncTask.execute(() -> {
            // Every country is checked without breaking out, so if several share the code the last
            // one wins.
            for (Country country : CountryInfoDatabase.getInstance(activeActivity).countryDao().findAll()) {
                if (country.iso.equals(config.getCountryNamesIso())) {
                    countryId = country.id;
                }
            }
            noteRepository.load(config, countryId, this);
        });
    }

    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activeActivity);
        builder.setView(R.layout.dialog_loading);
        return builder.create();
    }

    @Override
    public void onNoteLoadFinish(List<Note> notes) {
        loadIndicatorDialog.dismiss();

        // Linear search for the notification's note id; if none matches, the dialog just closes
        // and no screen opens.
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).id == noteId) {
                Intent notesIntent = new Intent(activeActivity, NoteDetailActivity.class);
                Integer[] notesArray = {noteId};
                ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(notesArray));
                // The detail screen receives a list holding only this id, e.g. noteId 17 gives
                // [17].
                notesIntent.putExtra("EXTRA_NOTE_IDS", ids);
                activeActivity.startActivity(notesIntent);
                break;
            }
        }
    }

    @Override
    public void onNoteLoadFailed(Exception ex) {
        // A failed load only closes the dialog; the error is not shown.
        loadIndicatorDialog.dismiss();
    }
}
