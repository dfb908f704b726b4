/*
 * Dialog that filters a supplier list by search word and supplier kind, storing both choices in a
 * SuppliersViewModel scoped to the host activity. onCreateDialog builds the view, wires the
 * listeners and starts getSupplierKinds, which requests the kinds in the background. The response
 * is reordered so the kind with id 0 comes first and the rest follow sorted by name.
 * populateSpinner then refills the spinner on the UI thread and restores the stored kind and
 * search word from the view model. supplierKindList and the spinner adapter are filled in the same
 * order, which lets a spinner position be turned back into a kind id. The reset button writes the
 * defaults back to both the widgets and the view model.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.supplier.SupplierHelper;
import de.i42.notfallapp2.supplier.SupplierKind;
import de.i42.notfallapp2.supplier.SupplierKindResponse;
import de.i42.notfallapp2.supplier.SupplierListGetRequest;
import de.i42.notfallapp2.supplier.SuppliersViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SupplierSearchDialogFragment extends AppCompatDialogFragment {

    /**
     * Default values that the reset button writes back. Kind 0 is the id that the loaded list
     * always places at position 0.
     */
    private final String searchWordDefault = "";
    private final int kindDefault = 0;
    Button resetButton;
    Button closeButton;
    SearchView searchView;
    SearchableSpinner supplierKindSpinner;

    ArrayAdapter<String> supplierKindAdapter;
    SuppliersViewModel viewModel;
    /**
     * Kept index-aligned with supplierKindAdapter: entry i in the spinner is the kind at index i
     * here.
     */
    List<SupplierKind> supplierKindList;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Scoped to the activity, so the filter values written here are the same instance the
        // activity and its other fragments read.
        viewModel = new ViewModelProvider(getActivity()).get(SuppliersViewModel.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the view is only attached when the AlertDialog is shown.
        View dialogView = inflater.inflate(R.layout.fragment_suppliers_search_dialog, null);
        resetButton = dialogView.findViewById(R.id.reset_button);
        closeButton = dialogView.findViewById(R.id.close_button);
        searchView = dialogView.findViewById(R.id.search_view);
        // Expands the search view at once so its text field is visible without tapping the icon.
        searchView.onActionViewExpanded();
        supplierKindSpinner = dialogView.findViewById(R.id.supplier_kind_spinner);

        supplierKindList = new ArrayList<>();

        builder.setView(dialogView);

        supplierKindAdapter = new ArrayAdapter<>(getContext(), R.layout.country_spinner_item, new ArrayList<>());
        supplierKindSpinner.setAdapter(supplierKindAdapter);
        supplierKindSpinner.setTitle(getString(R.string.supplier_kind_spinner_title));
        supplierKindSpinner.setPositiveButton(getString(R.string.supplier_kind_spinner_close_button));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupplierSearchDialogFragment.this.dismiss();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke is stored in the view model. Returning false leaves SearchView's
                // default handling in place.
                viewModel.setSearchWord(getContext(), s);
                return false;
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting position 0 works here because the loaded list puts the id 0 kind
                // first, so position and id are both 0.
                supplierKindSpinner.setSelection(kindDefault);
                viewModel.setSupplierKind(getContext(), kindDefault);
                // Passing true submits the query; the empty word is also written explicitly to the
                // view model on the next line.
                searchView.setQuery(searchWordDefault, true);
                viewModel.setSearchWord(getContext(), searchWordDefault);
            }
        });

        getSupplierKinds();

        supplierKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is mapped to an id through supplierKindList, which relies on that
                // list being in the same order as the adapter.
                int selectedSupplierKindId = supplierKindList.get(i).id;
                viewModel.setSupplierKind(getContext(), selectedSupplierKindId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return builder.create();
    }

    void getSupplierKinds() {
        // Runs the network request on AsyncTask's background executor, so the dialog is not
        // blocked while kinds load.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> dataMap = new HashMap<>();
                SupplierListGetRequest request = new SupplierListGetRequest(getContext(), getSupplierKindUrl(), getToken(), dataMap);
                Api api = new Api();
                ApiResponseListener apiResponseListener = new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse response) {

                        Log.d("SuppliersActivity", "onFinish");

                        // The cast holds because the response object handed to api.get below is a
                        // SupplierKindResponse carrying this listener.
                        SupplierKindResponse supplierKindResponse = (SupplierKindResponse) response;

                        List<SupplierKind> sortedList = new ArrayList<>();
                        // Placed first in every case. If the response has no id 0 entry, it is
                        // still added, with the default field values of a new SupplierKind.
                        SupplierKind firstValue = new SupplierKind();


                        // Entries with id 0 are pulled out for the front of the list; if there are
                        // several, the last one's name is kept.
                        for (int i = 0; i < supplierKindResponse.supplierKindList.size(); i++) {
                            if (supplierKindResponse.supplierKindList.get(i).id != 0) {
                                sortedList.add(supplierKindResponse.supplierKindList.get(i));
                            } else {
                                firstValue.name = supplierKindResponse.supplierKindList.get(i).name;
                                firstValue.id = 0;
                            }
                        }
                        // Uses natural String order, which is case-sensitive: for example
                        // "Zahnarzt" sorts before "apotheke" because uppercase letters come first.
                        Collections.sort(sortedList, Comparator.comparing(supplierKind -> supplierKind.name));

                        // The same list object is refilled in place, so the item-selected
                        // listener, which reads this field, sees the new entries.
                        supplierKindList.clear();
                        supplierKindList.add(firstValue);
                        supplierKindList.addAll(sortedList);

                        populateSpinner(supplierKindList);
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // Failures are only printed, so the spinner stays empty and no kind can be
                        // chosen.
                        exception.printStackTrace();
                    }
                };
                api.get(request, new SupplierKindResponse(apiResponseListener));
            }
        });
    }

    /**
     * The names are collected on the calling thread, and the adapter is only touched on the UI
     * thread. Nothing happens if the fragment is no longer attached to an activity.
     */
    void populateSpinner(List<SupplierKind> supplierKindList) {
        List<String> supplierStringList = new ArrayList<>();
        for (int i = 0; i < supplierKindList.size(); i++) {
            supplierStringList.add(supplierKindList.get(i).name);
        }
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                supplierKindAdapter.clear();
                supplierKindAdapter.addAll(supplierStringList);
                supplierKindAdapter.notifyDataSetChanged();
                // The selection is restored only after the adapter is filled, so the position
                // being selected exists.
                setSelectedItemOfSpinner();
                setSearchWord();
            }
        });
    }

    void setSelectedItemOfSpinner() {

        // Finds the position of the stored kind id and falls back to position 0 when it is not in
        // the list.
        final int selectedKindId = viewModel.getSupplierKind(getContext());
        int selectedItemPosition = 0;
        for (int i = 0; i < supplierKindList.size(); i++) {
            if (supplierKindList.get(i).id == selectedKindId) {
                selectedItemPosition = i;
                break;
            }
        }
        supplierKindSpinner.setSelection(selectedItemPosition);
    }

    void setSearchWord() {
        final String searchWord = viewModel.getSearchWord(getContext());
        // Blank words are not restored: for example "  " trims to length 0 and leaves the search
        // view untouched.
        if (searchWord.trim().length() > 0) {
            searchView.onActionViewExpanded();
            searchView.setQuery(searchWord, true);
            // Focus is cleared after restoring the word so that the keyboard does not open by
            // itself.
            searchView.clearFocus();
        }
    }

    /**
     * Reads the login token from the preferences under the key that DefaultConfig supplies.
     */
    String getToken() {
        DefaultConfig config = new DefaultConfig(getContext());
        return Preferences.get(config.getPrefLoginTokenKey(), "", getContext());
    }

    String getSupplierKindUrl() {
        final DefaultConfig config = new DefaultConfig(getContext());

        config.getRegistrationType();
        // The URL is the base URL, then the postfix resource, then a language code: "de" when the
        // device language is German and "en" for any other language.
        String supplierListGetUrl = SupplierHelper.getSupplierBaseUrl(getContext()) + getString(R.string.supplier_Kind_list_url_postfix);

        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("de")) {
            supplierListGetUrl += "de";
        } else {
            supplierListGetUrl += "en";
        }
        return supplierListGetUrl;
    }
}
