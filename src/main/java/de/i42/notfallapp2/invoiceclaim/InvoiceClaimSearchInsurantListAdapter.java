/*
 * Lists insurants, each with a switch that sets whether that insurant is included in the invoice
 * search. Flipping a switch stores the choice on the Insurant, then reposts the current invoice
 * claim list through the activity's InvoiceClaimViewModel so its observers run again with the new
 * selection. Like the claim adapter, it works directly on the caller's list.
 */
package de.i42.notfallapp2.invoiceclaim;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.insurancecard.Insurant;

import java.util.List;

public class InvoiceClaimSearchInsurantListAdapter extends RecyclerView.Adapter{


    protected Context context;
    private List<Insurant> insurantList;
    Activity activity;


    public InvoiceClaimSearchInsurantListAdapter(Activity activity, Context context, List<Insurant> insurantList) {
        this.context = context;
        this.insurantList = insurantList;
        this.activity = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.invoice_claim_search_insurant_item, parent, false);
        return new InvoiceClaimSearchInsurantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Insurant item = insurantList.get(position);
        ((InvoiceClaimSearchInsurantViewHolder) holder).bind(item);
    }

    @Override
    public int getItemCount() {
        return insurantList.size();
    }



    public Insurant getItem(int position) {
        return insurantList.get(position);
    }

    public void clear() {
        insurantList.clear();
    }


    public boolean addAll(List<Insurant> insurantList) {
        return this.insurantList.addAll(insurantList);
    }


    /**
     * A ViewModelProvider scoped to the activity returns the same InvoiceClaimViewModel instance
     * the activity uses. Posting its own list back is what makes observers re-filter, since the
     * list content itself is unchanged. Requires activity to be an AppActivity.
     */
    void updateSearch() {

        AppActivity parentActivity = (AppActivity) activity;
        InvoiceClaimViewModel invoiceClaimViewModel = new ViewModelProvider(parentActivity).get(InvoiceClaimViewModel.class);

        // refresh invoice claim list
        invoiceClaimViewModel.setInvoiceClaimList(invoiceClaimViewModel.getInvoiceClaimList());
    }


    public class InvoiceClaimSearchInsurantViewHolder extends RecyclerView.ViewHolder {

        private Insurant insurant;

        TextView insurantName;
        Switch insurantSwitch;

        InvoiceClaimSearchInsurantViewHolder(final View itemView) {
            super(itemView);

            insurantName = itemView.findViewById(R.id.insurant_name);

            insurantSwitch = itemView.findViewById(R.id.insurant_switch);

            // The listener is set once per holder and reads the insurant field, so it always acts
            // on whichever insurant the holder was last bound to.
            insurantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    insurant.setIsShowingInInvoiceSearch(isChecked);
                    updateSearch();
                }
            });


        }


        void bind(final Insurant insurant) {
            // insurant is assigned before setChecked because setChecked fires the listener when
            // the state changes; the listener then writes the same flag back to this insurant and
            // refreshes the search.
            this.insurant = insurant;

            insurantName.setText(insurant.getName());
            insurantSwitch.setChecked(insurant.getIsShowingInInvoiceSearch());
        }


    }

}
