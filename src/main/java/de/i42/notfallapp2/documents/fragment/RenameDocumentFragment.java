/*
 * Lets the user edit a document's name and hands the typed text to a host-supplied listener when
 * the rename button is pressed. The host supplies the current name and the listener through
 * setters. The name is only read when the view is created, so it has to be set before that.
 */
package de.i42.notfallapp2.documents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.KeyboardHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppEditText;

public class RenameDocumentFragment extends BaseFragment {

    private RenameDocumentListener listener;
    private AppEditText nameEditText;
    private AppButton renameButton;
    private String documentName;

    public interface RenameDocumentListener {
        void onRenameDocumentClick(String name);
    }

    public void setRenameDocumentListener(RenameDocumentListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_rename);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Calling this after the view exists does not change the text already shown.
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_documents_rename, container, false);

        nameEditText = (AppEditText) v.findViewById(R.id.name);
        nameEditText.setText(documentName);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Done key only hides the keyboard and consumes the action; it does not
                // rename, so the button is the only way to submit.
                if(i == EditorInfo.IME_ACTION_DONE) {
                    KeyboardHelper.hideKeyboard(getActivity());
                    return true;
                }

                // Returning false leaves other editor actions to the default handling.
                return false;
            }
        });

        renameButton = (AppButton) v.findViewById(R.id.rename);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click is dropped; the text is passed as typed, untrimmed
                // and possibly empty.
                if(listener != null) {
                    listener.onRenameDocumentClick(nameEditText.getText().toString());
                }
            }
        });

        return v;
    }
}
