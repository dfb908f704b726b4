/*
 * Asks the user to confirm deleting one or more documents and passes the confirmation to a
 * DeleteDocumentListener, which carries out the deletion. The ids are used only to choose singular
 * or plural wording.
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

import java.util.List;

public class DeleteDocumentFragment extends BaseFragment {

    public interface DeleteDocumentListener {
        void onDeleteDocumentClick();
    }

    /**
     * Must be set through setDocumentIds before the view is created, because onCreateView reads
     * its size; it is not kept in the saved instance state.
     */
    private List<Long> documentIds;
    private DeleteDocumentListener listener;
    private AppButton deleteButton;

    public void setDeleteDocumentListener(DeleteDocumentListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_delete);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_delete, container, false);
        AppTextView delete_confirm_text = view.findViewById(R.id.confirm_text);
        // Two or more ids select the plural label; a single id or an empty list selects the
        // singular.
        delete_confirm_text.setText(documentIds.size() > 1 ? getString(R.string.documents_delete_dialog_label_plural) : getString(R.string.documents_delete_dialog_label));
        this.deleteButton = view.findViewById(R.id.confirm);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, the button does nothing.
                if (listener != null)
                    listener.onDeleteDocumentClick();
            }
        });
        return view;
    }

    public void setDocumentIds(List<Long> ids) {
        this.documentIds = ids;
    }
}
