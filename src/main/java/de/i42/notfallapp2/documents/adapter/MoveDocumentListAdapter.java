/*
 * Document list adapter for moving documents: it reuses the parent adapter and leaves its row
 * setup hook empty.
 */
package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.view.View;

import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;

import java.util.List;

public class MoveDocumentListAdapter extends ActionDocumentListAdapter {

    public MoveDocumentListAdapter(Context context, List<DocumentWithCategoryAndPhotos> objects) {
        super(context, objects);
    }

    /**
     * The setup hook adds nothing to each row here.
     */
    @Override
    protected void setup(View itemView) {
        //nothing to do here
    }

}
