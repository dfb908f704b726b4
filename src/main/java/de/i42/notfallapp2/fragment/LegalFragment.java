/*
 * Shows the legal text in a web view: onCreateView loads the URL held in a string resource, and
 * the header shows the legal title string through getTitle.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class LegalFragment extends BaseFragment {
    WebView webView;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_legal);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    public static LegalFragment create() {
        LegalFragment legalFragment = new LegalFragment();
        return legalFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plain_web_view, container, false);
        webView = (WebView) view.findViewById(R.id.plain_web_view);
        // JavaScript stays off, so the page renders only its static content.
        webView.getSettings().setJavaScriptEnabled(false);
        String legalUrl = getString(R.string.legal_content);
        webView.loadUrl(legalUrl);
        return view;
    }

    /**
     * Contract for a host that reacts when an internal link is clicked; it declares a single
     * method.
     */
    public static interface AboutAppInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }
}
