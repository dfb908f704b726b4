/*
 * Document list adapter for submitting documents: on top of the parent adapter's behaviour, each
 * row gets the primary view background colour and padding taken from dimension resources.
 */
package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;

import java.util.List;

public class SubmitDocumentListAdapter extends ActionDocumentListAdapter {

    public SubmitDocumentListAdapter(Context context, List<DocumentWithCategoryAndPhotos> objects) {

        super(context, objects);
    }

    @Override
    protected void setup(View itemView) {
        // context is the inherited field, since this class declares none.
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewPrimaryBackground));

        Resources resources = context.getResources();
        // getDimensionPixelSize converts each dimension to whole pixels for the current screen
        // density, which is what setPadding expects.
        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.submit_documents_list_item_padding_horizontal);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.submit_documents_list_item_padding_vertical);

        itemView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

}
