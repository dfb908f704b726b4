/*
 * Shows a list of suppliers fetched from a server whenever the supplier kind or the search word in
 * an activity-scoped view model changes. Each change first shows the no-provider text and hides
 * the list. Then, if SupplierHelper allows a search, it starts a background request built from the
 * view model's search URL and the stored login token. When the response arrives, the list is
 * refilled and sorted by distance on the UI thread and the adapter is notified. The text view
 * stays shown only for an empty result, and callbacks that arrive after the fragment has left its
 * activity are dropped.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.supplier.Supplier;
import de.i42.notfallapp2.supplier.SupplierHelper;
import de.i42.notfallapp2.supplier.SupplierListAdapter;
import de.i42.notfallapp2.supplier.SupplierListGetRequest;
import de.i42.notfallapp2.supplier.SupplierListResponse;
import de.i42.notfallapp2.supplier.SuppliersViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyPositionSupplierListFragment extends BaseFragment {

    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment's view and is
     * the same instance for anything else in the activity that asks the provider for it.
     */
    SuppliersViewModel viewModel;

    /**
     * Backs the adapter; each response clears and refills this same list object instead of
     * assigning a new one.
     */
    List<Supplier> supplierList;
    RecyclerView recyclerView;
    SupplierListAdapter supplierListAdapter;
    TextView noProviderTextView;

    @Override
    public HeaderDecorator getHeader(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.supplier_kind_fragment_title);
    }

    public static MyPositionSupplierListFragment newInstance() {
        MyPositionSupplierListFragment fragment = new MyPositionSupplierListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewModel = new
                ViewModelProvider(getActivity()).get(SuppliersViewModel.class);

        supplierList = new ArrayList<>();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_supplier_list, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        noProviderTextView = (TextView)rootView.findViewById(R.id.no_provider_text_view);
        supplierListAdapter = new SupplierListAdapter(getContext(), supplierList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(supplierListAdapter);

        // LiveData delivers its latest value, if one is set, to a newly registered observer, so
        // creating the view can start a fetch at once; the view lifecycle owner stops callbacks
        // once the view is destroyed.
        viewModel.getSupplierKindLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer supplierKindInt) {
                // The text is shown before the search check, so when no search is possible the
                // list stays hidden.
                setNoProviderTextViewVisibility(View.VISIBLE);
                if(SupplierHelper.isSupplierSearchPossible(getContext()))
                    getSuppliers();
            }
        });

        // Each observer starts its own request, so a kind change and a search-word change close
        // together give two requests, and the response processed last decides the list's contents.
        viewModel.getSearchWordLiveData(getContext()).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String name) {
                setNoProviderTextViewVisibility(View.VISIBLE);
                if(SupplierHelper.isSupplierSearchPossible(getContext()))
                    getSuppliers();
            }
        });

        return rootView;
    }

    /**
     * Reads the login token from preferences under the key DefaultConfig names, falling back to an
     * empty string when none is stored.
     */
    String getToken(){
        DefaultConfig defaultConfig = new DefaultConfig(getContext());
        return Preferences.get(defaultConfig.getPrefLoginTokenKey(),"", getContext());
    }

    /**
     * Keeps the two views exclusive on the UI thread: VISIBLE for the text hides the list, and any
     * other value shows the list. Does nothing when the fragment has no activity.
     */
    void setNoProviderTextViewVisibility(int visibility){
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noProviderTextView.setVisibility(visibility);
                if(visibility == View.VISIBLE)
                    recyclerView.setVisibility(View.GONE);
                else
                    recyclerView.setVisibility(View.VISIBLE);

            }
        });
    }

    void getSuppliers(){
        // The URL is read on the calling thread before the background work starts; the token and
        // the request are built on the AsyncTask executor's thread.
        String url = viewModel.getSupplierSearchUrl(getContext());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                SupplierListGetRequest request =
                        new SupplierListGetRequest(getContext(), url, getToken(), params);
                Api api = new Api();
                SupplierListResponse supplierListResponse = new SupplierListResponse
                        (new ApiResponseListener() {
                            @Override
                            public void onFinish(ApiResponse apiResponse) {
                                SupplierListResponse response = (SupplierListResponse )apiResponse;
                                Activity activity = getActivity();
                                if(activity == null)
                                    return;
                                // The list is filled and sorted on the UI thread, and the adapter
                                // is told about the change there afterwards.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again because the fragment can lose its activity
                                        // between posting this runnable and its running.
                                        if(getActivity() == null)
                                            return;
                                        supplierList.clear();

                                        // Visibility depends only on the response size, so an
                                        // empty response leaves the text shown and the list
                                        // hidden.
                                        if(response.supplierList.size() == 0){
                                            setNoProviderTextViewVisibility(View.VISIBLE);
                                        }
                                        else{
                                            setNoProviderTextViewVisibility(View.GONE);
                                        }
                                        for(int i = 0; i < response.supplierList.size(); i++)
                                            supplierList.add(response.supplierList.get(i));

                                        // Sorts ascending by distance, e.g. distances 3.2, 0.5,
                                        // 1.7 become 0.5, 1.7, 3.2; Collections.sort is stable, so
                                        // equal distances keep the response's order.
                                        Collections.sort(supplierList, Comparator.comparing(supplier -> supplier.distance));

                                        supplierListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onFail(Exception ex) {
                                // A failure only prints the stack trace, so the list keeps its
                                // earlier contents and the no-provider text stays as the observer
                                // left it.
                                ex.printStackTrace();
                            }
                        });
                api.get(request, supplierListResponse);
            }
        });
    }

}
