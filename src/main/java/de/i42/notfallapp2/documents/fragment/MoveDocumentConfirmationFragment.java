/*
 * Shows the result screen after a move, with a singular or plural headline depending on how many
 * document names it holds. The OK button finishes the hosting activity. Names come from
 * `setDocumentNames`, or after recreation from the saved state.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppTextView;

import java.util.ArrayList;
import java.util.List;

public class MoveDocumentConfirmationFragment extends BaseFragment {

    private static final String STATE_DOC_NAMES = "docNames";

    private List<String> docNames;

    @Nullable
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_move);
    }

    @Nullable
    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_document_confirmation, container, false);
        AppTextView headline = view.findViewById(R.id.headline);
        // Names set through the setter take precedence. The saved state is read only when none
        // were set.
        if (docNames == null && savedInstanceState != null) {
            docNames = savedInstanceState.getStringArrayList(STATE_DOC_NAMES);
        }
        // More than one name selects the plural headline, so two names give the plural text and
        // one gives the singular.
        headline.setText(docNames.size() > 1 ?
                getString(R.string.documents_move_confirmation_headline_plural) :
                getString(R.string.documents_move_confirmation_headline));
        AppButton okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (docNames != null) {
            // Copied into an `ArrayList` because `putStringArrayList` accepts only that type.
            outState.putStringArrayList(STATE_DOC_NAMES, new ArrayList<>(docNames));
        }
    }

    public void setDocumentNames(List<String> docNames) {
        this.docNames = docNames;
    }
}
