/*
 * Runs HTTP requests on a shared pool of ten threads and reports each outcome through an
 * ApiResponse callback, which is called on that pool thread. get, getPDF, post and upload each
 * open an HttpURLConnection, add the request's headers and turn a status of 400 or above into an
 * ApiError carrying that code; upload does this for any status other than 200. Text responses go
 * through getApiErrorFromResponseString, so a JSON object with an error field ends in onError.
 * Other text responses are parsed into a JSONArray or JSONObject, and post also delivers booleans
 * and non-JSON bytes. sendUserData takes a separate path: it builds a JSON document and posts it
 * through the PostRequestTask AsyncTask and the static postStringFromURL.
 */
package de.i42.notfallapp2.core.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.event.ApiProgressEvent;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.helper.StringUtil;

public class Api implements ApiInterface {

    /**
     * Shared by every request method and fixed at ten threads, so at most ten requests run at once
     * and later ones wait in the pool's queue.
     */
    private ExecutorService executor;

    public Api() {
        int nrThreads = 10;
        executor = Executors.newFixedThreadPool(nrThreads);
    }

    /**
     * Wraps the user fields as data.config[0] with key "user" and posts the envelope to the
     * config's data URL. The stored customer key and the device id go in as headers whose names
     * come from resources. A JSONException only prints its stack trace, leaving the objects partly
     * filled. The method returns at once, and the request runs in PostRequestTask.
     */
    public void sendUserData(Context context, String ekvnr, String phone, String firstName, String lastName, String mail, String birthdayString) {

        Config config = DefaultConfig.getInstance(context);
        String key = Preferences.get(config.getPrefCustomerKey(), "", context);
        String deviceId = config.getDeviceId();
        String customerKey = context.getResources().getString(R.string.request_header_customer);
        String deviceIdKey = context.getResources().getString(R.string.request_header_device);

        Resources res = context.getResources();

        //Data
        JSONObject data = new JSONObject();
        JSONObject userData = new JSONObject();
        JSONObject config2 = new JSONObject();
        JSONArray configs = new JSONArray();
        try {
            userData.put(res.getString(R.string.request_user_phone), phone);
            userData.put(res.getString(R.string.request_user_first_name), firstName);
            userData.put(res.getString(R.string.request_user_last_name), lastName);
            userData.put(res.getString(R.string.request_user_email), mail);
            userData.put(res.getString(R.string.request_user_birthday), birthdayString);
            userData.put(res.getString(R.string.request_user_ekvnr), ekvnr);

            config2.put("key", "user");
            config2.put("value", userData);

            configs.put(config2);

            data.put("config", configs);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //REQUEST
        JSONObject json = new JSONObject();
        // Seconds since the epoch as text: the integer division drops the milliseconds, so 1234567
        // ms becomes "1234".
        Long timestamp = System.currentTimeMillis();
        timestamp = timestamp / 1000;
        String timestampString = timestamp.toString();

        try {
            json.put(res.getString(R.string.request_api_timestamp), 0L);
            json.put(res.getString(R.string.request_app_timestamp), timestampString);
            json.put(res.getString(R.string.request_data), data);
            json.put(res.getString(R.string.request_api_response), "0.0.0");
            json.put(res.getString(R.string.request_api_request), "1.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> requestProperty = new HashMap<>();
        requestProperty.put("Content-Type", "application/json");
        requestProperty.put(customerKey, key);
        requestProperty.put(deviceIdKey, deviceId);

        // The argument order is a contract with doInBackground, which reads the URL from params[0]
        // and the header map from params[1].
        new PostRequestTask(context, json).execute(config.getUrlData(), requestProperty);
    }

    private class PostRequestTask extends AsyncTask<Object, Void, String> {

        Context mContext;
        JSONObject mJsonObject;
        Config mConfig;

        public PostRequestTask(Context context, JSONObject json) {
            mContext = context;
            mJsonObject = json;

            mConfig = DefaultConfig.getInstance(context);
        }

        @Override
        protected String doInBackground(Object... params) {
            // These casts sit outside the try, so arguments of other types throw
            // ClassCastException instead of giving an empty response.
            String urlString = (String) params[0];
            String postData = mJsonObject.toString();
            Map<String, String> requestProperty = (Map<String, String>) params[1];

            String response;
            try {
                response = postStringFromURL(urlString, postData, requestProperty);
            } catch (Exception e) {
                Log.e("DrWalter", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
        }
    }

    @Override
    public void get(final ApiGetRequest request, final ApiResponse callbackResponse) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String urlString = request.getUrlString();
                    urlString += request.buildParameters();

                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);

                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }

                    int responseCode = connection.getResponseCode();
                    // Only codes of 400 and above count as failures here; any lower code goes on
                    // to have its body read.
                    if (responseCode >= 400) {
                        String errorMessage = "Expected response code 200, but found " + responseCode;
                        callbackResponse.onError(new ApiError(errorMessage, responseCode));
                        return;
                    }

                    String responseString = getResponseStringFromConnection(connection);

                    // A body that parses but carries an error field is still a failure. An empty
                    // body makes the tokenizer throw JSONException, which the catch below reports.
                    ApiError error = getApiErrorFromResponseString(responseString);
                    if (error != null) {
                        callbackResponse.onError(error);
                        return;
                    }

                    // The first value decides the type. Anything that is not an array, such as a
                    // bare string or number, goes to the JSONObject constructor, which throws
                    // JSONException into the catch.
                    Object object = new JSONTokener(responseString).nextValue();
                    if (object instanceof JSONArray) {
                        JSONArray array = new JSONArray(responseString);
                        callbackResponse.onSuccess(array);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        callbackResponse.onSuccess(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    Log.d("DrWalter", e.getLocalizedMessage() + ": ");
                    e.printStackTrace();
                    callbackResponse.onError(e);
                }
            }
        });
    }

