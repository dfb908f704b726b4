/*
 * Every uuid maps to a single path, filesDir/external_content/uuid.pdf, through
 * getExternalContentFile, so all public methods act on the same file. Only the write creates the
 * directory; the other methods just look at or remove the file.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PDF files that came with a document from outside (imports, invoices), one per document uuid,
 * kept in the app's files directory.
 */
public class ExternalContentHelper {

    private static final String DIRECTORY = "external_content";

    public static File createExternalContentFile(Context context, String uuid, byte[] bytes) throws IOException {
        File file = getExternalContentFile(context, uuid);
        // This creates external_content on the first write; a directory that already exists is
        // left as it is.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so writing the same uuid again replaces the
        // old PDF.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return file;
    }

    public static void deleteExternalContentFile(Context context, String uuid) {
        // The result of delete is ignored, so a missing file raises no error.
        getExternalContentFile(context, uuid).delete();
    }

    public static String getExternalContentPath(Context context, String uuid) {
        return getExternalContentFile(context, uuid).getAbsolutePath();
    }

    public static boolean hasExternalContentForUUID(Context context, String uuid) {
        return getExternalContentFile(context, uuid).exists();
    }

    private static File getExternalContentFile(Context context, String uuid) {
        return new File(new File(context.getFilesDir(), DIRECTORY), uuid + ".pdf");
    }
}
