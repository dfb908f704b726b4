/*
 * Callback that receives the finished ApiResponse on success, or the exception on failure.
 */
package de.i42.notfallapp2.core.api;

public interface ApiResponseListener {
    void onFinish(ApiResponse response);
    void onFail(Exception error);
}
