/*
 * Shows invoice claims in a RecyclerView, one row per claim with a date, a description and a
 * status icon. The adapter works directly on the list passed to its constructor, so clear and
 * addAll change the caller's list too. Tapping a row hands the claim to
 * AppActivity.onInvoiceClaimItemDetailClick, which requires the adapter's context to be an
 * AppActivity.
 */
package de.i42.notfallapp2.invoiceclaim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.InvoiceClaimStatus;

import java.util.List;

public class InvoiceClaimListAdapter  extends RecyclerView.Adapter {

    protected Context context;
    /**
     * Shared with the caller, not copied; getItemCount and onBindViewHolder read it live.
     */
    private List<InvoiceClaim> invoiceClaimList;


    public InvoiceClaimListAdapter(Context context, List<InvoiceClaim> invoiceClaimList) {
        this.context = context;
        this.invoiceClaimList = invoiceClaimList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.document_invoice_list_item, parent, false);
        return new InvoiceClaimViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position must lie within the current list. The cast holds because onCreateViewHolder
        // only ever creates InvoiceClaimViewHolder instances.
        InvoiceClaim item = invoiceClaimList.get(position);
        ((InvoiceClaimViewHolder) holder).bind(item);
    }

    @Override
    public int getItemCount() {
        return invoiceClaimList.size();
    }



    public InvoiceClaim getItem(int position) {
        return invoiceClaimList.get(position);
    }

    /**
     * Neither clear nor addAll calls a notify method, so the caller must tell the adapter
     * afterwards that the data changed.
     */
    public void clear() {
        invoiceClaimList.clear();
    }


    /**
     * Appends while keeping the existing claims, and returns whether the list changed.
     */
    public boolean addAll(List<InvoiceClaim> invoiceClaimList) {
        return this.invoiceClaimList.addAll(invoiceClaimList);
    }



    public class InvoiceClaimViewHolder extends RecyclerView.ViewHolder {

        private InvoiceClaim invoiceClaim;

        TextView descriptionTextView;
        TextView dateTextView;
        ImageView statusImageView;
        ConstraintLayout mainLayout;

        InvoiceClaimViewHolder(final View itemView) {
            super(itemView);

            dateTextView = itemView.findViewById(R.id.date);
            descriptionTextView = itemView.findViewById(R.id.description);
            statusImageView = itemView.findViewById(R.id.status_image_view);
            mainLayout = itemView.findViewById(R.id.main_layout);

        }

        /**
         * created is multiplied by 1000, e.g. 1700000000 s becomes 1700000000000 ms; a claim
         * without it shows no date. description may be null or empty.
         */
        void bind(final InvoiceClaim invoiceClaim) {
            this.invoiceClaim = invoiceClaim;

            // created is in seconds, the converter expects milliseconds
            String date = DateHelper.convertDate(DateConverter.fromTimestamp(invoiceClaim.created == null ? null : invoiceClaim.created * 1000L), "dd.MM.yy");

            dateTextView.setText(date);
            descriptionTextView.setText(invoiceClaim.description);

            // A null or empty description shows "-" instead of a blank line. This overrides the text set
            // just above.
            if (invoiceClaim.description == null || invoiceClaim.description.isEmpty())
                descriptionTextView.setText("-");


            // A new listener is attached on each bind, replacing the one from the row's previous
            // claim, so a recycled row opens the claim it now shows.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Throws ClassCastException if the adapter was built with a context that is
                    // not an AppActivity.
                    AppActivity activity = (AppActivity) context;
                    activity.onInvoiceClaimItemDetailClick(invoiceClaim, true);
                }
            });

            setStatus(invoiceClaim.status);
        }

        /**
         * Maps the status number to an InvoiceClaimStatus. When none matches, the image view is
         * not touched, so a recycled row keeps whatever icon it already had.
         */
        void setStatus(int statusNumber) {
            InvoiceClaimStatus invoiceClaimStatus = InvoiceClaimStatus.getInvoiceClaimStatus(statusNumber);

            if (invoiceClaimStatus != null)
                statusImageView.setImageResource(invoiceClaimStatus.getIcon());
        }
    }

}
