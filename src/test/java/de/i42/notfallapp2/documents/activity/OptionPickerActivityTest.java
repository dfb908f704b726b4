/*
 * Checks the camera path of OptionPickerActivity in submit-invoice mode. The test grants the
 * camera permission, declares a camera feature and registers an activity that answers
 * ACTION_IMAGE_CAPTURE, so the capture intent resolves. It then picks the first item of the picker
 * dialog, returns RESULT_OK for the camera request, and checks the intent that starts
 * AddDocumentActivity.
 */
package de.i42.notfallapp2.documents.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;

import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.fragment.AddPhotosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerActivityTest {

    /** As started by "submit invoice": camera shot → AddDocumentActivity with the photo, mode kept. */
    @Test
    public void cameraPhotoStartsTheAddDocumentWizard() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front so no permission request comes between the dialog and
        // the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // A filter with CATEGORY_DEFAULT is needed for the implicit capture intent to resolve to
        // the registered activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Capture"), capture);
        Intent intent = new Intent(app, OptionPickerActivity.class)
                .putExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, 0)
                .putExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, true);
        OptionPickerActivity picker = Robolectric.buildActivity(OptionPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Item 0 of the latest dialog is the entry that starts the camera, as the next assertion
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No result data is passed: the photo is expected at the file path the picker chose, not
        // in the result intent.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddDocumentActivity.class.getName(), add.getComponent().getClassName());
        String path = add.getStringExtra(AddDocumentActivity.EXTRA_PHOTO_PATH);
        // The photo handed on lies in the temp storage directory.
        assertTrue(path.startsWith(PhotoHelper.getTempStorageDirectory(app).getPath()));
        // The wizard is started with request code 1, the same value AddDocumentActivityTest sends.
        assertEquals(1, add.getIntExtra(AddDocumentActivity.EXTRA_REQUEST_CODE, 0));
        assertEquals(AddPhotosFragment.class.getName(), add.getStringExtra(PopupActivity.EXTRA_FRAGMENT_NAME));
        assertTrue(add.getBooleanExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, false));
        // The picker finishes once the wizard has been started.
        assertTrue(picker.isFinishing());
    }
}
