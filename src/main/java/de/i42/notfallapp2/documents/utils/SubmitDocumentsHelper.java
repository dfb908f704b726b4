/*
 * Writes the submission JSON string into the temp photo storage directory, under a file name taken
 * from a string resource, and returns that file. Commons IO writeStringToFile overwrites any
 * existing file of that name and throws IOException to the caller on failure.
 */
package de.i42.notfallapp2.documents.utils;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.utils.PhotoHelper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class SubmitDocumentsHelper {

    public static File createJsonFile(Context context, String json) throws IOException {
        File tempDirectory = PhotoHelper.getTempStorageDirectory(context);
        String jsonFilePath = tempDirectory.getAbsolutePath();
        jsonFilePath = FilenameUtils.concat(jsonFilePath, context.getString(R.string.documents_submit_json_file_name));

        File jsonFile = new File(jsonFilePath);

        FileUtils.writeStringToFile(jsonFile, json);
        return jsonFile;
    }
}
