package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.StringHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.ExpandableHeightGridView;
import de.i42.notfallapp2.documents.model.Category;
import de.i42.notfallapp2.documents.utils.DocumentsHelper;

import java.util.List;

/**
 * {@link de.i42.notfallapp2.core.view.ExpandableHeightGridView}-Adapter zur Darstellung der Dokument-Kategorien nur mit dem Namen der Kategorie
 */
public class DocumentsChooseCategoryAdapter extends ArrayAdapter<Category> implements View.OnClickListener {

    private final Context context;
    private OnChooseCategoryClickListener onChooseCategoryClickListener;
    /**
     * -1 matches no position, so no cell is forced visible and disabled as the previous category.
     */
    private int oldCategoryIndex = -1;

    /**
     * {@link DocumentsChooseCategoryAdapter} Konstruktor
     *
     * @param context       Der Activity Kontext
     * @param objects       Die Liste mit Elementen
     */
    public DocumentsChooseCategoryAdapter(Context context, List<Category> objects){

        super(context, -1, objects);

        this.context = context;
    }

    /**
     * Expects a list position, not a category id. It is compared with the position in getView.
     */
    public void setOldCategoryIndex(int oldCategoryIndex){

        this.oldCategoryIndex = oldCategoryIndex;
    }

    /**
     * {@link ArrayAdapter#getView(int, View, ViewGroup)}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // ViewHolder
        CategoryViewHolder holder;

        // Views are only inflated on first use and reused after that. The holder and the category
        // id use separate tag keys on the same view.
        if(convertView == null){

            // Item holen
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.documents_choose_category_grid_view_item, null);

            // Column Width für die Anzeige setzen. Achten hierbei auf gleich große Einträge
            ExpandableHeightGridView gridView = (ExpandableHeightGridView) parent;
            // Called on the parent for every newly inflated cell, before the column width is read.
            gridView.setExpanded(true);
            int columnWidth = gridView.getColumnWidth();

            // Square cells: width and height both equal the column width. Assumes the parent is an
            // ExpandableHeightGridView.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));

            // Click Listener zuweisen
            convertView.setOnClickListener(this);

            // ViewHolder erstellen
            holder = new CategoryViewHolder(convertView);

            // Tags setzen
            convertView.setTag(R.id.category_view_holder, holder);
        }
        else {

            // ViewHolder laden
            holder = (CategoryViewHolder) convertView.getTag(R.id.category_view_holder);
        }

        // ID der aktuellen Kategorie setzen, auch bei wiederverwendeten Views
        convertView.setTag(R.id.category_id, getItem(position).id);

        // Text setzen
        Category category = getItem(position);
        holder.text.setText(category.getName(context));

        // User-Dokumente Kategorie verstecken
        String categoryName = category.getName(context);
        boolean hideUserDocuments = false;
        // The user documents category is recognized by its localized display name. Because the
        // previous-category check below runs afterwards, the previous category is shown again even
        // if it was hidden here.
        if(categoryName.equals(StringHelper.getStringResourceByName("documents_category_user_documents", context))){
            if(!DocumentsHelper.isUserDocumentCategoryVisible(context)){
                hideUserDocuments = true;
                convertView.setVisibility(View.GONE);
            }
        }

        // bisherige Kategorie anzeigen, aber nicht auswählbar machen
        if(this.oldCategoryIndex == position) {

            //show
            convertView.setVisibility(View.VISIBLE);

            //disable
            convertView.setEnabled(false);
        }
        else{


            //hide
            if(hideUserDocuments || category.isReadOnly() || category.getName().equalsIgnoreCase("documents_category_invoices_invisible")) {

                // Read-only categories are hidden, and so is the one whose getName() matches
                // "documents_category_invoices_invisible" ignoring case. The exception is when
                // that category is the previous one.
                convertView.setVisibility(View.GONE);

            }

            //show
            else {

                // Visibility and enabled state are reset here because a recycled view may have
                // been hidden or disabled for another position.
                convertView.setVisibility(View.VISIBLE);

                //enable
                convertView.setEnabled(true);
            }
        }

        return convertView;
    }

    /**
     * {@link ArrayAdapter#getItemId(int)}
     */
    @Override
    public long getItemId(int position) {

        // Returns the category's id instead of the list position.
        long itemId;

        // ID aus der Kategorie holen
        itemId = this.getItem(position).id;

        return itemId;
    }

    /**
     * Setzt einen neuen OnChooseCategoryClickListener
     *
     * @param onChooseCategoryClickListener Der zu setzender private OnChooseCategoryClickListener
     */
    public void setOnChooseCategoryClickListener(OnChooseCategoryClickListener onChooseCategoryClickListener) {
        this.onChooseCategoryClickListener = onChooseCategoryClickListener;
    }

    /**
     * {@link android.view.View.OnClickListener}
     */
    @Override
    public void onClick(View v) {

        // Clicks are ignored while no listener is set. The clicked view is passed on together with
        // the category id taken from its tag.
        if (onChooseCategoryClickListener != null) {

            // ID holen
            long categoryStorageId = (Long)v.getTag(R.id.category_id);

            // Bestätigung abgeben
            onChooseCategoryClickListener.onChooseCategoryClick(v, categoryStorageId);
        }
    }

    // Interfaces
    public interface OnChooseCategoryClickListener{

        /**
         * Wird ausgelöst, sobald auf eine Kategorie geklickt wurde.
         *
         * @param view Von welcher View aus
         * @param categoryStorageId Storage ID der angeklickten Kategorie
         */
        void onChooseCategoryClick(View view, long categoryStorageId);
    }

    static class CategoryViewHolder{

        private AppTextView text;

        CategoryViewHolder(View itemView){

            // Views finden
            text = (AppTextView) itemView.findViewById(R.id.text);
        }
    }
}
