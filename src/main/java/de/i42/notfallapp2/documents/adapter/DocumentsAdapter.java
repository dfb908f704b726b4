package de.i42.notfallapp2.documents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.StringHelper;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.documents.model.CategoryWithDocuments;
import de.i42.notfallapp2.documents.utils.DocumentsHelper;

import java.util.List;

/**
 * {@link GridView}-Adapter zur Darstellung der Dokument-Kategorien, mit Anzahl und Name
 */
public class DocumentsAdapter extends ArrayAdapter<CategoryWithDocuments> implements View.OnClickListener {

    private final Context context;
    private OnCategoryClickListener onCategoryClickListener;

    /**
     * {@link DocumentsAdapter} Konstruktor
     *
     * @param context       Der Kontext. Darf nicht <code>null</code> sein.
     * @param objects       Die Liste mit Elementen. Darf nicht <code>null</code> sein.
     */
    public DocumentsAdapter(Context context, List<CategoryWithDocuments> objects){
        // The layout id -1 is never inflated, because getView is overridden and inflates its own
        // layout.
        super(context, -1, objects);

        this.context = context;
    }

    /**
     * {@link ArrayAdapter#getView(int, View, ViewGroup)}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // ViewHolder
        CategoryViewHolder holder;

        // Views are only inflated on first use and reused after that. The holder and the category
        // id are stored under separate tag keys so both can be kept on the same view.
        if(convertView == null){

            // Item holen
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout params are set explicitly just below.
            convertView = layoutInflater.inflate(R.layout.documents_grid_view_item, null);

            // Column Width für die Anzeige setzen. Achten hierbei auf gleich große Einträge
            int columnWidth = ((GridView) parent).getColumnWidth();
            // Square cells: width and height both equal the grid's column width. For example, a
            // 240 px column gives a 240×240 cell. Assumes the parent is a GridView.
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
        convertView.setTag(R.id.category_id, getItem(position).getCategoryId());

        // Kategorie holen
        CategoryWithDocuments categoryItem = getItem(position);

        // Aktiv Zustand setzen
        holder.setEnabled(categoryItem.getDocumentsCount() != 0);

        // Texte setzen
        holder.count.setText(String.valueOf(categoryItem.getDocumentsCount()));
        holder.text.setText(categoryItem.getCategoryName(context));

        // User-Dokumente Kategorie verstecken
        holder.itemView.setVisibility(View.VISIBLE);
        String categoryName = ((CategoryWithDocuments)categoryItem).getCategoryName(context);
        // The category is recognized by its displayed name, compared with the localized string
        // resource, not by its id.
        if(categoryName.equals(StringHelper.getStringResourceByName("documents_category_user_documents", context))){
            if(!DocumentsHelper.isUserDocumentCategoryVisible(context)){
                // Hidden only when the helper reports the user documents category as not visible.
                holder.itemView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Setzt einen neuen OnCategoryClickListener
     *
     * @param onCategoryClickListener Der zu setzender private OnCategoryClickListener
     */
    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    /**
     * {@link android.view.View.OnClickListener}
     */
    @Override
    public void onClick(View v) {

        // Clicks are ignored while no listener is set. The id tag is set in getView for every
        // bound view, so the Long cast finds a value.
        if (onCategoryClickListener != null) {

            // ID holen
            long categoryId = (Long)v.getTag(R.id.category_id);

            // Bestätigung abgeben
            onCategoryClickListener.onCategoryClick(categoryId);
        }
    }

    // Interfaces
    public interface OnCategoryClickListener{

        /**
         * Wird ausgelöst, sobald auf eine Kategorie geklickt wurde.
         *
         * @param categoryId Storage ID der angeklickten Kategorie
         */
        void onCategoryClick(long categoryId);
    }

    /**
     * Holds the views looked up once per inflated cell, so recycled cells skip findViewById.
     */
    static class CategoryViewHolder{

        private AppTextView count;
        private AppTextView text;
        private View itemView;

        CategoryViewHolder(View itemView){

            this.itemView = itemView;

            // Views finden
            count = (AppTextView) itemView.findViewById(R.id.count);
            text = (AppTextView) itemView.findViewById(R.id.text);
        }

        /**
         * getView disables a cell when its category has a document count of 0.
         */
        void setEnabled(boolean enabled){
            itemView.setEnabled(enabled);
        }
    }
}
