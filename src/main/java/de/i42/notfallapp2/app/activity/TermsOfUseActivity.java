/*
 * Shows the terms of use in a WebView with JavaScript off. Accepting stores "1" under the terms
 * preference key and finishes with result 6000.
 */
package de.i42.notfallapp2.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.Preferences;

public class TermsOfUseActivity extends AppCompatActivity {

    WebView webView;


    //region activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        webView = findViewById(R.id.terms_of_use);
        webView.getSettings().setJavaScriptEnabled(false);

        // The string resource holds the URL to load.
        webView.loadUrl(getString(R.string.terms_of_use_content));
    }

    //endregion

    //region public methods
    public void onAcceptButtonClick(View view) {
        String prefKey = DefaultConfig.getInstance(this).getPrefTermsOfUseKey();
        // The flag is stored as the string "1".
        Preferences.set(prefKey, "1", this);
        setResult(6000);
        finish();
    }

    public void onDenyButtonClick(View view) {
        // Denying only shows an alert; the activity stays open and no result is set.
        DialogHelper.alert(
                getString(R.string.terms_of_use_deny_dialog_title),
                getString(R.string.terms_of_use_deny_dialog_text),
                this);
    }
    //endregion
}
