/*
 * Shows suppliers in a RecyclerView, each row giving name_1 and kind, and opens a popup with the
 * supplier's details when a row is tapped. The adapter keeps the list passed to its constructor,
 * so clear and addAll change that same list. The view holder is an inner class, so its click
 * listener can reach the adapter's context and the helpers that join a supplier's name and address
 * fields into newline-separated text.
 */
package de.i42.notfallapp2.supplier;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.PopupImageActivity;
import de.i42.notfallapp2.core.utils.StringHelper;
import de.i42.notfallapp2.fragment.supplierDetailsFragment;

import java.util.List;

/**
 * Declared with the raw Adapter type, so onBindViewHolder casts each holder to
 * SupplierListViewHolder.
 */
public class SupplierListAdapter extends RecyclerView.Adapter {

    protected Context context;

    private List<Supplier> supplierList;

    public SupplierListAdapter(Context context, List<Supplier> supplierList) {
        this.context = context;
        this.supplierList = supplierList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.supplier_list_item, parent, false);

        return new SupplierListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Supplier item = supplierList.get(position);
        SupplierListViewHolder supplierListViewHolder = (SupplierListViewHolder) holder;
        supplierListViewHolder.bind(item);
    }

    @Override
    public int getItemCount() {
        return supplierList.size();
    }

    public Supplier getItem(int position) {
        return supplierList.get(position);
    }

    /**
     * Neither clear nor addAll calls a notify method, so the caller must refresh the adapter after
     * changing the data.
     */
    public void clear() {
        supplierList.clear();
    }

    public boolean addAll(List<Supplier> supplierList) {
        return this.supplierList.addAll(supplierList);
    }

    /**
     * Joins the trimmed non-blank names with a newline between them, e.g. name_1 " A " and name_2
     * "B" give "A\nB", while a blank name_1 gives just "B" with no leading newline. Both fields
     * must be non-null.
     */
    String getSupplierAllNames(Supplier selectedSupplier) {

        String names = "";

        if (selectedSupplier.name_1.trim().length() > 0) {
            names += selectedSupplier.name_1.trim();
        }

        if (selectedSupplier.name_2.trim().length() > 0) {
            if (names.trim().length() > 0) {
                names += "\n";
            }
            names += selectedSupplier.name_2.trim();
        }

        return names;
    }

    /**
     * Same joining for the four address lines: blank lines are dropped and a newline goes only
     * between kept ones, e.g. "Main St 1", "  ", "Town", "" give "Main St 1\nTown".
     */
    String getSupplierAllAddresses(Supplier selectedSupplier) {

        String addresses = "";

        if (selectedSupplier.address_1.trim().length() > 0) {
            addresses += selectedSupplier.address_1.trim();
        }

        if (selectedSupplier.address_2.trim().length() > 0) {
            if (addresses.trim().length() > 0) {
                addresses += "\n";
            }
            addresses += selectedSupplier.address_2.trim();
        }

        if (selectedSupplier.address_3.trim().length() > 0) {
            if (addresses.trim().length() > 0) {
                addresses += "\n";
            }
            addresses += selectedSupplier.address_3.trim();
        }

        if (selectedSupplier.address_4.trim().length() > 0) {
            if (addresses.trim().length() > 0) {
                addresses += "\n";
            }
            addresses += selectedSupplier.address_4.trim();
        }

        return addresses;
    }

    public class SupplierListViewHolder extends RecyclerView.ViewHolder {

        private Supplier supplier;
        TextView nameTextView;
        TextView kindTextView;

        ConstraintLayout layout;

        SupplierListViewHolder(final View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.name);
            kindTextView = itemView.findViewById(R.id.kind_text_view);
            layout = itemView.findViewById(R.id.layout);
        }

        void bind(Supplier supplier) {

            this.supplier = supplier;

            nameTextView.setText(supplier.name_1);
            kindTextView.setText(supplier.kind);

            // A new listener is set on every bind, so a recycled row always opens the supplier it
            // currently shows.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup activity gets the detail fragment's class name plus only strings:
                    // the joined names and addresses, the raw phone, the website passed through
                    // getFormattedWebsite and the coordinate strings.
                    Intent intent = new Intent(context, PopupImageActivity.class);
                    intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", supplierDetailsFragment.class.getName());

                    String supplierNames = getSupplierAllNames(supplier);
                    String supplierAddresses = getSupplierAllAddresses(supplier);

                    intent.putExtra("EXTRAS_SUPPLIER_NAME", supplierNames);
                    intent.putExtra("EXTRAS_SUPPLIER_ADDRESS", supplierAddresses);
                    intent.putExtra("EXTRAS_SUPPLIER_TELEPHONE", supplier.phone);
                    intent.putExtra("EXTRAS_SUPPLIER_WEBSITE", StringHelper.getFormattedWebsite(supplier.website));
                    intent.putExtra("EXTRAS_SUPPLIER_LAT", supplier.latitude);
                    intent.putExtra("EXTRAS_SUPPLIER_LNG", supplier.longitude);

                    context.startActivity(intent);
                }
            });
        }

    }
}
