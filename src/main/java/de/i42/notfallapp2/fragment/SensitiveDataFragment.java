/*
 * Shows fixed content in a WebView with JavaScript turned off, loading the URL held in a string
 * resource and using the title string as its text header.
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

public class SensitiveDataFragment extends BaseFragment {
    WebView webView;

    public static SensitiveDataFragment create() {
        return new SensitiveDataFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_sensitive_data);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header repeats the title text.
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_plain_web_view, container,false);
        webView = rootView.findViewById(R.id.plain_web_view);
        // With JavaScript off, the page is shown as plain markup and none of its scripts run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl(this.getString(R.string.sensitive_data_content));

        return rootView;
    }

    public interface AboutAppInternalLinkListener {
        public void onDrWalterInternalLinkClick();
    }
}
