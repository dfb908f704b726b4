/*
 * Page shown after documents were sent. The header uses the submit action text as its title, and
 * the layout's OK button finishes the hosting activity, which ends the whole screen rather than
 * just this page.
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

/**
 * Shown after documents were submitted. OK finishes the hosting popup.
 */
public class SubmitDocumentConfirmationFragment extends BaseFragment {

    @Override
    public String getTitle(Context context) {
        // Same title string as the error page, so both outcomes of a submission show one header.
        return context.getString(R.string.documents_action_submit);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_submit_confirmation, container, false);
        AppButton button = view.findViewById(R.id.ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity closes the whole hosting screen, not just this fragment.
                getActivity().finish();
            }
        });
        return view;
    }
}
