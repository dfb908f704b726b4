/*
 * Shows the hints-and-tips page in a WebView with JavaScript turned off. The page address comes
 * from the hint_and_tips_content string resource, and the title and header share one string
 * resource.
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

public class HintAndTipsFragment extends BaseFragment {

    WebView webView;

    public static HintAndTipsFragment create() {
        return new HintAndTipsFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.more_popup_hints_and_tips);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plain_web_view, container, false);

        webView = view.findViewById(R.id.plain_web_view);

        // JavaScript is turned off before the page loads, so the page's scripts do not run in this
        // view.
        webView.getSettings().setJavaScriptEnabled(false);

        webView.loadUrl(getString(R.string.hint_and_tips_content));
        return view;
    }

    public interface AboutAppInternalLinkListener {
        void onDrWalterInternalLinkClick();
    }
}
