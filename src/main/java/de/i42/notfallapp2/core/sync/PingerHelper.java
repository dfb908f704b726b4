/*
 * Runs a ping off the caller's thread by building a Pinger through PingerBuilder inside
 * AsyncTask.execute. The outcome goes first to DefaultPingerListener, then to an optional caller
 * listener.
 */
package de.i42.notfallapp2.core.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.i42.notfallapp2.sync.DefaultPingerListener;

public class PingerHelper {

    public interface Listener {
        void onPingSuccess();
        void onPingFail(Exception e);
    }

    /**
     * Fire-and-forget variant; passes a null listener.
     */
    public static void ping(final Context context, final String url) {
        ping(context, null, url);
    }

    public static void ping(final Context context, final PingerHelper.Listener listener, final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The Pinger is built inside the task, so the location lookup and the user
                // snapshot also run in the background.
                PrivatePingerListener pingerListener = new PrivatePingerListener(context, listener);
                PingerBuilder.create(context, pingerListener)
                        .ping(url);
            }
        });
    }

    private static class PrivatePingerListener extends DefaultPingerListener {

        private PingerHelper.Listener listener;

        public PrivatePingerListener(Context context, PingerHelper.Listener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public void onPingSuccess() {
            // In both callbacks, the inherited handling runs before the caller's listener is told.
            super.onPingSuccess();
            if (listener != null) {
                listener.onPingSuccess();
            }
        }

        @Override
        public void onPingFail(Exception e) {
            super.onPingFail(e);
            if (listener != null) {
                listener.onPingFail(e);
            }
        }
    }
}
