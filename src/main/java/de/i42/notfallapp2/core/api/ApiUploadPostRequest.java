/*
 * Adds file paths and string parameters to the POST request contract.
 */
package de.i42.notfallapp2.core.api;

import java.util.Map;

public abstract class ApiUploadPostRequest extends ApiPostRequest {
    public abstract String[] getFilePaths();
    public abstract Map<String,String> getParameters();
}
