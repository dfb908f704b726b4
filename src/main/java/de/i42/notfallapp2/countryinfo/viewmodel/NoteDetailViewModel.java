/*
 * Supplies one note by id as LiveData taken straight from NoteRepository.
 */
package de.i42.notfallapp2.countryinfo.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.repository.NoteRepository;

public class NoteDetailViewModel extends AndroidViewModel {

    private LiveData<Note> note;

    public NoteDetailViewModel(Application application) {
        super(application);
    }

    /**
     * The first call's id is kept; later calls return that same LiveData whatever id they pass.
     */
    public LiveData<Note> getNote(Integer id) {
        if(note == null) {
            NoteRepository noteRepository = new NoteRepository(getApplication().getApplicationContext());
            this.note = noteRepository.getById(id);
        }

        return note;
    }
}
