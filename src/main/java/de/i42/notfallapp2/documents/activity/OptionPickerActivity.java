/*
 * Shows a dialog with three choices as soon as it is created: take a photo, pick one from the
 * gallery, or cancel. It hands the chosen image to AddDocumentActivity. For the camera, a photo
 * file is prepared and camera permission is requested when missing. The camera is then started
 * either through a registered launcher or through startActivityForResult, depending on the SDK
 * level. Both routes, for camera and gallery alike, end in onActivityResult with request code 1
 * for the camera and 2 for the gallery. That method finishes the activity whatever the result.
 * photoFile is shared by the dialog, launchCamera and afterTookPicture, and it is saved across
 * recreation.
 */
package de.i42.notfallapp2.documents.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.fragment.AddPhotosFragment;

import java.io.File;

public class OptionPickerActivity extends AppCompatActivity {

    /**
     * Integer extra. The value 1 makes the result handlers return the AddDocumentActivity intent
     * through setResult. Any other value, with 0 as the default, starts that intent directly.
     */
    public static String EXTRA_IS_IT_STARTED_FOR_RESULT = "IS_IT_STARTED_FOR_RESULT";
    public static String EXTRA_IS_IT_SUBMIT_INVOICE = "EXTRA_IS_IT_SUBMIT_INVOICE";
    Context mContext;
    File photoFile;
    /**
     * Read from EXTRA_IS_IT_STARTED_FOR_RESULT. Only the value 1 is checked, in afterPickedPicture
     * and afterTookPicture.
     */
    int isItStartedForResult;
    /**
     * Compared with android14Version. At level 34 and above the activity uses the registered
     * launchers; below it, startActivityForResult with request codes 1 and 2.
     */
    int sdkVersion = Build.VERSION.SDK_INT;
    int android14Version = 34;
    /**
     * Copied unchanged into every AddDocumentActivity intent under EXTRA_IS_IT_SUBMIT_INVOICE.
     */
    public boolean isItSubmitInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;
        // Restores the photo path saved in onSaveInstanceState. A recreated activity still knows
        // which file the camera result belongs to when afterTookPicture runs.
        if (savedInstanceState != null && savedInstanceState.getString("PHOTO_FILE_PATH") != null) {
            photoFile = new File(savedInstanceState.getString("PHOTO_FILE_PATH"));
        }
        // Runs on every creation, including recreation. The extras read below are used only after
        // a dialog choice and a result, so they are already set by then.
        selectImage(this);
        isItStartedForResult = getIntent().getIntExtra(EXTRA_IS_IT_STARTED_FOR_RESULT, 0);
        isItSubmitInvoice = getIntent().getBooleanExtra(EXTRA_IS_IT_SUBMIT_INVOICE, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // The key must match the one read in onCreate.
            outState.putString("PHOTO_FILE_PATH", photoFile.getAbsolutePath());
        }
    }

    private void selectImage(Context context) {
        // The array order fixes the item indexes tested in onClick: 0 camera, 1 gallery, 2 cancel.
        final CharSequence[] options = {
                getString(R.string.document_image_picker_take_photo),
                getString(R.string.document_image_picker_gallery),
                getString(R.string.document_image_picker_cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.document_image_picker_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 2) {
                    dialog.dismiss();
                    finish();
                }

                try {
                    // A fresh file is created for every choice. If creation throws, the exception
                    // is only printed and photoFile keeps its previous value. A null value then
                    // leads to the camera-not-available dialog for choice 0.
                    photoFile = PhotoHelper.createPhotoFile(mContext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The file is removed right after creation. Only its path stays in photoFile, and
                // launchCamera later passes it to createTakePhotoIntent.
                if (photoFile != null && photoFile.exists()) {
                    photoFile.delete();
                }

                if (item == 0) {
                    if (photoFile == null) {
                        showErrorDialog(getString(R.string.documents_camera_is_not_available));
                    } else if (ContextCompat.checkSelfPermission(OptionPickerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1000 is matched in onRequestPermissionsResult, which
                        // launches the camera once permission is granted.
                        ActivityCompat.requestPermissions(OptionPickerActivity.this, new String[]{Manifest.permission.CAMERA}, 1000);
                    } else {
                        launchCamera();
                    }
                }
                else if (item == 1) {
                    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (sdkVersion >= android14Version) {
                        pickPhotoLauncher.launch(pickPhotoIntent);
                    } else {
                        startActivityForResult(pickPhotoIntent, 2);
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result skips both branches, so no AddDocumentActivity intent is built.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    afterTookPicture();
                }
            } else if (requestCode == 2) {
                if (resultCode == RESULT_OK && data != null) {
                    afterPickedPicture(data);
                }
            }
        }

        // Finishing here covers both launcher callbacks and direct results, and it runs whether
        // the result was accepted or not.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 1000) {
            // An empty grantResults array, as from an interrupted request, is treated like a
            // denial and shows the error dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                String permissionDeniedMessageTxt = getString(R.string.documents_no_camera_permission_text);
                showErrorDialog(permissionDeniedMessageTxt);
            }
        }
    }


    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. The callback forwards the result to onActivityResult as
     * request code 1, so both launch routes share one handler.
     */
    private ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onActivityResult(1, result.getResultCode(), result.getData());
    });

    /**
     * Same as cameraLauncher, but forwards the result as request code 2, the gallery code.
     */
    private ActivityResultLauncher<Intent> pickPhotoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onActivityResult(2, result.getResultCode(), result.getData());
    });

    /**
     * Passes both the URI's path component and the URI itself. EXTRA_REQUEST_CODE and
     * EXTRA_REQUEST_TYPE are 2 here, which marks a gallery image; afterTookPicture uses 1.
     */
    private void afterPickedPicture(Intent data) {
        Uri photoUri = data.getData();

        String photoPath = photoUri.getPath();

        Intent intent = new Intent(this, AddDocumentActivity.class);
        intent.putExtra("ADD_DOCUMENT_EXTRA_PHOTO", photoPath);
        intent.putExtra("ADD_GALLERY_PHOTO_URI", photoUri);
        intent.putExtra("EXTRA_REQUEST_CODE", 2);
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", AddPhotosFragment.class.getName());
        intent.putExtra(EXTRA_IS_IT_SUBMIT_INVOICE, isItSubmitInvoice);

        if (isItStartedForResult == 1) {
            intent.putExtra("EXTRA_REQUEST_TYPE", 2);
            this.setResult(RESULT_OK, intent);
        } else {
            this.startActivity(intent);
        }
    }

    /**
     * Relies on photoFile being set before the camera was launched, or restored from saved state
     * after recreation.
     */
    private void afterTookPicture() {
        Intent intent = new Intent(this, AddDocumentActivity.class);
        intent.putExtra("ADD_DOCUMENT_EXTRA_PHOTO", photoFile.getAbsolutePath());
        intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", AddPhotosFragment.class.getName());
        intent.putExtra("EXTRA_REQUEST_CODE", 1);
        intent.putExtra(EXTRA_IS_IT_SUBMIT_INVOICE, isItSubmitInvoice);

        if (isItStartedForResult == 1) {
            intent.putExtra("EXTRA_REQUEST_TYPE", 1);
            this.setResult(RESULT_OK, intent);
        } else {
            this.startActivity(intent);
        }
    }

    private void launchCamera() {
        // Every error path below goes through showErrorDialog, whose OK button finishes the
        // activity.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent takePhotoIntent = PhotoHelper.createTakePhotoIntent(this.mContext, photoFile);

            // If no installed app handles the capture intent, the dialog shows the no-permission
            // text instead of starting anything.
            if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
                if (sdkVersion >= android14Version) {
                    cameraLauncher.launch(takePhotoIntent);
                } else {
                    startActivityForResult(takePhotoIntent, 1);
                }
            } else {
                String permissionDeniedMessageTxt = getString(R.string.documents_no_camera_permission_text);
                showErrorDialog(permissionDeniedMessageTxt);
            }
        } else {
            String noCameraFoundMessageTxt = getString(R.string.documents_camera_is_not_available);
            showErrorDialog(noCameraFoundMessageTxt);
        }
    }

    /**
     * The title is always the no-camera-permission title, whatever the message. Confirming the
     * dialog finishes the activity.
     */
    private void showErrorDialog(String messageTxt){
        String titleTxt = getString(R.string.documents_no_camera_permission_title);
        String buttonTxt = getString(R.string.alert_ok);

        DialogHelper.showAlertWithTitleMessageAndOneActionButton(titleTxt, messageTxt, buttonTxt, this, (dialog, which) -> finish() );
    }
}