    /**
     * Uses the same setup and status check as get, but returns the body as raw bytes with no JSON
     * inspection; it is not part of ApiInterface. The first try returns after onError, so the
     * second try runs only with an open connection whose status was below 400.
     */
    public void getPDF(final ApiGetRequest request, final ApiResponse callbackResponse) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Declared outside both tries so the second can read it; the return in the first
                // catch makes it definitely assigned there.
                HttpURLConnection connection;

                try {
                    String urlString = request.getUrlString();
                    urlString += request.buildParameters();

                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);

                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }

                    int responseCode = connection.getResponseCode();
                    if (responseCode >= 400) {
                        String errorMessage = "Expected response code 200, but found " + responseCode;
                        callbackResponse.onError(new ApiError(errorMessage, responseCode));
                        return;
                    }

                } catch (Exception e) {
                    Log.d("DrWalter", e.getLocalizedMessage() + ": ");
                    e.printStackTrace();
                    callbackResponse.onError(e);
                    return;
                }

                try {
                    byte[] response = getBytesFromConnection(connection);

                    callbackResponse.onSuccess(response);

                } catch (Exception e) {
                    Log.d("DrWalter", e.getLocalizedMessage() + ": ");
                    e.printStackTrace();
                    callbackResponse.onError(e);
                }
            }
        });
    }

    @Override
    public void post(final ApiPostRequest request, final ApiResponse callbackResponse) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String urlString;


                try {

                    String jsonBody = request.getJsonBody();

                    urlString = request.getUrlString();
                    URL url = new URL(urlString);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    // Requests an uncompressed body.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setRequestProperty("Content-Length", "" + jsonBody.getBytes().length);


                    String request_log = " \nREQUEST: " + "----------------------------------------------" + "\n";
                    request_log += "POST " + url + "\n";
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                        request_log += header.getKey() + ": " + header.getValue() + "\n";
                    }
                    // The body must be written before getResponseCode, which sends the request;
                    // after that the output stream can no longer be opened.
                    OutputStream os = connection.getOutputStream();
                    os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                    request_log += "\n" + "\n" + jsonBody + "\n";
                    os.flush();
                    os.close();

                    Log.d("DrWalter", request_log + "-------------------------------------------------------" + "\n");


                    int responseCode = connection.getResponseCode();

                    String response_log = " \nRESPONSE: " + "--------------------------------------------------" + "\n";
                    response_log += "CODE: " + responseCode + "\n";

                    if (responseCode >= 400) {
                        String errorMessage = "Expected response code 200, but found " + responseCode;
                        response_log += errorMessage + "\n";

                        Log.d("DrWalter", response_log + "--------------------------------------------------" + "\n");

                        InputStream errorStream = connection.getErrorStream();
                        // Only a 400 with an error stream has its body read, with lines joined
                        // without separators. A non-empty result replaces the generic text. Other
                        // codes keep it, so a 404 gives ApiError("Expected response code 200, but
                        // found 404", 404).
                        if (responseCode == 400 && errorStream != null) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
                            StringBuilder sb = new StringBuilder();
                            String read;

                            while ((read = br.readLine()) != null) {
                                sb.append(read);
                            }

                            br.close();
                            String error = sb.toString();
                            if (error != null && error.length() > 0) {
                                errorMessage = error;
                            }
                        }
                        callbackResponse.onError(new ApiError(errorMessage, responseCode));
                        return;
                    }

                    byte[] byteResponse;
                    String responseString;

                    // Wrapped on its own so a read failure is logged with the partial response log
                    // before onError.
                    try {
                        byteResponse = getBytesFromConnection(connection);
                        responseString = new String(byteResponse, StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        response_log += "BODY: " + "\n";

                        Log.d("DrWalter", response_log + "--------------------------------------------------" + "\n");

                        callbackResponse.onError(e);
                        return;
                    }

                    // The log restarts here, dropping the code lines built above, and lists every
                    // header except those whose name starts with X-Android.
                    response_log = " \nRESPONSE: " + "----------------------------------------------" + "\n";
                    response_log += url + "\n";
                    Map<String, List<String>> map = connection.getHeaderFields();

                    String key = null;
                    List<String> list = null;

                    Iterator<String> it = map.keySet().iterator();
                    while (it.hasNext()) {

                        key = it.next();

                        if (key != null && key.startsWith("X-Android")) {
                            continue;
                        }

                        list = map.get(key);
                        // HttpURLConnection keys the status line under null, so that entry is
                        // logged without a name prefix.
                        String keyValue = key == null ? "" : key + ": ";
                        response_log += keyValue + " " + StringUtil.join(list, ":") + "\n";
                    }

                    response_log += "\n" + "\n" + responseString + "\n";

                    Log.d("DrWalter", response_log + "-------------------------------------------------------" + "\n");


                    String contentType = connection.getHeaderField("Content-Type");
                    // Exact match only: a header of "application/json; charset=utf-8", or a
                    // missing header (null), sends the raw bytes to onSuccess.
                    if (!"application/json".equals(contentType)) {
                        callbackResponse.onSuccess(byteResponse);
                        return;
                    }

                    ApiError error = getApiErrorFromResponseString(responseString);
                    if (error != null) {
                        callbackResponse.onError(error);
                        return;
                    }

                    Object object = new JSONTokener(responseString).nextValue();
                    // A body of true or false arrives from the tokenizer as a Boolean. The error
                    // check above returns null for it, because it is not an object.
                    if (object instanceof Boolean) {
                        callbackResponse.onSuccess((Boolean) object);
                    } else if (object instanceof JSONArray) {
                        JSONArray array = new JSONArray(responseString);
                        callbackResponse.onSuccess(array);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        callbackResponse.onSuccess(jsonObject);
                    }

                } catch (IOException | JSONException e) {
                    Log.d("DrWalter", e.getLocalizedMessage() + ": ");
                    e.printStackTrace();
                    callbackResponse.onError(e);
                }
            }
        });
    }

    @Override
    public void upload(final ApiUploadPostRequest request, final ApiResponse callbackResponse) {
        // Uses execute rather than submit, so an exception not caught below reaches the pool
        // thread's uncaught handler instead of being held in a discarded Future.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The current time in hex (255 ms would give "ff") separates every part and, with
                // a trailing "--", closes the body.
                String boundary = Long.toHexString(System.currentTimeMillis());
                String CRLF = "\r\n";
                PrintWriter writer = null;
                String charset = "UTF-8";
                int bufferSize = 1024 * 10;
                int bytesRead ;
                int responseCode;
                URL url;
                HttpURLConnection connection;
                OutputStream output;

                try {
                    url = new URL(request.getUrlString());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // A chunk length of -1 selects the default chunk size, so the total length
                    // need not be known before streaming.
                    connection.setChunkedStreamingMode(-1);

                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }

                    output = connection.getOutputStream();
                    writer = new PrintWriter(new OutputStreamWriter(output, charset), true);

                    for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"" + parameter.getKey() + "\"").append(CRLF);
                        writer.append(CRLF).append(parameter.getValue()).append(CRLF).flush();
                    }

                    long sumFileSize = 0;
                    String[] filePaths = request.getFilePaths();

                    //Calculate the total file size
                    for (String filePath : filePaths) {
                        File f = new File(filePath);
                        // Files missing now add nothing, so the total covers only files that exist
                        // at this point.
                        if (f.exists()) {
                            sumFileSize = sumFileSize + f.length();
                        }
                    }

                    long finishedFilesSize = 0;
                    String fileName;
                    for (String filePath : filePaths) {
                        File file = new File(filePath);

                        writer.append("--" + boundary).append(CRLF);
                        // The part name drops folder and extension, so /x/report.json is sent with
                        // name "report" and filename "report.json".
                        fileName = FilenameUtils.getBaseName(filePath);
                        writer.append("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + file.getName() + "\"").append(CRLF);

                        // Files with a .json extension are labelled text/plain; other types are
                        // guessed from the file name.
                        if (FilenameUtils.getExtension(filePath).equals("json")) {
                            writer.append("Content-Type: text/plain").append(CRLF);
                        } else {
                            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName())).append(CRLF);
                        }
                        // The writer and the raw file bytes share one output stream, so this flush
                        // must come first or the buffered part headers would land after the file
                        // content.
                        writer.append(CRLF).flush();

                        long sizeValue = 0;

                        InputStream inputStream = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[bufferSize];


                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytesRead);

                                sizeValue = sizeValue + bytesRead;

                                // The event carries bytes sent of this file, this file's length,
                                // bytes sent across all files, and the total. For files of 30720
                                // and 20480 bytes, the first 10240-byte buffer of the second file
                                // gives (10240, 20480, 40960, 51200).
                                EventBus.getDefault().post(new ApiProgressEvent(sizeValue, file.length(), finishedFilesSize + sizeValue, sumFileSize));

                                Log.d("TAG", "Progress: " + sizeValue + " of " + file.length());
                            }
                            // Added only after the whole file is sent, so the overall count in the
                            // next file's events starts from here.
                            finishedFilesSize = finishedFilesSize + file.length();
                        } finally {
                            inputStream.close();
                        }
                        output.flush();

                        writer.append(CRLF).flush();
                    }
                    // The closing boundary ends the multipart body; getResponseCode then completes
                    // the request.
                    writer.append("--" + boundary + "--").append(CRLF).flush();

                    responseCode = connection.getResponseCode();
                    // Stricter than get and post: any code but 200, including other 2xx codes, is
                    // an error carrying the server's reason phrase.
                    if (responseCode != 200) {
                        callbackResponse.onError(new ApiError(connection.getResponseMessage(), responseCode));
                        return;
                    }

                    String responseString = getResponseStringFromConnection(connection);

                    ApiError error = getApiErrorFromResponseString(responseString);
                    if (error != null) {
                        callbackResponse.onError(error);
                        return;
                    }

                    Object object = new JSONTokener(responseString).nextValue();
                    if (object instanceof JSONArray) {
                        JSONArray array = new JSONArray(responseString);
                        callbackResponse.onSuccess(array);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        callbackResponse.onSuccess(jsonObject);
                    }
                } catch (IOException | NullPointerException | JSONException e) {
                    e.printStackTrace();
                    callbackResponse.onError(e);
                } finally {
                    // Closing the writer also closes the connection's output stream beneath it.
                    // The writer is null if the failure came before it was created.
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        });
    }

    /**
     * Reads the whole input stream as text in 1024-char blocks using the platform default charset.
     * An EOFException with exactly the message compared below is ignored and keeps what was read
     * so far. Any other EOFException or IOException propagates to the caller.
     */
    private String getResponseStringFromConnection(URLConnection connection) throws IOException {
        int bufferSize = 1024;

        BufferedReader br;
        StringBuilder sb = null;
        InputStream is = null;
        is = connection.getInputStream();
        br = new BufferedReader(new InputStreamReader(is));
        sb = new StringBuilder();

        try {
            char[] buffer = new char[bufferSize];
            int read;
            while ((read = br.read(buffer, 0, buffer.length)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (EOFException e) {
            if (!"\\n not found: size=1 content=0d...".equals(e.getMessage())) {
                throw e;
            }
        } finally {
            br.close();
        }

        if (is != null) {
            is.close();
        }

        String responseString = sb.toString();

        return responseString;
    }

    /**
     * Collects the whole input stream into a byte array in 1024-byte reads, closing the stream
     * even when a read fails.
     */
    private byte[] getBytesFromConnection(URLConnection connection) throws IOException {
        int bufferSize = 1024;
        int length = connection.getContentLength();
        InputStream is = connection.getInputStream();

        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead;

        try {
            while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } finally {
            is.close();
        }
        baos.flush();

        byte[] byteResponse = baos.toByteArray();

        return byteResponse;
    }

    /**
     * Returns an ApiError when the body is a JSON object with an error field, otherwise null; an
     * empty body throws JSONException. An object error gives its msg and code, defaulting to ""
     * and 0, so {"error":{"msg":"x","code":403}} gives ("x", 403). A string error gets code 500,
     * or 401 when it starts with "Unregistered account". An error of any other type, or a body
     * that is an array or literal, gives null.
     */
    private ApiError getApiErrorFromResponseString(String responseString) throws JSONException {
        Object nextObject = new JSONTokener(responseString).nextValue();
        if (nextObject instanceof JSONObject) {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("error")) {
                if (jsonObject.get("error") instanceof JSONObject) {
                    JSONObject error = jsonObject.getJSONObject("error");
                    String msg = "";
                    int code = 0;
                    if (error.has("msg")) {
                        msg = error.getString("msg");
                    }
                    if (error.has("code")) {
                        code = error.getInt("code");
                    }
                    return new ApiError(msg, code);
                } else if (jsonObject.get("error") instanceof String) {
                    String msg = jsonObject.getString("error");
                    int code = 500;
                    if (msg.startsWith("Unregistered account")) {
                        code = 401;
                    }
                    return new ApiError(msg, code);
                }
            }
        }
        return null;
    }

    private String serializeMap(Map<String, String> dict) {
        String[] asArray = new String[dict.size()];
        int i = 0;

        for (Map.Entry<String, String> values : dict.entrySet()) {
            asArray[i] = values.getKey() + "=" + values.getValue();
            i += 1;
        }

        return TextUtils.join("&", asArray);
    }

    /**
     * Posts postData with the given headers and returns the body with "\n" after each line, so a
     * body "a\r\nb" returns "a\nb\n". Every exception is logged and swallowed, so a failure
     * returns "", as an empty body does. The writer uses the default charset.
     */
    public static String postStringFromURL(String urlString, String postData, Map<String, String> requestProperty) throws UnsupportedEncodingException {
        String responseText = "";
        HttpURLConnection connection = null;

        BufferedReader in = null;

        try {
            URL url = new URL(urlString);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true); /*post*/
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST"); /*POST*/

            String key = "";
            String value = "";
            for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                connection.addRequestProperty(key, value);
            }

            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);

            osw.write(postData);
            // getInputStream below completes the request, so the writer is only flushed here.
            osw.flush();

            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            String s;
            StringBuilder all = new StringBuilder();

            while ((s = in.readLine()) != null) {
                all.append(s + "\n");
            }

            responseText = all.toString();
        } catch (Exception e) {
            Log.e("DrWalter", "postStringFromURL Exception: " + e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Log.e("DrWalter", "postStringFromURL finally Exception: " + e);
            }
        }

        return responseText;
    }

    public static final class Keys {

        public static final String DATA = "data";

    }

}
