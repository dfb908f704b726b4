/*
 * Displays the terms of use in a plain WebView, with the same localized string used as both title
 * and header.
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

public class TermsOfUseFragment extends BaseFragment {

    public static TermsOfUseFragment create() {
        return new TermsOfUseFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_terms_of_use);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // Header text is taken from getTitle, so title and header always match.
        return new TextHeaderDecorator(getTitle(context));
    }

    public interface AboutAppInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plain_web_view,container,false);

        webView = view.findViewById(R.id.plain_web_view);
        // JavaScript is turned off for this page, unlike in WebViewFragment.
        webView.getSettings().setJavaScriptEnabled(false);
        // The string resource holds the address to load, so the shown content is changed by
        // editing that resource.
        webView.loadUrl(getString(R.string.terms_of_use_content));

        return view;
    }
}
