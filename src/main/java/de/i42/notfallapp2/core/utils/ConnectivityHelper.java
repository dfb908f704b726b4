package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import de.i42.notfallapp2.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper for connectivity detection.
 */

public class ConnectivityHelper {

    /**
     * It is used to know if a network is connected on the phone
     *
     * @param context
     * @return boolean
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
    }

    /**
     * Checks if the device is connected to a network or a mobile device.
     * Does NOT mean that the internet is available!
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected.
        if (connMgr == null) {
            return false;
        }
        // With no active network, getNetworkCapabilities returns null, so the result is false.
        NetworkCapabilities nc = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        if (nc != null) {
            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return false;
    }

    /**
     * Checks if the internet is available.
     * Uses the link in the setting config_url_internet_check.
     * @param timeOutSeconds
     * @return
     */
    public static boolean isInternetAvailable(Context context, int timeOutSeconds) {
        HttpURLConnection urlConnect = null;
        try {
            URL url = new URL(context.getString(R.string.config_url_internet_check));
            urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.setRequestMethod("HEAD");
            // Seconds to milliseconds, e.g. 5 becomes 5000. Only the connect phase uses this
            // timeout.
            urlConnect.setConnectTimeout(timeOutSeconds * 1000);
            urlConnect.connect();

            // HEAD fetches no body. Any 2xx or 3xx, redirects included, counts as reachable; 4xx
            // and 5xx give false.
            boolean result = urlConnect.getResponseCode() >= 200 && urlConnect.getResponseCode() < 400;

            return result;
        } catch (IOException e) {
            // Timeouts, DNS failures and other IOExceptions all end as false.
            e.printStackTrace();
        } finally {
            if (urlConnect != null) {
                urlConnect.disconnect();
            }
        }
        return false;
    }

    public interface InternetCheckCallback {
        void onComplete(boolean isAvailable);
    }

    /**
     * Checks if the device is connected to a network or a mobile device.
     * Also checks if the internet is available.
     * The check runs on a background thread, the result is delivered on the main thread.
     *
     * @param timeOutSeconds
     * @param callback
     */
    public static void isActiveInternetAvailable(int timeOutSeconds, Context context, InternetCheckCallback callback) {
        // Führe die Operation in einem Hintergrundthread aus
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Short-circuit: no HTTP request is made when no network is connected.
            boolean result = isNetworkConnected(context) && isInternetAvailable(context, timeOutSeconds);
            handler.post(() -> callback.onComplete(result));
        });
        executor.shutdown();
    }
}
