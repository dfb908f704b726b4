/*
 * Renders a list of notes. Each row shows the headline, a type icon tinted by the note state, a
 * read or unread icon, and a formatted date. Each row carries its note id as a tag. A click builds
 * an id list with the clicked note first, followed by every other note in list order, and hands it
 * to OnNoteClickListener.
 */
package de.i42.notfallapp2.countryinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.util.ColorHelper;
import de.i42.notfallapp2.countryinfo.viewmodel.CountryInfoViewModel;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends ArrayAdapter<CountryInfoViewModel.NoteData> implements View.OnClickListener {

    private final Context context;
    /**
     * This is the same list passed to super, so getView and onClick read the entries that
     * ArrayAdapter counts.
     */
    private final List<CountryInfoViewModel.NoteData> notes;
    private OnNoteClickListener onNoteClickListener;

    public NoteListAdapter(Context context, List<CountryInfoViewModel.NoteData> notes) {
        // The resource id is -1 because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, -1, notes);
        this.context = context;
        this.notes = notes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_country_info_note_list_item, null);
        }

        AppTextView headline = convertView.findViewById(R.id.headline);
        ImageView typeIcon = convertView.findViewById(R.id.type_icon);
        ImageView readStateIcon = convertView.findViewById(R.id.read_icon);
        AppTextView date = convertView.findViewById(R.id.date);

        CountryInfoViewModel.NoteData note = notes.get(position);

        headline.setText(note.text);

        // ColorHelper maps the note state to a colour resource, which is resolved and applied as a
        // tint.
        typeIcon.setColorFilter(context.getColor(ColorHelper.getColor(note.state)));

        // Both branches set an icon, so a recycled row never keeps the previous note's read state.
        if (note.read) {
            readStateIcon.setImageResource(R.drawable.ic_read);
        } else {
            readStateIcon.setImageResource(R.drawable.ic_unread);
        }

        date.setText(DateHelper.formatDate(context, note.date, context.getString(R.string.date_format)));

        convertView.setOnClickListener(this);
        // onClick reads this tag as the clicked note's id.
        convertView.setTag(note.id);

        return convertView;
    }

    public void setOnNoteClickListener(OnNoteClickListener onNoteClickListener) {
        this.onNoteClickListener = onNoteClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (onNoteClickListener != null) {
            int noteId = (int) v.getTag();
            List<Integer> noteIds = new ArrayList<>();
            noteIds.add(noteId);
            // Example: with notes 3, 8 and 5, clicking 8 gives 8, 3, 5. Any other note sharing the
            // clicked id is left out.
            for (CountryInfoViewModel.NoteData noteData : notes) {
                if (noteData.id != noteId) {
                    noteIds.add(noteData.id);
                }
            }
            onNoteClickListener.onNoteClick(noteIds);
        }
    }

    public interface OnNoteClickListener {
        void onNoteClick(List<Integer> noteIds);
    }
}
