/*
 * Shows the details of one invoice claim. The id, description, creation timestamp and status
 * number come from the fragment arguments and are shown at once. The full details are then fetched
 * on a background thread through Api. The listener hides the progress bar and then either stores
 * the details and fills the views, or shows an error dialog. Every UI change from that path is
 * posted through the activity's runOnUiThread and is skipped when the fragment has no activity.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.core.view.IconButton;
import de.i42.notfallapp2.countryinfo.model.converter.DateConverter;
import de.i42.notfallapp2.documents.model.InvoiceClaimStatus;
import de.i42.notfallapp2.invoiceclaim.CancellationGridViewAdapter;
import de.i42.notfallapp2.invoiceclaim.details.InvoiceClaimDetails;
import de.i42.notfallapp2.invoiceclaim.details.InvoiceClaimDetailsGetRequest;
import de.i42.notfallapp2.invoiceclaim.details.InvoiceClaimDetailsResponse;

import java.util.HashMap;

public class InvoiceClaimItemDetailFragment extends BaseFragment  {

    /**
     * Argument keys read in onCreateView. The caller must put them into the arguments bundle
     * before the fragment's view is created.
     */
    static final public String DESCRIPTION_KEY = "DESCRIPTION_KEY";
    static final public String ID_KEY = "ID_KEY";
    static final public String STATUS_KEY = "STATUS_KEY";
    static final public String CREATED_DATE_KEY = "CREATED_DATE_KEY";

    /**
     * Written in the listener's onFinish and read by the runnable that setValues posts to the UI
     * thread. It stays null until a request succeeds.
     */
    private InvoiceClaimDetails invoiceClaimDetails;

    public TextView info;
    public TextView invoice;
    public TextView invoiceCurrency;
    public TextView benefit;
    public TextView benefitCurrency;
    public TextView excess;
    public TextView excessCurrency;
    public ImageView statusImage;
    public TextView statusText;

    public TextView invoiceNotFound;
    public TextView invoiceDate;
    private IconButton receipt;
    private GridView gridView;
    private String invoiceId;
    private ProgressBar progressBar;

    /**
     * Returns a fragment without arguments. setArguments must be called with the keys above,
     * because onCreateView dereferences getArguments() without a null check.
     */
    public static InvoiceClaimItemDetailFragment create() {
        return new InvoiceClaimItemDetailFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_document_invoice_claim_detail, container, false);

        info = v.findViewById(R.id.info);
        invoice = v.findViewById(R.id.cost_1);
        statusText = v.findViewById(R.id.status_text);
        statusImage =  v.findViewById(R.id.status_image);
        invoiceCurrency = v.findViewById(R.id.info_row_1_currency_sign);
        benefit = v.findViewById(R.id.cost_2);
        benefitCurrency = v.findViewById(R.id.info_row_2_currency_sign);
        excess = v.findViewById(R.id.cost_3);
        excessCurrency = v.findViewById(R.id.info_row_3_currency_sign);
        invoiceDate = v.findViewById(R.id.invoice_date);
        receipt = v.findViewById(R.id.receipt_button);
        gridView = v.findViewById(R.id.grid_view);
        progressBar = v.findViewById(R.id.progress_bar);
        invoiceNotFound = v.findViewById(R.id.invoice_not_found);
        TextView description = v.findViewById(R.id.description);
        TextView created = v.findViewById(R.id.created);

        // Runs while the fragment is attached, so the unchecked getActivity() inside
        // setLogoInActionBar has an activity to return.
        setLogoInActionBar();

        invoiceId = getArguments().getString(ID_KEY);
        String descriptionText = getArguments().getString(DESCRIPTION_KEY);
        // getLong yields 0 when the key is absent, and that 0 is still formatted as a date.
        Long createdText  = getArguments().getLong(CREATED_DATE_KEY);
        // A status number that InvoiceClaimStatus does not recognise leaves the layout's default
        // status text and icon in place.
        setStatus(getArguments().getInt(STATUS_KEY));

        description.setText( descriptionText );
        created.setText(convertDate(createdText));

        // Starts the detail request; its result reaches the views later and only through
        // runOnUiThread.
        getInvoiceClaimList();

        // The cast requires the host to be an AppActivity; any other host throws
        // ClassCastException on click.
        receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppActivity) getActivity()).setReceiptFragment(invoiceId);
            }
        });

        return v;

    }


    /**
     * Joins the strings with no separator added here, so any slash between base URL, postfix and
     * id must already be part of those strings.
     */
    String getInvoiceClaimListUrl() {
        return new DefaultConfig(getContext()).getLoginUserDataUrl()
                + getResources().getString(R.string.invoice_claim_details_url_postfix)
                + invoiceId;
    }

    /**
     * getStatusName() is unboxed and used as a string resource id, and getIcon() supplies a
     * drawable resource id.
     */
    void setStatus(int statusNumber) {
        InvoiceClaimStatus invoiceClaimStatus = InvoiceClaimStatus.getInvoiceClaimStatus(statusNumber);
        if(invoiceClaimStatus == null) return;

        statusText.setText(invoiceClaimStatus.getStatusName().intValue());
        statusImage.setImageResource(invoiceClaimStatus.getIcon());
    }


    /**
     * Returns an empty string when no login token has been saved under the configured key.
     */
    String getToken() {
        return Preferences.get(new DefaultConfig(getContext()).getPrefLoginTokenKey(), "", getContext());
    }

    void getInvoiceClaimList() {
        // Built before leaving the calling thread, because it needs the fragment's resources.
        String url = getInvoiceClaimListUrl();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> headers = new HashMap<>();
                // getContext() and getToken() run on the worker thread; if the fragment detaches
                // first, getContext() returns null.
                InvoiceClaimDetailsGetRequest getRequest = new InvoiceClaimDetailsGetRequest(getContext(), url, getToken(), headers);
                Api api = new Api();

                ApiResponseListener apiResponseListener = new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        // The progress bar is hidden on both success and failure.
                        stopProgressBar();
                        InvoiceClaimDetailsResponse invoiceClaimDetailsResponse = (InvoiceClaimDetailsResponse) apiResponse;
                        // Assigned before setValues posts its runnable, so that runnable reads
                        // this response's details.
                        invoiceClaimDetails = invoiceClaimDetailsResponse.invoiceClaimDetails;
                        setValues();
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                        stopProgressBar();
                        showNotFoundMessage();
                    }
                };

                // The response object carries the listener; api.get runs on the AsyncTask thread
                // pool, not on the UI thread.
                api.get(getRequest, new InvoiceClaimDetailsResponse(apiResponseListener));
            }
        });

    }


    void setValues() {

        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Assumes invoiceClaimDetails is non-null by the time this posted runnable runs.
                info.setText(invoiceClaimDetails.info);

                if(invoiceClaimDetails.invoice != null) {
                    // Uses the default locale with two decimals: 12.5 becomes "12.50", or "12,50"
                    // under a German locale.
                    invoice.setText(String.format("%.2f",invoiceClaimDetails.invoice));
                    invoiceCurrency.setText(invoiceClaimDetails.invoiceCurrency);
                } else {
                    // Only the currency view gets "-" when the amount is missing; the amount view
                    // keeps whatever text the layout gives it.
                    invoiceCurrency.setText("-");
                }

                if(invoiceClaimDetails.benefit != null) {
                    benefit.setText(String.format("%.2f", invoiceClaimDetails.benefit));
                    benefitCurrency.setText(invoiceClaimDetails.benefitCurrency);
                } else {
                    benefitCurrency.setText("-");
                }

                if(invoiceClaimDetails.excess != null) {
                    excess.setText(String.format("%.2f", invoiceClaimDetails.excess));
                    excessCurrency.setText(invoiceClaimDetails.excessCurrency);
                } else {
                    excessCurrency.setText("-");
                }

                // invoiceDate is a timestamp in seconds, converted the same way as the creation
                // date.
                if(invoiceClaimDetails.invoiceDate != null) {
                    invoiceDate.setText(convertDate(invoiceClaimDetails.invoiceDate));
                } else {
                    invoiceDate.setText("");
                }


                // An empty list shows the not-found text and hides the grid with INVISIBLE, which
                // keeps its space. The non-empty branch leaves the grid's visibility unchanged.
                if(invoiceClaimDetails.invoicesList.size() == 0) {
                    invoiceNotFound.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.INVISIBLE);
                } else {
                    invoiceNotFound.setVisibility(View.INVISIBLE);
                    CancellationGridViewAdapter cancellationGridViewAdapter = new CancellationGridViewAdapter(getContext(),invoiceClaimDetails.invoicesList);
                    gridView.setAdapter(cancellationGridViewAdapter);

                }

            }
        });
    }


    /**
     * Posted through runOnUiThread, so it works from whichever thread the listener callbacks run
     * on.
     */
    void stopProgressBar() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    void showNotFoundMessage() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // The dialog is built on the activity captured before posting, with a null final
               // argument.
               DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                       activity.getResources().getString(R.string.invoice_claim_not_found_message_title),
                       activity.getResources().getString(R.string.invoice_claim_not_found_message_text),
                       activity.getResources().getString(R.string.alert_ok),
                       activity, null);
            }
        });
    }

    /**
     * Uses the configured logo URL; an empty value or the text "null" in any case falls back to
     * the bundled logo.
     */
    void setLogoInActionBar() {
        ImageView imageView = getActivity().findViewById(R.id.app_image_title);
        // The trimmed copy is used only for the emptiness test; Glide receives the untrimmed URL
        // from a second getLogoUrl() call.
        String logoUrl = getLogoUrl().trim();
        if (logoUrl.isEmpty() || logoUrl.equalsIgnoreCase("null")) {
            imageView.setImageResource(R.drawable.ic_header_logo);
        } else {
            Glide.with(getContext()).load(getLogoUrl()).into(imageView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // setMargins takes pixels, so these margins are 15 and 20 raw pixels on every screen
            // density.
            int small_margin = 15;
            int large_margin = 20;
            params.setMargins(small_margin, large_margin, small_margin, large_margin);
            imageView.setLayoutParams(params);
        }
    }

    String getLogoUrl(){
        return new DefaultConfig(getContext()).getLogoUrl();
    }

    String convertDate(Long time) {
        // The timestamp is in seconds and is multiplied by 1000 for milliseconds, for example
        // 86400 becomes 86400000. The result is formatted as day.month.two-digit-year; a null Long
        // would throw when unboxed.
        return DateHelper.convertDate(DateConverter.fromTimestamp(time * 1000), "dd.MM.yy");
    }



    @Override
    public void onResume() {
        // The header is reapplied on each resume, but only when the host is an AppActivity and
        // both its title and image views exist.
        super.onResume();

        if(getActivity() != null && getActivity() instanceof AppActivity) {
            AppActivity activity = (AppActivity)getActivity();

            AppTextView title = activity.findViewById(R.id.app_title);
            ImageView image = activity.findViewById(R.id.app_image_title);

            if(title != null && image != null) {
                ImageHeaderDecorator imageHeaderDecorator = getHeader(getActivity());
                imageHeaderDecorator.decorate(title, image);
            }
        }
    }
}
