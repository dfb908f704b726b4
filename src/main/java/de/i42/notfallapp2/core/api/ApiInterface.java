/*
 * Declares the GET, POST and upload calls that Api implements, each reporting through an
 * ApiResponse callback.
 */
package de.i42.notfallapp2.core.api;

public interface ApiInterface {

    void get(final ApiGetRequest request, final ApiResponse callbackResponse);

    void post(final ApiPostRequest request, final ApiResponse callbackResponse);

    void upload(ApiUploadPostRequest request, ApiResponse apiResponse);

}
