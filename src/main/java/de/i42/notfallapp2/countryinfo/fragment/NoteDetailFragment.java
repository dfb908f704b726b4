/*
 * Shows one note: its index label, a read-state icon, the formatted start date, a type icon tinted
 * by note type, and the note's HTML text in a WebView. The index string and note id travel in the
 * fragment arguments and are restored in onCreate, and the index goes on screen in onCreateView.
 * In onActivityCreated, a fragment-scoped view model supplies the note, whose fields fill the
 * remaining views.
 */
package de.i42.notfallapp2.countryinfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.countryinfo.model.Note;
import de.i42.notfallapp2.countryinfo.util.ColorHelper;
import de.i42.notfallapp2.countryinfo.viewmodel.NoteDetailViewModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NoteDetailFragment extends BaseFragment {
    View contentView;
    AppTextView dateTextView;
    AppTextView indexTextView;
    WebView textWebView;
    ImageView typeImageView;
    ImageView readImageView;
    private NoteDetailViewModel viewModel;
    private String indexString;
    /**
     * Integer rather than int, so a null id passes unchanged through putSerializable and the cast
     * in onCreate.
     */
    private Integer noteId;

    public NoteDetailFragment() {
    }

    /**
     * Only newInstance creates this fragment. indexString and noteId are also kept in the
     * arguments, so a fragment that the system recreates gets them back in onCreate.
     */
    private NoteDetailFragment(String indexString, Integer noteId) {
        this.indexString = indexString;
        this.noteId = noteId;
        Bundle arguments = new Bundle();
        arguments.putString("indexString", indexString);
        arguments.putSerializable("noteId", noteId);
        setArguments(arguments);
    }

    public static NoteDetailFragment newInstance(String indexString, Integer noteId) {
        return new NoteDetailFragment(indexString, noteId);
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title from resources, unlike the info detail fragment, whose title comes from
        // its arguments.
        return context.getString(R.string.country_info_notes);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indexString = getArguments().getString("indexString");
        // Precondition: the fragment came from newInstance, directly or through recreation, so
        // both keys exist in the arguments.
        noteId = (Integer) getArguments().getSerializable("noteId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        readImageView = contentView.findViewById(R.id.read_icon);
        dateTextView = contentView.findViewById(R.id.date);
        indexTextView = contentView.findViewById(R.id.index);
        typeImageView = contentView.findViewById(R.id.type_icon);
        textWebView = contentView.findViewById(R.id.text);

        // indexString is already restored here because onCreate runs before onCreateView.
        indexTextView.setText(indexString);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created after the views exist, so the observer below can write to them as soon as the
        // note arrives.
        viewModel = ViewModelProviders.of(this).get(NoteDetailViewModel.class);
        viewModel.getNote(noteId).observe(getViewLifecycleOwner(), new Observer<Note>() {
            @Override
            public void onChanged(Note note) {
                // A null note leaves every view as it was inflated.
                if (note != null) {
                    // Every delivered note sets the unread icon; nothing here reads a read state
                    // from the note.
                    readImageView.setImageResource(R.drawable.ic_unread);

                    // The pattern comes from a string resource and is applied in the device
                    // locale, so locale-dependent parts such as month names follow the device
                    // language.
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.country_info_notes_date_format), Locale.getDefault());
                    dateTextView.setText(sdf.format(note.start));

                    // ColorHelper returns a color resource id for the type id, and
                    // Context.getColor resolves it to the tint for the type icon.
                    typeImageView.setColorFilter(getContext().getColor(ColorHelper.getColor(note.typeId)));

                    // The note renders itself to HTML, and that output goes into the body of the
                    // page built by loadData.
                    loadData(textWebView, note.toHtml());
                }
            }
        });
    }

    private void loadData(WebView webView, String data) {
        // An empty string, null or the literal "null" hides the WebView instead of loading an
        // empty page.
        if (data == null || data.isEmpty() || data.equals("null")) {
            webView.setVisibility(View.GONE);
        } else {
            // The same page frame as the info detail view, except that the universal rule sets no
            // top margin and the body gets 30px of bottom padding.
            String base = "<!DOCTYPE html>\n" +
                    "<html lang=\"en\">\n" +
                    "    <head>\n" +
                    "        <meta charset=\"utf-8\" />\n" +
                    "        <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\" />\n" +
                    "<style>\n" +
                    "@font-face {\n" +
                    "   font-family: OpenSans;\n" +
                    "    src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');\n" +
                    "}\n" +
                    "@font-face {\n" +
                    "    font-family: 'OpenSansBold';\n" +
                    "    src: url('file:///android_asset/fonts/OpenSans-Bold.ttf');\n" +
                    "}\n" +
                    "\n" +
                    "h1 {\n" +
                    "    font-weight: bold;\n" +
                    "    font-size: 24px;\n" +
                    "}\n" +
                    "\n" +
                    "* {\n" +
                    "    background-color: transparent;\n" +
                    "    font-family: OpenSans;\n" +
                    "    font-size: 12px;\n" +
                    "    color: rgb(40,40,40);\n" +
                    "    margin-left: 0px;\n" +
                    "    margin-right: 0px\n" +
                    ";    -webkit-user-select: none;}\n" +
                    "body {\n" +
                    "    padding-bottom: 30px;\n" +
                    "}\n" +
                    "a {\n" +
                    "    color: " + getString(R.string.country_info_detail_html_link_color) + ";\n" +
                    "}\n" +
                    "</style></head>\n" +
                    "    <body>\n" +
                    data +
                    "    </body>\n" +
                    "</html>\n";

            // Set up the string to get set as the web view content.
            String html;
            String mimeType = "text/html";
            String encoding = "UTF-8";

            html = base;

            webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);


            // Made visible again, since an earlier delivery without text may have hidden it.
            webView.setVisibility(View.VISIBLE);
        }
    }
}
