/*
 * Hosts one document action in a popup (move, delete, rename or submit) and reports the user's
 * choice back to the activity that started it. initializeFragment gives the fragment being shown
 * its listener and the intent data it needs. Each listener callback then sets RESULT_OK, puts the
 * outcome, if any, on a new intent and finishes. Document ids arrive as strings in
 * EXTRA_DOCUMENT_IDS and are parsed to longs here.
 */
package de.i42.notfallapp2.documents.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.i42.notfallapp2.app.activity.PopupBackActivity;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.documents.fragment.DeleteDocumentFragment;
import de.i42.notfallapp2.documents.fragment.MoveDocumentFragment;
import de.i42.notfallapp2.documents.fragment.RenameDocumentFragment;
import de.i42.notfallapp2.documents.model.SubmitData;
import de.i42.notfallapp2.fragment.SubmitDocumentFragment;

import java.util.ArrayList;
import java.util.List;

public class DocumentActionActivity extends PopupBackActivity implements DeleteDocumentFragment.DeleteDocumentListener,
        RenameDocumentFragment.RenameDocumentListener,
        MoveDocumentFragment.MoveDocumentListener, SubmitDocumentFragment.SubmitDocumentListener {

    public static final String EXTRA_DOCUMENT_NAME = "DOCUMENT_ACTION_EXTRA_DOCUMENT_NAME";
    public static final String EXTRA_DOCUMENT_IDS = "DOCUMENT_ACTION_EXTRA_DOCUMENT_IDS";
    public static final String EXTRA_CATEGORY_ID = "DOCUMENT_ACTION_EXTRA_CATEGORY_ID";
    public static final String EXTRA_SUBMIT_DOCUMENT_DATA = "DOCUMENT_ACTION_EXTRA_SUBMIT_DOCUMENT_DATA";

    /**
     * Read only when a SubmitDocumentFragment is initialized; otherwise it stays null.
     */
    Boolean isItSubmitInvoice;

    @Override
    protected void initializeFragment(BaseFragment fragment) {
        super.initializeFragment(fragment);

        if(fragment instanceof MoveDocumentFragment) {
            MoveDocumentFragment moveFragment = (MoveDocumentFragment) fragment;
            moveFragment.setMoveDocumentListener(this);

            // EXTRA_DOCUMENT_IDS must be present and hold only decimal numbers. A missing list
            // makes the loop throw a NullPointerException, and a value such as "12a" throws a
            // NumberFormatException.
            ArrayList<String> documentIdStrings = getIntent().getStringArrayListExtra(EXTRA_DOCUMENT_IDS);
            List<Long> documentIds = new ArrayList<>();

            for(String value:documentIdStrings) {
                documentIds.add(Long.parseLong(value));
            }

            // Is -1 when the extra is missing.
            long categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, -1);

            moveFragment.setDocumentIds(documentIds);
            moveFragment.setCategoryId(categoryId);
        } else if(fragment instanceof DeleteDocumentFragment) {
            DeleteDocumentFragment deleteFragment = (DeleteDocumentFragment) fragment;
            deleteFragment.setDeleteDocumentListener(this);

            ArrayList<String> documentIdStrings = getIntent().getStringArrayListExtra(EXTRA_DOCUMENT_IDS);
            List<Long> documentIds = new ArrayList<>();

            for(String value:documentIdStrings) {
                documentIds.add(Long.parseLong(value));
            }

            deleteFragment.setDocumentIds(documentIds);
        }
        else if(fragment instanceof RenameDocumentFragment) {
            RenameDocumentFragment renameFragment = (RenameDocumentFragment) fragment;
            renameFragment.setRenameDocumentListener(this);

            renameFragment.setRenameDocumentListener(this);
            renameFragment.setDocumentName(getIntent().getStringExtra(EXTRA_DOCUMENT_NAME));
        }
        else if(fragment instanceof SubmitDocumentFragment)
        {
            SubmitDocumentFragment submitDocumentFragment = (SubmitDocumentFragment) fragment;
            submitDocumentFragment.setSubmitDocumentListener(this);

                ArrayList<String> documentIdStrings = getIntent().getStringArrayListExtra(EXTRA_DOCUMENT_IDS);
                // Defaults to false when the extra is absent.
                isItSubmitInvoice = getIntent().getBooleanExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, false);

                List<Long> documentIds = new ArrayList<>();

                for (String value : documentIdStrings) {
                    documentIds.add(Long.parseLong(value));
                }

                submitDocumentFragment.setDocumentIds(documentIds);
                // An invoice submission replaces the back button with a close button.
                if(isItSubmitInvoice)
                {setBackButtonInvisible();
                    setCloseButtonVisible();}
        }
    }

    @Override
    public void onDeleteDocumentClick() {
        // Deletion returns RESULT_OK with no data attached.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRenameDocumentClick(String newName) {
        Intent intent = new Intent();
        // The new name comes back under the same key that brought the old name in.
        intent.putExtra(EXTRA_DOCUMENT_NAME, newName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onMoveDocumentClick(long newCategoryId) {
        Intent intent = new Intent();
        // The target category comes back under EXTRA_CATEGORY_ID, the key that brought the current
        // category in.
        intent.putExtra(EXTRA_CATEGORY_ID, newCategoryId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSubmitDocumentClick(SubmitData submitData) {
        Intent intent = new Intent();
        // serializeNulls writes null fields as explicit nulls, such as {"x":null}, instead of
        // leaving the keys out, so the receiver sees every SubmitData field.
        Gson addEvenNulls = new GsonBuilder().serializeNulls().create();
        intent.putExtra(EXTRA_SUBMIT_DOCUMENT_DATA, addEvenNulls.toJson(submitData));
        setResult(RESULT_OK, intent);
        finish();
    }
}
