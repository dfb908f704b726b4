/*
 * Packs files into a zip archive and works out the archive's name and location for a document.
 * zipFiles streams each non-directory file into its own entry and reports success as a boolean
 * instead of throwing. getZipFile resolves a name inside the temporary storage directory that
 * PhotoHelper supplies. getURLEncodedZipFileName builds on the name from getZipFileName.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;

import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class ZipHelper {

    /**
     * Method to zip all files given.
     *
     * @param files   list of files to zip
     * @param zipFile target destination to zip files to
     * @return returns whether zipping has succeeded.
     */
    public static boolean zipFiles(List<File> files, File zipFile) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
             ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {

            // Files are copied in 128-byte chunks; read returns -1 at the end of the file.
            byte[] buffer = new byte[128];

            for (File file : files) {
                if (!file.isDirectory()) {
                    // Each entry uses only the file's own name, so directory paths are dropped.
                    // Two files with the same name make putNextEntry throw, which ends in false.
                    ZipEntry zipEntry = new ZipEntry(file.getName());
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        zipOutputStream.putNextEntry(zipEntry);

                        int read;
                        while ((read = fileInputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, read);
                        }

                        zipOutputStream.closeEntry();
                    }
                }
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when opening, reading or writing failed; the archive may be left partly
        // written.
        return false;
    }


    /**
     * Returns the zip file with the given name in the temporary storage directory
     *
     * @return zip file
     */
    public static File getZipFile(Context context, String fileName) throws IOException {
        return new File(FilenameUtils.concat(PhotoHelper.getTempStorageDirectory(context).getAbsolutePath(), fileName));
    }

    public static String getZipFileName(DocumentWithCategoryAndPhotos docWithPhotos) {
        // The name uses the creation time in whole seconds: a document named Pass, created at
        // 1,700,000,000,123 ms, gives Pass-1700000000.zip.
        Long timestamp = docWithPhotos.getCreated().getTime() / 1000;

        return String.format(Locale.getDefault(), "%s-%d.zip", docWithPhotos.getName(), timestamp);
    }

    public static String getURLEncodedZipFileName(DocumentWithCategoryAndPhotos docWithPhotos) {
        String zipContainerFileName = getZipFileName(docWithPhotos);

        try {
            // If encoding throws, the unencoded name is returned.
            zipContainerFileName = UrlEncoder.encode(zipContainerFileName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return zipContainerFileName;
    }
}
