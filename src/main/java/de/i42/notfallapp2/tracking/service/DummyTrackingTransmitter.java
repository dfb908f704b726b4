/*
 * Posts a small JSON body carrying a tag to a fixed URL and only logs the outcome through Timber.
 * Each ping call builds its own request and response wrapper; the inner classes are non-static, so
 * the request reads the enclosing instance's urlString.
 */
package de.i42.notfallapp2.tracking.service;

import android.content.Context;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import timber.log.Timber;

public class DummyTrackingTransmitter {

    Api api;
    String urlString;

    public DummyTrackingTransmitter(String url){
        api = new Api();
        urlString = url;
    }

    public void ping(String tag, Context context){
        api.post(new DummyApiRequest(tag, context), new DummyApiResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                // The listener captures the ping's tag, so each log line shows which caller sent
                // the ping.
                Timber.d(tag + ": Success");
            }

            @Override
            public void onFail(Exception exception) {
                Timber.d(tag + ": Error: " + exception.getLocalizedMessage());
            }
        }));
    }

    private class DummyApiResponse extends ApiResponse {

        public DummyApiResponse(ApiResponseListener apiResponseListener) {
            super(apiResponseListener);
        }

        @Override
        public void handleError(Exception e) {

        }
    }

    private class DummyApiRequest extends ApiPostRequest {

        private String tag;
        Context context;

        DummyApiRequest(String tag, Context context) {
            this.tag = tag;
        }

        @Override
        public String getUrlString() {
            return urlString;
        }

        @Override
        public String getJsonBody() {
            // The tag is inserted without escaping, so it must not contain a quote or a backslash;
            // the tag "Alarm" yields {"tag":"Alarm"}.
            String jsonString = "{\"tag\":\""+tag+"\"}";
            return jsonString;
        }

    }
}
