package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.documents.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Photo files of documents, named after Photo.uuid: "uuid" + image suffix for the photo and
 * "uuid_thumb" + image suffix for its thumbnail. New photos are prepared in a temp directory and
 * moved to the photo directory once they belong to a saved document.
 */
public class PhotoHelper {

    public static final String FILE_PROVIDER_AUTHORITY = "de.mdm.hilferufbusiness.fileprovider";

    private static final String TEMP_DIRECTORY = "temp";
    private static final String PHOTO_DIRECTORY = "photos";
    private static final String THUMB_POSTFIX = "_thumb";
    private static final int THUMB_MAX_SIZE = 300;
    private static final int PHOTO_MAX_SIZE = 1600;
    private static final int JPEG_QUALITY = 85;

    /** The temp directory, created if missing. */
    public static File getTempStorageDirectory(Context context) {
        File directory = new File(context.getFilesDir(), TEMP_DIRECTORY);
        directory.mkdirs();
        return directory;
    }

    /** A new, not yet existing file in the temp directory for the camera to write to. */
    public static File createPhotoFile(Context context) throws IOException {
        return new File(getTempStorageDirectory(context), UUID.randomUUID().toString() + suffix(context));
    }

    /** Camera intent that writes the picture into photoFile. */
    public static Intent createTakePhotoIntent(Context context, File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** True if the image is at least as high as wide, after its EXIF rotation. */
    public static boolean isPortraitPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int rotation = getExifRotation(path);
        boolean rotated = rotation == 90 || rotation == 270;
        int width = rotated ? options.outHeight : options.outWidth;
        int height = rotated ? options.outWidth : options.outHeight;
        return height >= width;
    }

    public static void writeBitmapToPath(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }

    /** Thumbnail of the photo's temp file, written to the temp directory. */
    public static void createThumbnailFile(Context context, Photo photo) throws IOException {
        Bitmap bitmap = decodeFile(getTempPhotoFile(context, photo, false).getAbsolutePath(), THUMB_MAX_SIZE);
        writeScaled(bitmap, THUMB_MAX_SIZE, getTempPhotoFile(context, photo, true));
    }

    /** Thumbnail of a picked image, written to the temp directory. */
    public static void createThumbnailFile(Context context, Photo photo, Uri uri) throws IOException {
        Bitmap bitmap = decodeUri(context, uri, THUMB_MAX_SIZE);
        writeScaled(bitmap, THUMB_MAX_SIZE, getTempPhotoFile(context, photo, true));
    }

    /** Replaces the photo's temp file by a downsized copy. */
    public static void createDownsizedPhotoFile(Context context, Photo photo) throws IOException {
        createDownsizedPhotoFileEx(context, photo, false);
    }

    /** Downsized copy of a picked image as the photo's temp file. */
    public static void createDownsizedPhotoFile(Context context, Photo photo, Uri uri) throws IOException {
        Bitmap bitmap = decodeUri(context, uri, PHOTO_MAX_SIZE);
        writeScaled(bitmap, PHOTO_MAX_SIZE, getTempPhotoFile(context, photo, false));
    }

    /**
     * Replaces the photo's temp file by a downsized copy; with applyExifRotation the pixels are
     * turned upright as the camera's EXIF orientation says (the new file carries no EXIF).
     */
    public static void createDownsizedPhotoFileEx(Context context, Photo photo, boolean applyExifRotation) throws IOException {
        String path = getTempPhotoFile(context, photo, false).getAbsolutePath();
        Bitmap bitmap = decodeFile(path, PHOTO_MAX_SIZE);
        if (applyExifRotation) {
            int rotation = getExifRotation(path);
            if (rotation != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        writeScaled(bitmap, PHOTO_MAX_SIZE, new File(path));
    }

    /** Moves all photo and thumbnail files of the temp directory into the photo directory. */
    public static void moveTempPhotoFiles(Context context) {
        File photoDirectory = getPhotoDirectory(context);
        String suffix = suffix(context);
        File[] files = getTempStorageDirectory(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(suffix)) {
                file.renameTo(new File(photoDirectory, file.getName()));
            }
        }
    }

    /** Path of the saved photo, or of its thumbnail. */
    public static String getPhotoPath(Context context, Photo photo, boolean thumbnail) {
        return new File(getPhotoDirectory(context), fileName(context, photo, thumbnail)).getAbsolutePath();
    }

    /** content:// URI of the saved photo that other apps may read. */
    public static Uri getPhotoUri(Context context, Photo photo) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(getPhotoPath(context, photo, false)));
    }

    public static Bitmap getPhotoBitmap(Context context, Photo photo) {
        return BitmapFactory.decodeFile(getPhotoPath(context, photo, false));
    }

    public static Bitmap getThumbBitmap(Context context, Photo photo) {
        return BitmapFactory.decodeFile(getPhotoPath(context, photo, true));
    }

    /** Thumbnail of a photo that is still in the temp directory. */
    public static Bitmap getTemporaryThumbBitmap(Context context, Photo photo) {
        return BitmapFactory.decodeFile(getTempPhotoFile(context, photo, true).getAbsolutePath());
    }

    public static void deletePhotoFiles(Context context, Photo photo) {
        new File(getPhotoPath(context, photo, false)).delete();
        new File(getPhotoPath(context, photo, true)).delete();
    }

    /** Deletes everything in the temp directory. */
    public static void cleanTempPath(Context context) {
        File[] files = getTempStorageDirectory(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private static File getPhotoDirectory(Context context) {
        File directory = new File(context.getFilesDir(), PHOTO_DIRECTORY);
        directory.mkdirs();
        return directory;
    }

    private static File getTempPhotoFile(Context context, Photo photo, boolean thumbnail) {
        return new File(getTempStorageDirectory(context), fileName(context, photo, thumbnail));
    }

    private static String fileName(Context context, Photo photo, boolean thumbnail) {
        return photo.uuid + (thumbnail ? THUMB_POSTFIX : "") + suffix(context);
    }

    private static String suffix(Context context) {
        return context.getString(R.string.documents_image_suffix);
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Decodes with the largest power-of-two subsampling that keeps both sides >= maxSize. */
    private static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeUri(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Writes the bitmap with its longer side cut down to maxSize. */
    private static void writeScaled(Bitmap bitmap, int maxSize, File file) throws IOException {
        if (bitmap == null) {
            throw new IOException("Image could not be decoded for " + file.getName());
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            float scale = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        writeBitmapToPath(bitmap, file.getAbsolutePath());
    }
}
