package de.i42.libapi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests in the background. The ApiResponse callbacks run on that background thread.
 */
public class Api {

    // Shared by all instances; idle threads end after a minute.
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * POSTs the request's JSON body. A JSON object answer goes to onSuccess, where the response
     * decides about an "error" field. A status of 400 or more ends in onError with an ApiError
     * carrying the status (for 400 the message is the body the server sent); IO and JSON errors
     * end in onError too.
     */
    public void execute(final ApiRequest request, final ApiResponse callbackResponse) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] body = request.getJsonBody().getBytes(StandardCharsets.UTF_8);

                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrlString()).openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setRequestProperty("Content-Length", "" + body.length);
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }

                    OutputStream os = connection.getOutputStream();
                    os.write(body);
                    os.flush();
                    os.close();

                    int responseCode = connection.getResponseCode();
                    if (responseCode >= 400) {
                        String errorMessage = "Expected response code 200, but found " + responseCode;
                        if (responseCode == 400 && connection.getErrorStream() != null) {
                            String error = readAll(connection.getErrorStream());
                            if (error.length() > 0) {
                                errorMessage = error;
                            }
                        }
                        connection.disconnect();
                        callbackResponse.onError(new ApiError(errorMessage, responseCode));
                        return;
                    }

                    String responseString = readAll(connection.getInputStream());
                    Log.d("libapi", "POST " + request.getUrlString() + " -> " + responseCode + "\n" + responseString);

                    callbackResponse.onSuccess(new JSONObject(responseString));

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    callbackResponse.onError(e);
                }
            }
        });
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        is.close();
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }
}
