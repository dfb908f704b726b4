/*
 * Loads a web page into an in-app WebView with JavaScript and DOM storage enabled. Link navigation
 * stays inside the view, and the host can step back through page history.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

public class WebViewFragment extends BaseFragment {
    private WebView webView;
    private String title = "";
    private String urlString = "https://google.com";
    /**
     * Parameter key that, when present, overrides the URL given to create.
     */
    public static String EXTRAS_URL_STRING = "EXTRAS_URL_STRING";


    /**
     * Title and URL are assigned straight to fields rather than to the fragment arguments.
     */
    public static WebViewFragment create(String title, String urlString){
        WebViewFragment  fragment = new WebViewFragment();
        fragment.title = title;
        fragment.urlString = urlString;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_webview,container,false);
        try{
            // Any exception while reading parameters is swallowed, leaving urlString as set by
            // create or by its initializer.
            urlString = getParameters().getString(EXTRAS_URL_STRING, urlString);
        }catch (Exception ex){
        }

        webView = view.findViewById(R.id.web_view);
        setupWebView();
        webView.loadUrl(urlString);
        return view;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public boolean shouldHandleBackNavigation() {
        // True only when the WebView has history to go back to; otherwise the host handles back
        // itself.
        return webView.canGoBack();
    }

    @Override
    public void handleBackNavigation() {
        if(webView.canGoBack()){
            webView.goBack();
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the clicked URL itself rather than handing
                // it to another app.
                return false;
            }
        });
    }
}
