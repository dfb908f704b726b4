/*
 * Shows a confirmation popup for moving or deleting documents. The names in EXTRA_DOCUMENT_NAMES
 * go to whichever of the two confirmation fragments is shown; any other fragment gets only the
 * base setup.
 */
package de.i42.notfallapp2.documents.activity;

import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.documents.fragment.DeleteDocumentConfirmationFragment;
import de.i42.notfallapp2.documents.fragment.MoveDocumentConfirmationFragment;

import java.util.ArrayList;

public class DocumentActionConfirmationActivity extends PopupActivity {

    public static final String EXTRA_DOCUMENT_NAMES = "DOCUMENT_ACTION_CONFIRMATION_EXTRA_DOCUMENT_NAMES";

    @Override
    protected void initializeFragment(BaseFragment fragment) {
        super.initializeFragment(fragment);

        if(fragment instanceof MoveDocumentConfirmationFragment) {
            MoveDocumentConfirmationFragment moveFragment = (MoveDocumentConfirmationFragment)fragment;

            // The list is passed on as read, so a missing extra reaches the fragment as null.
            ArrayList<String> documentNames = getIntent().getStringArrayListExtra(EXTRA_DOCUMENT_NAMES);
            moveFragment.setDocumentNames(documentNames);
        } else if (fragment instanceof DeleteDocumentConfirmationFragment) {
            DeleteDocumentConfirmationFragment deleteFragment = (DeleteDocumentConfirmationFragment)fragment;

            ArrayList<String> documentNames = getIntent().getStringArrayListExtra(EXTRA_DOCUMENT_NAMES);
            deleteFragment.setDocumentNames(documentNames);
        }
    }
}
