/*
 * Downloads an invoice as PDF bytes and shows the rendered page in an image view. onCreateView
 * reads the invoice ID from the arguments and calls setInvoicePDFImage. That method builds the
 * request URL and runs the request on a background thread. The response bytes go through
 * createPdf, which writes them to a file and converts that file to a Bitmap. Each UI change is
 * posted to the UI thread through the activity, and is skipped when the fragment has no activity
 * by then.
 */
package de.i42.notfallapp2.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import de.i42.notfallapp2.core.utils.ExternalContentHelper;
import de.i42.notfallapp2.core.utils.Pdf2JpgConverter;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.documents.model.Document;
import de.i42.notfallapp2.insurancecard.InsurantListGetRequest;
import de.i42.notfallapp2.invoiceclaim.cancellation.InvoicePDFResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class InvoicePDFFragment extends BaseFragment {
    ImageView imageView;
    ProgressBar progressbar;
    /**
     * Key under which the caller must put the invoice ID in the arguments; getTitle and
     * onCreateView both read it, so the arguments bundle has to be set before either runs.
     */
    public final String INVOICE_ID_KET = "INVOICE_ID_KEY";
    String invoiceID;

    @Override
    public String getTitle(Context context) {
        // Shown in the header through getHeader; for example, ID "4711" gives "ID: 4711".
        return "ID: " + getArguments().getString(INVOICE_ID_KET);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public static InvoicePDFFragment create() {
        InvoicePDFFragment invoicePDFFragment = new InvoicePDFFragment();
        return invoicePDFFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancellation, container, false);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Tints the spinner with the accent color; MULTIPLY blends that color into the drawable's
        // own pixels.
        progressbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        // The image stays hidden until a bitmap is ready, so only the spinner shows while the
        // request runs.
        imageView.setVisibility(View.INVISIBLE);
        progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        invoiceID = getArguments().getString(INVOICE_ID_KET);
        // Starts the download at once; this returns immediately because the request itself runs on
        // a background thread.
        setInvoicePDFImage();
        return view;
    }

    /**
     * Reads the stored login token from preferences, with an empty string when none has been
     * saved.
     */
    String getToken() {
        return Preferences.get(new DefaultConfig(getContext()).getPrefLoginTokenKey(), "", getContext());
    }

    void setInvoicePDFImage() {
        // The URL is the configured user-data base URL, then a resource postfix, then the invoice
        // ID at the end. The URL and token are effectively final locals, so the runnable below can
        // capture them.
        String url = new DefaultConfig(getContext()).getLoginUserDataUrl() + getResources().getString(R.string.invoice_pdf__url_postfix) + invoiceID;
        String token = getToken();
        // AsyncTask.execute runs the runnable on AsyncTask's shared serial executor, keeping the
        // network request off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> headers = new HashMap<>();
                InsurantListGetRequest request = new InsurantListGetRequest(getContext(), url, token, headers);
                new Api().getPDF(request, new InvoicePDFResponse(new ApiResponseListener() {

                    @Override
                    public void onFinish(ApiResponse apiResponse) {
                        try {
                            // Hides the spinner as soon as any response arrives, before rendering
                            // starts; the success path below later sets it INVISIBLE as well.
                            stopProgressBar();

                            // Expects the listener to receive the InvoicePDFResponse it was
                            // wrapped in. A failed cast, like any other exception in this block,
                            // lands in the catch, which hides the image.
                            InvoicePDFResponse invoicePDFResponse = (InvoicePDFResponse) apiResponse;
                            Bitmap bitmap = createPdf(invoicePDFResponse.insurantBytes);
                            // createPdf reports IO failures as null; throwing here sends that case
                            // down the same catch path as other rendering errors.
                            if (bitmap == null) {
                                throw new IOException("PDF could not be rendered");
                            }
                            Activity activity = getActivity();
                            // The callback can arrive after the fragment was detached; with no
                            // activity there is no way to reach the UI thread, so the result is
                            // dropped.
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    imageView.setVisibility(View.VISIBLE);
                                    // Scales the height so the page keeps its aspect ratio at the
                                    // view's measured width, multiplying first so integer division
                                    // loses less. For example, width 1080 and a 1240x1754 bitmap
                                    // give 1080*1754/1240 = 1527.
                                    int h = imageView.getMeasuredWidth()*bitmap.getHeight()/bitmap.getWidth();
                                    imageView.getLayoutParams().height = h;
                                    imageView.setImageBitmap(bitmap);
                                    progressbar.setVisibility(View.INVISIBLE);
                                }
                            });

                        } catch (Exception e) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // GONE rather than INVISIBLE, so the image takes no space
                                    // after a failed render.
                                    imageView.setVisibility(View.GONE);
                                    progressbar.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        stopProgressBar();
                        // A failed request shows the not-found dialog, whereas a response whose
                        // bytes cannot be rendered only hides the image.
                        showNotFoundMessage();

                    }
                }));
            }
        });
    }

    /**
     * Callable from the background callback: it posts the change to the UI thread and does nothing
     * when the fragment is detached.
     */
    void stopProgressBar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    void showNotFoundMessage() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressbar.setVisibility(View.GONE);
                // Uses the activity captured above for both the strings and the dialog, since this
                // runnable runs later on the UI thread.
                DialogHelper.showAlertWithTitleMessageAndOneActionButton(activity.getResources().getString(R.string.invoice_claim_not_found_message_title),
                        activity.getResources().getString(R.string.invoice_claim_not_found_message_text), activity.getResources().getString(R.string.alert_ok),
                        activity, null);
            }
        });

    }

    /**
     * Wraps the download in a Document record and converts it; an IOException while writing or
     * converting yields null instead of propagating.
     */
    Bitmap createPdf(byte[] myBytes) {
        final Document document = createDocument();
        Bitmap bm = null;
        try {
            bm = createPDFBitmapForDocumentWithBytes(document, myBytes);
        } catch (IOException e) {
            return null;
        }
        return bm;
    }

    private Bitmap createPDFBitmapForDocumentWithBytes(Document document, byte[] bytes) throws IOException {
        // Creates the file through ExternalContentHelper under document.uuid, then passes its
        // absolute path to Pdf2JpgConverter; the Bitmap from that converter is returned as is.
        File pdfFileWithBytes = ExternalContentHelper.createExternalContentFile(this.getContext(), document.uuid, bytes);
        Bitmap bm = Pdf2JpgConverter.createBitmap(pdfFileWithBytes.getAbsolutePath());
        return bm;
    }

    /**
     * Builds the metadata record for the written file, named "insurantCard" and marked read-only
     * with 1; of its fields, only uuid is read by createPDFBitmapForDocumentWithBytes.
     */
    private Document createDocument() {
        Document document = new Document();
        document.name = "insurantCard";
        document.readOnly = 1;
        return document;
    }
}
