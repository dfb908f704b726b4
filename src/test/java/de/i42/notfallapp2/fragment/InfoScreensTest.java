/*
 * Opens each info screen of the more menu through its AppActivity click handler and checks the URL
 * that the screen's web view last loaded. Five screens must show the URL from their string
 * resource, and the other insurances screen must show the URL stored under the English overview
 * preference key. shownUrl runs the click, idles the main looper so the fragment transaction
 * commits, then finds the fragment by its class name tag. The locale and the preference are set
 * before the activity is built.
 */
package de.i42.notfallapp2.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.activity.AppActivity;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The info screens of the more menu, opened in the home activity, each load their page. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Relies on each screen being added with its class name as its tag, and with a web view at the
     * given id.
     */
    private static String shownUrl(AppActivity activity, Runnable click, Class<?> screen, int webViewId) {
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
        WebView webView = shown.getView().findViewById(webViewId);
        // The shadow reports the URL given to the last loadUrl call on that web view.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void eachInfoScreenLoadsItsConfiguredPage() {
        Context app = RuntimeEnvironment.getApplication();
        // Initialises WorkManager with a default configuration only when getInstance reports that
        // it is not yet set up.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYetInitialized) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // With the default locale set to English, the stored English overview URL is the value the
        // last screen is expected to load.
        Locale.setDefault(Locale.ENGLISH);
        Preferences.set(DefaultConfig.getInstance(app).getPrefOverviewENKey(), "http://localhost:8080/overview_en", app);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.imprint_content), shownUrl(activity, activity::onImprintClick, ImprintFragment.class, R.id.web_view));
        assertEquals(app.getString(R.string.legal_content), shownUrl(activity, activity::onLegalClick, LegalFragment.class, R.id.plain_web_view));
        assertEquals(app.getString(R.string.terms_of_use_content), shownUrl(activity, activity::onTermsOfUseClick, TermsOfUseFragment.class, R.id.plain_web_view));
        assertEquals(app.getString(R.string.hint_and_tips_content), shownUrl(activity, activity::onHintsAndTipsClick, HintAndTipsFragment.class, R.id.plain_web_view));
        assertEquals(app.getString(R.string.sensitive_data_content), shownUrl(activity, activity::onSensitiveDataClick, SensitiveDataFragment.class, R.id.plain_web_view));
        assertEquals("http://localhost:8080/overview_en", shownUrl(activity, activity::onOtherInsurancesClick, WebViewFragment.class, R.id.web_view));
    }
}
