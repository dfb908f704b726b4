/*
 * Shows a dialog that filters invoice claims by search word, status and per-insurant visibility.
 * Each choice is written into an InvoiceClaimViewModel scoped to the hosting activity, and the
 * stored word and status are read back on opening so earlier filters reappear. Spinner positions
 * are offset by one: position 0 means all statuses and position n maps to
 * InvoiceClaimStatus.values()[n - 1]. The insurant list mirrors the view model's LiveData while
 * the view exists.
 */
package de.i42.notfallapp2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.documents.model.InvoiceClaimStatus;
import de.i42.notfallapp2.insurancecard.Insurant;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaimSearchInsurantListAdapter;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaimViewModel;

import java.util.ArrayList;
import java.util.List;

public class InvoiceClaimSearchFragment  extends AppCompatDialogFragment {

    /**
     * Value stored in the view model when no status filter is chosen. It is compared against real
     * status numbers when the spinner position is restored.
     */
    public  static  int STATUS_NUMBER_FOR_ALL_STATUSES = InvoiceClaimViewModel.SELECTED_STATUS_DEFAULT;

    SearchView searchView;
    SearchableSpinner spinner;
    Button resetButton;
    Button closeButton;
    RecyclerView recyclerView;

    InvoiceClaimViewModel viewModel;
    InvoiceClaimStatus[] invoiceClaimStatusArray;
    InvoiceClaimSearchInsurantListAdapter insurantListAdapter;
    /**
     * Backing list owned by the adapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    List<Insurant> insurantList;

    ArrayAdapter<String> statusAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_invoice_claim_search, container, false);

        // Scoped to the activity, so the filter state outlives this dialog and is shared by other
        // fragments of that activity.
        viewModel = new ViewModelProvider(getActivity()).get(InvoiceClaimViewModel.class);

        invoiceClaimStatusArray = InvoiceClaimStatus.values();
        insurantList = new ArrayList<>();

        recyclerView = v.findViewById(R.id.insurants_recycler_view);
        insurantListAdapter = new InvoiceClaimSearchInsurantListAdapter(getActivity(), getContext(), insurantList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(insurantListAdapter);

        resetButton = v.findViewById(R.id.reset_button);
        closeButton = v.findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceClaimSearchFragment.this.dismiss();
            }
        });

        spinner = v.findViewById(R.id.state_spinner);
        spinner.setTitle(getString(R.string.invoice_search_state_spinner_select_item_title));
        spinner.setPositiveButton(getResources().getString(R.string.invoice_search_state_spinner_close_button_title));

        searchView = v.findViewById(R.id.search_view);
        // Keeps the search field expanded, so it shows as a text field rather than a collapsed
        // icon.
        searchView.onActionViewExpanded();
        searchView.setQueryHint("");

        // Restores the stored word before the listener is attached, so restoring does not send it
        // back into the view model.
        searchView.setQuery(viewModel.getSearchWord(), true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke updates the filter word. Returning false leaves the default
                // SearchView handling in place.
                viewModel.setSearchWord(newText);
                return false;
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached by now, so clearing the query already sets an empty
                // word; the next line sets it again explicitly.
                searchView.setQuery("", true);
                viewModel.setSearchWord("");
                // Marks every insurant visible again. The adapter holds the same Insurant objects
                // copied from the LiveData, so the refresh shows the flags.
                for(Insurant insurant : viewModel.getInsurantList()) {
                    insurant.setIsShowingInInvoiceSearch(true);
                }
                viewModel.setSelectedStatus(STATUS_NUMBER_FOR_ALL_STATUSES);
                // If the selection changes, this fires onItemSelected with position 0, which sets
                // the all-statuses value again.
                spinner.setSelection(0);
                insurantListAdapter.notifyDataSetChanged();
            }
        });


        // Starts empty; populateSpinner fills it with the "all" entry followed by one entry per
        // status.
        statusAdapter =  new ArrayAdapter<String>(getContext(), R.layout.country_spinner_item, new ArrayList<>() );
        spinner.setAdapter(statusAdapter);
        populateSpinner();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    viewModel.setSelectedStatus(STATUS_NUMBER_FOR_ALL_STATUSES);
                } else {
                    // Shifts past the "all" entry: position 3 reads values()[2].
                    int statusNumber = invoiceClaimStatusArray[position - 1].getStatusNumber();
                    viewModel.setSelectedStatus(statusNumber);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tied to the view lifecycle, so the observer stops when the dialog's view is destroyed.
        viewModel.getInsurantListLiveData().observe(getViewLifecycleOwner(), new Observer<List<Insurant>>() {
            @Override
            public void onChanged(List<Insurant> insurants) {
                insurantList.clear();
                for(int i=0;i<insurants.size();i++) {
                    insurantList.add(insurants.get(i));
                }
                insurantListAdapter.notifyDataSetChanged();
            }
        });

        return v;
    }

    void populateSpinner(){
        final List<String> invoiceClaimStatusStringList = new ArrayList<>();
        invoiceClaimStatusStringList.add(getString(R.string.invoice_claim_status_all));

        for (int i = 0; i < invoiceClaimStatusArray.length; i++) {
            invoiceClaimStatusStringList.add(getString(invoiceClaimStatusArray[i].getStatusName()));
        }

        // Called from onCreateView on the UI thread, where runOnUiThread runs the block
        // immediately. The selection is restored only after the items exist.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusAdapter.clear();
                statusAdapter.addAll(invoiceClaimStatusStringList);
                statusAdapter.notifyDataSetChanged();
                setSelectedItemOfSpinner();
            }
        });
    }


    void setSelectedItemOfSpinner(){
        // Maps the stored status number back to a spinner position; a number that matches no
        // status leaves position 0.
        int selectedStatusNumber = viewModel.getSelectedStatus();

        int position = 0;
        if(selectedStatusNumber != STATUS_NUMBER_FOR_ALL_STATUSES) {
            for (int i = 0; i < invoiceClaimStatusArray.length; i++) {
                if(invoiceClaimStatusArray[i].getStatusNumber() == selectedStatusNumber)  {
                    // Adds one for the leading "all" entry, so values()[2] maps to position 3.
                    position = i + 1;
                    break;
                }
            }
        }
        spinner.setSelection(position);
    }

}
