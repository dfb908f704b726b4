/*
 * Loads a receipt image for one invoice ID and shows it scaled to the image view's width, with a
 * spinner running until the result is known. The ID comes from the fragment's arguments under
 * INVOICE_ID_KET, so arguments must be set after create() and before the view or the title is
 * requested. setReceiptImage builds the URL from the configured user data URL, a postfix string
 * and the ID, then fetches the bytes on a background thread. Success swaps the spinner for the
 * image. Missing, empty or undecodable bytes and a failed request stop the spinner and show a
 * not-found dialog, and an exception while handling the response shows an error dialog.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.invoiceclaim.generalapi.BytesGetResponse;
import de.i42.notfallapp2.invoiceclaim.generalapi.DocumentClaimGeneralGetRequest;

import java.util.HashMap;

public class ReceiptFragment extends BaseFragment {

    ProgressBar progressbar;
    ImageView imageView;
    String invoiceID;

    /**
     * Argument key for the invoice ID; both the title and the request URL depend on it.
     */
    public final String INVOICE_ID_KET = "INVOICE_ID_KEY";

    public static ReceiptFragment create() {
        return new ReceiptFragment();
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header text is the title, e.g. "ID: 1234" for an invoice ID argument of 1234.
        return new BaseFragment.TextHeaderDecorator(getTitle(context));
    }

    @Override
    public String getTitle(Context context) {
        // A missing key makes getString return null, which string concatenation turns into "ID:
        // null"; with no arguments at all, getArguments() is null and this line throws a
        // NullPointerException.
        return "ID: " + getArguments().getString(INVOICE_ID_KET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cancellation, container, false);

        imageView = (ImageView)view.findViewById(R.id.image_view);
        progressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
        progressbar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent),PorterDuff.Mode.MULTIPLY);
        // INVISIBLE rather than GONE keeps the view in layout so it still gets a measured width,
        // which the height calculation needs once the bitmap arrives.
        imageView.setVisibility(View.INVISIBLE);
        progressbar  = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stored in a field so the background request can read it when it builds the URL.
        invoiceID =  getArguments().getString(INVOICE_ID_KET);
        setReceiptImage();
        return view;
    }

    String getToken(){
        DefaultConfig defaultConfig = new DefaultConfig(getContext());
        return Preferences.get(defaultConfig.getPrefLoginTokenKey(),"", getContext());
    }

    void setReceiptImage(){
        DefaultConfig defaultConfig = new DefaultConfig(getContext());
        // The three parts are joined as they are, with no separator inserted, so any slashes must
        // already be in the configured URL or the postfix.
        String url = defaultConfig.getLoginUserDataUrl() +
                getResources().getString(R.string.receipt_claim_details_url_postfix) + invoiceID;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                DocumentClaimGeneralGetRequest request =
                        new DocumentClaimGeneralGetRequest(getContext(), url, getToken(), params);
                Api api = new Api();
                api.getPDF(request, new BytesGetResponse(new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        try{
                            BytesGetResponse response = (BytesGetResponse)apiResponse;
                            // BitmapFactory returns null for bytes it cannot decode. With no
                            // bytes, empty bytes or a null bitmap, the spinner stops and a
                            // not-found dialog appears.
                            if(response.bytes != null && response.bytes.length > 0){
                                Bitmap bitmap = BitmapFactory.decodeByteArray(response.bytes,0,response.bytes.length);
                                if(bitmap != null){
                                    // View.post moves the view changes onto the UI thread,
                                    // whichever thread delivers the response.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setVisibility(View.VISIBLE);

                                            // Keeps the bitmap's aspect ratio at the view's width
                                            // using integer arithmetic: a 1080-wide view and an
                                            // 800 by 600 bitmap give 1080 * 600 / 800 = 810.
                                            int height = (imageView.getMeasuredWidth() * bitmap.getHeight()) /
                                                    bitmap.getWidth();
                                            // Writes the height into the view's existing layout
                                            // params rather than replacing them.
                                            imageView.getLayoutParams().height = height;
                                            imageView.setImageBitmap(bitmap);
                                            progressbar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } else {
                                    stopProgressBar();
                                    showNotFoundMessage();
                                }
                            } else {
                                stopProgressBar();
                                showNotFoundMessage();
                            }
                        }
                        catch (Exception e){
                            setViewsForError(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception ex) {
                        stopProgressBar();
                        showNotFoundMessage();
                    }
                }));
            }
        });
    }

    /**
     * Posts through the progress bar so the change runs on the UI thread from any calling thread.
     */
    void stopProgressBar(){
        progressbar.post(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Also posted through the progress bar, and skipped once the fragment has no activity, because
     * the dialog needs both the activity and its resources.
     */
    void showNotFoundMessage(){
        progressbar.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                        getResources().getString(
                                R.string.invoice_claim_not_found_message_title),
                        getResources().getString(
                                R.string.invoice_claim_not_found_message_text),
                        getResources().getString(R.string.alert_ok),
                        getActivity(),
                        null);
            }
        });
    }

    /**
     * Hides the image view and shows the given message under the generic error title, passing a
     * null message on unchanged.
     */
    void setViewsForError(String message){
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                imageView.setVisibility(View.GONE);
                DialogHelper.showAlertWithTitleMessageAndOneActionButton(
                        getResources().getString(R.string.alert_error_title),
                        message,
                        getResources().getString(R.string.alert_ok),
                        getActivity(),
                        null);
            }
        });
    }
}
