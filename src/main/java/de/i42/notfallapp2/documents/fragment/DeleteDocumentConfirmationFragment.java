/*
 * Confirms that documents were deleted, choosing a singular or plural headline from the list of
 * document names, and closes the hosting activity when OK is tapped. The names come from
 * setDocumentNames and survive recreation through the saved instance state.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;

import java.util.ArrayList;
import java.util.List;

public class DeleteDocumentConfirmationFragment extends BaseFragment {

    /**
     * Bundle key under which the names are saved and restored.
     */
    private static final String KEY_DOC_NAMES = "docNames";

    private List<String> docNames;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_delete);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_document_confirmation, container, false);
        AppTextView headline = view.findViewById(R.id.headline);
        // Restores names only when none were set directly, so names from setDocumentNames take
        // precedence over saved ones.
        if (docNames == null && savedInstanceState != null) {
            docNames = savedInstanceState.getStringArrayList(KEY_DOC_NAMES);
        }
        // setDocumentNames should be called before the view is created; names are restored from
        // saved state after recreation. More than one name selects the plural headline; zero or
        // one name selects the singular.
        headline.setText(docNames != null && docNames.size() > 1 ? getString(R.string.documents_delete_confirmation_headline_plural) : getString(R.string.documents_delete_confirmation_headline));
        AppButton button = view.findViewById(R.id.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity ends the whole screen, not only this fragment.
                getActivity().finish();
            }
        });
        return view;
    }

    public void setDocumentNames(List<String> docNames) {
        this.docNames = docNames;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (docNames != null) {
            // Copied into a new ArrayList because putStringArrayList needs an ArrayList while the
            // field may hold any List; when the names are null, nothing is saved.
            outState.putStringArrayList(KEY_DOC_NAMES, new ArrayList<>(docNames));
        }
    }
}
