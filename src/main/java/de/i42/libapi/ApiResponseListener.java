/*
 * Callbacks an ApiResponse calls: onFinish on success, onFail with the exception.
 */
package de.i42.libapi;

public interface ApiResponseListener {

    void onFinish(ApiResponse apiResponse);

    void onFail(Exception exception);

}
