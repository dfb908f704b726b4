/*
 * Shows a screen made only of a dialog, where the user picks between opening a supplier's website,
 * dialing its phone number or cancelling. The website and phone come in through intent extras.
 * Every choice, and cancelling the dialog, ends in finish(), so the screen closes with the dialog.
 */
package de.i42.notfallapp2.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.R;

public class SupplierOptionPickerActivity extends AppCompatActivity {

    /**
     * Intent extra keys; callers must use these exact strings for the values to be found.
     */
    public static String KEY_IS_IT_STARTED_FOR_RESULT = "KEY_IS_THIS_STARTED_FOR_RESULT";
    public static String KEY_WEBSITE = "KEY_WEBSITE";
    public static String KEY_PHONE = "KEY_PHONE";

    int isItStartedForResult;
    Context mContext;

    String website;
    String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The dialog is shown before the extras are read, which works because the click handler
        // reads website and phone only when an item is tapped.
        selectImage(this);

        isItStartedForResult = getIntent().getIntExtra(KEY_IS_IT_STARTED_FOR_RESULT,0); //0 default value for false
        website = getIntent().getStringExtra(KEY_WEBSITE);
        phone = getIntent().getStringExtra(KEY_PHONE);

    }

    private void selectImage(Context context) {
        // The click handler relies on this order: index 0 is the website, 1 is the phone and 2 is
        // cancel.
        final CharSequence[] options = { getString(R.string.suppliers_marker_info_picker_website),
                getString(R.string.suppliers_marker_info_picker_phone),
                getString(R.string.suppliers_marker_info_picker_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.suppliers_marker_info_picker_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cancel matches neither of the later branches, so it only dismisses the dialog
                // and closes the screen.
                if (item == 2) {
                    dialog.dismiss();
                    finish();
                }
                if (item == 0) {
                    // A null or empty website just closes the screen; otherwise the text is handed
                    // to Uri.parse unchanged and opened with ACTION_VIEW.
                    if (website !=null && website.length() >0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(website));
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                } else if (item == 1) {
                    if (phone !=null && phone.length() >0) {
                        // ACTION_DIAL opens the dialer with the number filled in through a tel:
                        // URI but does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
        // Back press or a touch outside the dialog cancels it, and this closes the screen as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result simply closes this screen.
        finish(); // quit activity
    }
}
