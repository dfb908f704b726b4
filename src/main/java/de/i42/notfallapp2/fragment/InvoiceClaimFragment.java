/*
 * Loads the user's invoice claims and shows a filtered list of them. On view creation the fragment
 * shows a progress overlay and sets the action-bar logo. It then requests the insured persons, and
 * only once that request ends, whether it succeeds or fails, does it fetch the claims on a
 * background thread. Results are stored in an activity-scoped view model. Observers on the search
 * word, the selected status, the claim list and the insurant list each rerun searchInList, which
 * rebuilds the adapter's list from the view model. The activity's invoice search icon is visible
 * only while this fragment is started.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.document.SpinnersGetRequest;
import de.i42.notfallapp2.document.SpinnersResponse;
import de.i42.notfallapp2.insurancecard.Insurant;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaim;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaimListAdapter;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaimListResponse;
import de.i42.notfallapp2.invoiceclaim.InvoiceClaimViewModel;
import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InvoiceClaimFragment extends BaseFragment {


    InvoiceClaimViewModel viewModel;

    DefaultConfig config;

    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps pointing at the same object for the life of the view.
     */
    List<InvoiceClaim> invoiceClaimList;
    InvoiceClaimListAdapter invoiceClaimListAdapter;
    ConstraintLayout progressBarLayout;

    public static InvoiceClaimFragment create() {
        return new InvoiceClaimFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.invoice_claim_title);
    }

    @Override
    public ImageHeaderDecorator getHeader(Context context) {
        return new ImageHeaderDecorator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document_invoice_claim, container, false);

        // Taking the view model from the activity instead of the fragment keeps its data alive
        // past this fragment's view and lets other fragments of that activity read and change the
        // same values.
        viewModel = new ViewModelProvider(this.getActivity()).get(InvoiceClaimViewModel.class);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBarLayout = rootView.findViewById(R.id.progress_bar_layout);
        // The overlay stays up until the claim request finishes or fails, and stopProgressBar
        // hides it in both cases.
        progressBarLayout.setVisibility(View.VISIBLE);
        config = new DefaultConfig(getContext());
        setLogoInActionBar();

        // Starts the load chain: insurants first, then claims (see getInsurantData).
        getInsurantData();

        invoiceClaimList = new ArrayList<>();
        invoiceClaimListAdapter = new InvoiceClaimListAdapter(this.getContext(), invoiceClaimList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(invoiceClaimListAdapter);

            viewModel.getSearchWordLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override

                public void onChanged(String s) {
                   searchInList();
            }
            });

        viewModel.getInvoiceClaimLiveDataList().observe(getViewLifecycleOwner(), new Observer<List<InvoiceClaim>>() {
            @Override

            public void onChanged(List<InvoiceClaim> list) {
                // The full list is copied in, but the searchInList call right after clears it
                // again and keeps only the matching claims.
                invoiceClaimList.clear();
                for(int i=0; i<list.size();i++)
                invoiceClaimList.add(list.get(i));
               invoiceClaimListAdapter.notifyDataSetChanged();
               searchInList();
            }
        });

       viewModel.getSelectedStatusLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
           @Override
           public void onChanged(Integer integer) {
               searchInList();
           }
       });

        viewModel.getInsurantListLiveData().observe(getViewLifecycleOwner(), new Observer<List<Insurant>>() {
            @Override
            public void onChanged(List<Insurant> integer) {
                searchInList();
            }
        });
        return rootView;
    }

    /**
     * A claim is kept only when three things hold. Its description contains the search word,
     * ignoring case and outer whitespace. Its status equals the selected status, or the selection
     * is the all-statuses number. Its trimmed insurant id matches an entry of the view model's
     * insurant search list. Example: the search word " rech " becomes "rech", which is contained
     * in "rechnung zahnarzt", so that description passes. An empty search word matches every
     * description.
     */
    void searchInList() {
        List<InvoiceClaim> list = viewModel.getInvoiceClaimList();
        String searchString = viewModel.getSearchWord();


        int selectedStatus = viewModel.getSelectedStatus();
        invoiceClaimList.clear();


        for(int a = 0; a<viewModel.getInsurantList().size();a++){
        }

        for(int i=0; i<list.size();i++){
            InvoiceClaim invoiceClaim = list.get(i);
            List<Insurant> tempList = viewModel.getInsurantListForSearch();
            if (invoiceClaim.description.trim().toLowerCase().contains(searchString.trim().toLowerCase())) {
                if (selectedStatus == InvoiceClaimSearchFragment.STATUS_NUMBER_FOR_ALL_STATUSES) {
                    Insurant searchIns = new Insurant();
                    searchIns.id = invoiceClaim.insurantId.trim();
                    // List.contains compares with Insurant.equals, so this probe object, which
                    // only has its id set, finds a match only as far as that equals method
                    // compares ids.
                    if (tempList.contains(searchIns)) {
                        invoiceClaimList.add(invoiceClaim);
                    }
                } else if (selectedStatus == invoiceClaim.status) {
                    Insurant searchIns = new Insurant();
                    searchIns.id = invoiceClaim.insurantId.trim();
                    if (tempList.contains(searchIns)) {
                        invoiceClaimList.add(invoiceClaim);
                    }
                }
            }
        }
       // A full refresh is used because the filtered list can shrink or grow by any number of
       // entries.
       invoiceClaimListAdapter.notifyDataSetChanged();
    }

 String getInvoiceClaimListUrl() {
        // The claim list address is the login user data URL with a postfix from the string
        // resources appended.
        return config.getLoginUserDataUrl() + getResources().getString(R.string.invoice_claim_list_url_postfix);
    }

   String  getToken(){
        // Returns the stored login token, or an empty string when none has been saved.
        return Preferences.get(config.getPrefLoginTokenKey(), "", getContext());
    }



    /**
     * Runs the request on AsyncTask's shared background executor. On success the entries are
     * copied, sorted newest first and stored in the view model. On failure the overlay is hidden
     * and a not-found dialog is shown.
     */
    void getInvoiceClaimList() {
        final String url = getInvoiceClaimListUrl();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> extraHeaders = new HashMap<>();
                DocumentClaimGeneralGetRequest docRequest = new DocumentClaimGeneralGetRequest(getContext(), url, getToken(), extraHeaders);
                final Api api = new Api();
                ApiResponseListener listener = new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse response) {
                        // The overlay is hidden before the response is read, so it disappears even
                        // if the copying below throws.
                        stopProgressBar();
                        InvoiceClaimListResponse documentResponse = ((InvoiceClaimListResponse) response);
                        List<InvoiceClaim> documentClaimList = new ArrayList<>();
                        try {
                            for (int i = 0; i < documentResponse.invoiceClaimList.size(); i++) {
                                documentClaimList.add(documentResponse.invoiceClaimList.get(i));
                            }
                            viewModel.setInvoiceClaimList(sortTheListByCreatedDate(documentClaimList));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        exception.printStackTrace();
                        stopProgressBar();
                        showNotFoundMessage();
                    }
                };

                InvoiceClaimListResponse invoiceClaimListResponse = new InvoiceClaimListResponse(listener);
                api.get(docRequest, invoiceClaimListResponse);
            }
        });
    }

    void stopProgressBar() {
        // Callbacks can arrive on a background thread after the fragment has been detached. A null
        // activity ends the call silently, and the view change is posted to the main thread.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarLayout.setVisibility(View.GONE);
            }
        });
    }

    void showNotFoundMessage() {
        // Same guard and main-thread handoff as stopProgressBar. The dialog is attached to the
        // current activity.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                        getResources().getString(R.string.invoice_claim_not_found_message_title),
                        getResources().getString(R.string.invoice_claim_not_found_message_text),
                        getResources().getString(R.string.alert_ok),
                        getActivity(),
                        null);
            }
        });
    }

    void setLogoInActionBar() {
        ImageView logoImageView = getActivity().findViewById(R.id.app_image_title);
        // The built-in logo is used when the configured URL is blank or is the text "null" in any
        // case after trimming, for example " NULL ". Otherwise Glide loads the URL.
        if (getLogoUrl().trim().isEmpty() || getLogoUrl().trim().equalsIgnoreCase("null")) {
            logoImageView.setImageResource(R.drawable.ic_header_logo);
        } else {
            Glide.with(getContext()).load(getLogoUrl()).into(logoImageView);
            ViewGroup.LayoutParams layoutParams = logoImageView.getLayoutParams();
            // The cast assumes the logo view sits inside a RelativeLayout. The margins are given
            // in pixels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.setMargins(15, 20, 15, 20);
            logoImageView.setLayoutParams(params);
        }
    }

    String getLogoUrl() {
        DefaultConfig config = new DefaultConfig(getContext());
        return config.getLogoUrl();
    }


    // newest claims first
    private List<InvoiceClaim> sortTheListByCreatedDate(List<InvoiceClaim> invoiceClaimList) {
        // Comparing object2 to object1 gives descending order, so the newest claim comes first; a
        // claim without a creation time comes last. The list is sorted in place and then returned.
        Collections.sort(invoiceClaimList, new Comparator<InvoiceClaim>() {
            @Override
            public int compare(final InvoiceClaim object1, final InvoiceClaim object2) {
               // Example: for claims created at 100 and 200, compare(claim100, claim200) returns
               // Long.compare(200, 100) = 1, so the claim created at 200 is placed first. A null
               // time counts as 0.
               return Long.compare(object2.created == null ? 0 : object2.created, object1.created == null ? 0 : object1.created);
            }
        });

        return invoiceClaimList;
    }


    /**
     * Requests the insured persons from the login user data URL, using the stored token. After a
     * success the list goes into the view model before the claims are requested. After a failure
     * the claims are still requested, without an updated insurant list.
     */
    public void getInsurantData() {
        Config config = DefaultConfig.getInstance(getContext());
        String token = Preferences.get(config.getPrefLoginTokenKey(), "", getContext());
        String spinnersUrl = config.getLoginUserDataUrl();

        HashMap<String, String> extraHeaders = new HashMap<>();

        SpinnersGetRequest spinnersRequest = new SpinnersGetRequest(getContext(), spinnersUrl, token, extraHeaders);

        Api api = new Api();
        ApiResponseListener listener = new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                List<Insurant> list = ((SpinnersResponse) response).getInsurants();
               viewModel.setInsurantLists(list);
               getInvoiceClaimList();
            }

            @Override
            public void onFail(Exception exception) {
               getInvoiceClaimList();
            }
        };

        api.get(spinnersRequest, new SpinnersResponse(listener));
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity) getActivity()).setInvoiceSearchImageViewVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppActivity) getActivity()).setInvoiceSearchImageViewVisibility(View.GONE);
    }

}
