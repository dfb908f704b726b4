/*
 * Each public helper fills an AlertDialog.Builder with a title, a message and buttons, then hands
 * it to show. show is the one place that displays a dialog. It also takes an optional Gravity for
 * the message text, which only the second alert overload passes.
 */
package de.i42.notfallapp2.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import de.i42.notfallapp2.R;

/**
 * Alert dialogs. Callers may be on any thread: the dialog is always shown on the main thread.
 */
public class DialogHelper {

    /** Title, message and an OK button. */
    public static void alert(String title, String message, Context context) {
        // A null gravity leaves the message aligned as the dialog theme sets it.
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok, null), null);
    }

    /** Like alert, with the message aligned by the given Gravity. */
    public static void alert(String title, String message, Context context, final int gravity) {
        // The int gravity is boxed to a non-null Integer here, so show realigns the message.
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok, null), gravity);
    }

    /** An action button that runs the listener, and a cancel button that only closes. */
    public static void showAlertWithTitleMessageAndActionButton(String title, String message, String actionButtonText,
                                                                Context context, DialogInterface.OnClickListener actionListener) {
        // android.R.string.cancel gives the platform's localized cancel label. Its null listener
        // only dismisses the dialog.
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(actionButtonText, actionListener)
                .setNegativeButton(android.R.string.cancel, null), null);
    }

    /** One button; a null listener only closes the dialog. */
    public static void showAlertWithTitleMessageAndOneActionButton(String title, String message, String buttonText,
                                                                   Context context, DialogInterface.OnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener), null);
    }

    /**
     * Either listener may be null; a button with a null listener only dismisses the dialog.
     */
    public static void showAlertWithPositiveNegativeButtons(Context context, String title, String message,
                                                            String positiveButtonText, String negativeButtonText,
                                                            DialogInterface.OnClickListener positiveListener,
                                                            DialogInterface.OnClickListener negativeListener) {
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, positiveListener)
                .setNegativeButton(negativeButtonText, negativeListener), null);
    }

    /**
     * The builder is captured by the Runnable and may be shown later, so callers should not change
     * it after this call.
     */
    private static void show(final AlertDialog.Builder builder, final Integer messageGravity) {
        Runnable showDialog = new Runnable() {
            @Override
            public void run() {
                // builder.show creates and displays the dialog in one step. The message view
                // exists only after that, which is why the gravity is applied afterwards.
                AlertDialog dialog = builder.show();
                if (messageGravity != null) {
                    // android.R.id.message is the TextView of the stock AlertDialog layout that
                    // holds the message.
                    TextView messageView = dialog.findViewById(android.R.id.message);
                    messageView.setGravity(messageGravity);
                }
            }
        };
        // On the main thread the dialog is shown at once and is visible when the call returns.
        // From any other thread it is queued and appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialog.run();
        } else {
            // A Handler bound to the main Looper posts the Runnable to the UI thread's queue.
            new Handler(Looper.getMainLooper()).post(showDialog);
        }
    }
}
