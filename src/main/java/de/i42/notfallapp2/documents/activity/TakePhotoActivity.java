/*
 * Runs the camera only: there is no picker and no permission request. It creates a photo file,
 * starts the capture intent with request code 1 and waits. On RESULT_OK it opens
 * AddDocumentActivity with the file's path; on any other result it deletes the file. For request
 * code 1 it finishes in both cases. If there is no camera feature, file creation fails or no app
 * resolves the intent, the activity deletes any created file and finishes at once.
 */
package de.i42.notfallapp2.documents.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.fragment.AddPhotosFragment;

import java.io.File;
import java.io.IOException;

/**
 * Launches a camera to take a photo and then opens an {@link AddDocumentActivity}
 * to add the document details.
 */
public class TakePhotoActivity extends AppCompatActivity {

    /**
     * Saved under the key "photoFile" so the camera result can still be matched to its file after
     * recreation.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity keeps waiting for the pending camera result.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            this.photoFile = new File(savedInstanceState.getString("photoFile"));
            return;
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            try {
                this.photoFile = PhotoHelper.createPhotoFile(this);
                Intent takePhotoIntent = PhotoHelper.createTakePhotoIntent(this, this.photoFile);
                if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
                    // Returning here keeps the activity open until onActivityResult arrives.
                    startActivityForResult(takePhotoIntent, 1);
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Reached only when the intent could not be started or file creation threw. The unused
            // file is removed before finishing.
            if (this.photoFile != null && this.photoFile.exists()) {
                this.photoFile.delete();
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.photoFile != null) {
            outState.putString("photoFile", this.photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are ignored and do not finish the activity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, AddDocumentActivity.class);
                intent.putExtra("ADD_DOCUMENT_EXTRA_PHOTO", this.photoFile.getAbsolutePath());
                intent.putExtra("POPUP_EXTRA_FRAGMENT_NAME", AddPhotosFragment.class.getName());
                startActivity(intent);
            } else {
                if (this.photoFile != null && this.photoFile.exists()) {
                    this.photoFile.delete();
                }
            }
            finish();
        }
    }
}
