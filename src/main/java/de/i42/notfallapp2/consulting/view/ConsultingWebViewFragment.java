/*
 * Web page for arranging an appointment. It inflates a plain web view layout, enables JavaScript
 * and DOM storage, and loads the URL supplied by DefaultConsultingViewConfiguration. A tinted
 * progress bar shows until the WebViewClient reports the page finished. Title and header use the
 * arrange-appointment label.
 */
package de.i42.notfallapp2.consulting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class ConsultingWebViewFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("SetJavaScriptEnabled")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plain_web_view, container, false);

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // SRC_IN keeps the spinner's shape and replaces its colors with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        WebView webView = view.findViewById(R.id.plain_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The URL comes from the shared singleton, so the Context that first created it serves
        // this lookup.
        String url = DefaultConsultingViewConfiguration.getInstance(getContext()).getUrlForWebAppointmentArrangement();
        // Setting a WebViewClient also keeps link navigation inside this WebView instead of
        // passing it to an outside browser.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only onCreateView makes the spinner visible, so later navigations inside the
                // view do not show it again.
                progressBar.setVisibility(View.GONE);
            }

        });

        webView.loadUrl(url);

        return view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.arrange_appointment_button_label);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }
}
