/*
 * Request type that also supplies form parameters and the paths of files to upload.
 */
package de.i42.libapi;

import java.util.Map;

public abstract class ApiUploadRequest extends ApiRequest {

    public abstract Map<String, String> getParameters();

    public abstract String[] getFilePaths();

}
