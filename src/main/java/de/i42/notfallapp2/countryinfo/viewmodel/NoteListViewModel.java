/*
 * Loads a country's notes through NoteRepository and exposes them as display rows plus a load
 * state. load starts the fetch, and the listener callbacks then post either the notes or an error
 * state. getData maps each notes list into Data rows.
 */
package de.i42.notfallapp2.countryinfo.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.repository.NoteRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteListViewModel extends AndroidViewModel implements NoteRepository.OnLoadListener {


    public LiveData<ViewModelState> getState() {
        return state;
    }

    private LiveData<ViewModelState> state;
    private NoteRepository repository;
    /**
     * Created at construction, so getData can attach it as a source before any load has finished.
     */
    private LiveData<List<Note>> notes = new MutableLiveData<>();
    private MediatorLiveData<List<Data>> data;

    public NoteListViewModel(Application application) {
        super(application);
        this.repository = new NoteRepository(application.getApplicationContext());
        setStateValue(false, "");
    }

    public void load(Config config, int countryId) {
        repository.load(config, countryId, this);
    }

    public LiveData<List<Data>> getData() {
        if (data == null) {
            data = new MediatorLiveData<>();
            // typeId becomes state and read is set to false; a null list gives an empty list. The
            // mapping runs only while data has active observers.
            data.addSource(notes, new Observer<List<Note>>() {
                @Override
                public void onChanged(List<Note> listNotes) {
                    List<Data> data = new ArrayList<>();

                    if (listNotes != null) {
                        for (Note note : listNotes) {
                            data.add(new Data(note.headline, note.typeId, note.start, false));
                        }
                    }

                    NoteListViewModel.this.data.setValue(data);
                }
            });
        }
        return data;
    }

    @Override
    public void onNoteLoadFinish(List<Note> loadedNotes) {
        // Success publishes the loaded notes and clears the error state.
        ((MutableLiveData<List<Note>>) notes).postValue(loadedNotes);
        setStateValue(false, "");
    }

    @Override
    public void onNoteLoadFailed(Exception e) {
        // A failure posts only the error message and leaves the last posted notes in place.
        setStateValue(true, e.getLocalizedMessage());
    }

    /**
     * postValue lets the repository callbacks report from any thread; the holder is created on
     * first use.
     */
    private void setStateValue(boolean hasException, String message) {
        if(state == null) {
            state = new MutableLiveData<>();
        }

        ((MutableLiveData<ViewModelState>)state).postValue(new ViewModelState(hasException, message));
    }

    public static class Data {
        public String text;
        public int state;
        public Date date;
        public boolean read;

        public Data(String text, int state, Date date, boolean read) {
            this.text = text;
            this.state = state;
            this.date = date;
            this.read = read;
        }
    }
}
