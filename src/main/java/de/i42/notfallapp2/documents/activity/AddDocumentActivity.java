/*
 * Hosts a three-step popup that creates a document from photos: adding photos, naming the document
 * and choosing a category. Each step is a fragment, and the listener callbacks swap one in for the
 * next. Every incoming photo, whether it comes from the starting intent or from another activity's
 * result, goes through savePhotoAtPath. That method builds a Photo, writes its files through
 * PhotoHelper and adds it to the shared DocumentViewModel. Finishing the category step starts
 * CreateDocumentAsyncTask with that view model and closes the activity. isItSubmitInvoice is read
 * once from the intent and passed to the category step and to the task.
 */
package de.i42.notfallapp2.documents.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.app.activity.PopupActivity;
import de.i42.notfallapp2.core.utils.PhotoHelper;
import de.i42.notfallapp2.documents.fragment.AddPhotosFragment;
import de.i42.notfallapp2.documents.fragment.ChooseCategoryFragment;
import de.i42.notfallapp2.documents.fragment.SetDocumentNameFragment;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.utils.CreateDocumentAsyncTask;
import de.i42.notfallapp2.documents.viewmodel.DocumentViewModel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class AddDocumentActivity extends PopupActivity implements AddPhotosFragment.AddPhotoListener,
        SetDocumentNameFragment.SetDocumentNameListener,
        ChooseCategoryFragment.ChooseCategoryListener {

    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    public static final String EXTRA_PHOTO_PATH = "ADD_DOCUMENT_EXTRA_PHOTO";
    public static final String EXTRA_GALLERY_PHOTO_URI = "ADD_GALLERY_PHOTO_URI";
    public static final String EXTRA_REQUEST_TYPE = "EXTRA_REQUEST_TYPE";
    DocumentViewModel viewModel;
    private File photoFile;
    public Boolean isItSubmitInvoice;
    int requestCode;

    /**
     * Builds the first fragment by reflection. The named class must have a static
     * create(AddPhotoListener) method, which is invoked with this activity as the listener.
     */
    @Override
    protected Object getFragmentInstance(String fragmentClassName)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(fragmentClassName).getMethod("create", AddPhotosFragment
                .AddPhotoListener.class).invoke(null, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isItSubmitInvoice = getIntent().getBooleanExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, false);
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        // Runs only on first creation. After a configuration change the view model still holds the
        // photos, so reading the intent again would add the same photo twice.
        if (savedInstanceState == null) {
            // get the filepath from the intent

            Intent intent = getIntent();
            String filepath = intent.getStringExtra(EXTRA_PHOTO_PATH);
             // Defaults to 0 when absent. savePhotoAtPath then writes no thumbnail or downsized
             // file but still adds the photo.
             requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            Uri uri = intent.getParcelableExtra(EXTRA_GALLERY_PHOTO_URI);

            try {
                savePhotoAtPath(filepath, requestCode,uri);
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the OptionPickerActivity started in onAddPhotoClick. Its result
        // carries the path, the request type and an optional gallery uri as extras. If data or its
        // extras are null, the exception is printed and no photo is added.
        if (requestCode == 3) {
            try {
                Bundle bundle = data.getExtras();
                String filepath = bundle.getString(EXTRA_PHOTO_PATH);
                int requestType = bundle.getInt(EXTRA_REQUEST_TYPE);
                Uri galleryUri = data.getParcelableExtra(EXTRA_GALLERY_PHOTO_URI);
                savePhotoAtPath(filepath, requestType, galleryUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 1) {
            // For request code 1, RESULT_OK saves the file in photoFile; any other result deletes
            // it.
            if(resultCode == Activity.RESULT_OK) {
                afterTookPicture(resultCode);
            } else {
                cleanPhotoFile();
            }
        } else if(requestCode == 2) {
            // For request code 2, the picked uri comes from data.getData(); a cancelled pick or
            // missing data changes nothing.
            if(resultCode == Activity.RESULT_OK && data != null) {
                afterPickedPicture(data);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void afterTookPicture(int requestCode)
    {
        // An IOException while writing the thumbnail or the downsized copy deletes the photo file
        // instead of adding the photo.
        try {
            savePhotoAtPath(photoFile.getPath(), 1, null);
        } catch (IOException e) {
            cleanPhotoFile();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void afterPickedPicture(Intent data)
    {
        Uri uri = data.getData();
        // The uri's path supplies only the base name and the portrait check; the uri itself is
        // also passed on with code 2.
        String path = uri.getPath();

        try {
            savePhotoAtPath(path, 2, uri);
        }catch (IOException e) {
            cleanPhotoFile();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void savePhotoAtPath(String path, int code, Uri uri) throws IOException {
        Photo photo = createPhotoObjectFromPath(path);
        if(code == 1){
            PhotoHelper.createThumbnailFile(this, photo);
            PhotoHelper.createDownsizedPhotoFileEx(this, photo, true);
        } else if(code == 2) {
            PhotoHelper.createThumbnailFile(this, photo, uri);
            PhotoHelper.createDownsizedPhotoFile(this, photo, uri);
        }
        viewModel.addPhoto(photo);
    }

    /**
     * The Photo is stamped with the current time. Its uuid is the file name without folder or
     * extension, so /x/abc123.jpg gives abc123. Its orientation is read from the file at path.
     */
    private Photo createPhotoObjectFromPath(String path)
    {
        Date date = new Date(System.currentTimeMillis());
        Photo photo = new Photo(date);
        photo.uuid = FilenameUtils.getBaseName(path);
        photo.isPortrait = PhotoHelper.isPortraitPhoto(path);

        return photo;
    }

    private void cleanPhotoFile()
    {
        if(photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
    }

    // Photo adding Fragment

    @Override
    public void onAddPhotoClick() {
        Intent intent = new Intent(getBaseContext(), OptionPickerActivity.class);
        // The flag value 1 and request code 3 bring the chosen photo back to onActivityResult.
        intent.putExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, 1);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onDeletePhotoClick(int position) {
        viewModel.deletePhoto(this, position);
    }

    @Override
    public void onAddPhotosContinueClick() {
        setFragment(SetDocumentNameFragment.create(this));
    }

    // Set document naming Fragment

    @Override
    public void onSetDocumentNameBackClick() {
        setFragment(AddPhotosFragment.create(this));
    }

    @Override
    public void onSetDocumentNameContinueClick() {
        setFragment(ChooseCategoryFragment.create(this,isItSubmitInvoice));
    }

    // Choose category Fragment

    @Override
    public void onChooseCategoryBackClick() {
        setFragment(SetDocumentNameFragment.create(this));
    }

    @Override
    public void onChooseCategoryDoneClick() {
        // The task receives this activity and the view model, and finish() follows at once without
        // waiting for the task to complete.
        new CreateDocumentAsyncTask(this, viewModel,isItSubmitInvoice).execute();
        finish();
    }
}
