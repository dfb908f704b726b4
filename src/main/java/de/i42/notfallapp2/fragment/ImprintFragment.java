/*
 * Shows the imprint as a web page: the fragment inflates a layout holding a WebView, switches
 * JavaScript off and loads the address kept in the imprint_content string resource. Its title
 * comes from a string resource, and the header shows that same text.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class ImprintFragment extends BaseFragment {
    WebView webView;

    public static ImprintFragment create() {
        return new ImprintFragment();
    }

    public interface AboutAppInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_imprint);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header is built from getTitle, so both always show the same text.
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plaint_webview, container, false);

        webView = rootView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript stays off, so the imprint page is shown as static markup without running any
        // scripts.
        webSettings.setJavaScriptEnabled(false);
        webView.loadUrl(getString(R.string.imprint_content));

        return rootView;
    }
}
