/*
 * Builds and sends the three POST calls of the user documents API: login, listing documents and
 * fetching one document's content. Each public method reads the base URL, an endpoint and two
 * tokens from the Configuration and wraps them in a request object. It pairs that request with a
 * response object holding an anonymous ApiResponseListener and hands both to the ApiInterface. The
 * listener turns the generic finish and fail callbacks into calls on the caller's typed listener,
 * casting the finished response back to its subclass. Nothing but the configuration and the API
 * instance is kept between calls.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiInterface;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.userdocuments.api.model.Document;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDocumentsClient {

    private Configuration configuration;
    private ApiInterface api;

    /**
     * Uses a new Api as the transport; the second constructor takes any ApiInterface instead.
     */
    public UserDocumentsClient(Configuration configuration) {
        this.configuration = configuration;
        this.api = new Api();
    }

    public UserDocumentsClient(Configuration configuration, ApiInterface api) {
        this.configuration = configuration;
        this.api = api;
    }

    public void login(final LoginListener loginListener) {
        // The login path is the fixed string "login" appended to the base URL, while the other two
        // calls take their endpoint from the configuration; a base ending in "/api/" therefore
        // gives ".../api/login".
        String urlString = configuration.getBaseUrlString() + "login";
        String accountToken = configuration.getAccountToken();
        String userToken = configuration.getUserToken();

        UserDocumentsLoginRequest request = new UserDocumentsLoginRequest(
                urlString,
                accountToken,
                userToken
        );

        UserDocumentsLoginResponse response = new UserDocumentsLoginResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                // The response content is not inspected: reaching onFinish alone counts as a
                // successful login.
                loginListener.onLoginSuccess();
            }

            @Override
            public void onFail(Exception e) {
                loginListener.onLoginFail(e);
            }
        });

        api.post(request, response);
    }

    public void listDocuments(final ListDocumentsListener listListener) {
        String urlString = configuration.getBaseUrlString() + configuration.getListDocumentsEndpoint();
        String accountToken = configuration.getAccountToken();
        String userToken = configuration.getUserToken();
        // The body carries only the configured language code, built by getListDocumentsJsonBody.
        String jsonBody = getListDocumentsJsonBody();

        UserDocumentsListRequest request = new UserDocumentsListRequest(
                urlString,
                accountToken,
                userToken,
                jsonBody
        );

        UserDocumentsListResponse response = new UserDocumentsListResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                // The cast relies on the ApiResponse passed back being the
                // UserDocumentsListResponse created above, whose handleResponse filled its
                // document list.
                UserDocumentsListResponse listResponse = (UserDocumentsListResponse) response;
                List<Document> documents = listResponse.getDocuments();

                listListener.onListDocumentsSuccess(documents);
            }

            @Override
            public void onFail(Exception e) {
                listListener.onFail(e);
            }
        });

        api.post(request, response);
    }

    /**
     * documentId is sent as "serverId" in the request body, so it must be the id from the server
     * list, not a local database id.
     */
    public void documentContent(int documentId, final DocContentListener docContentListener) {
        String urlString = configuration.getBaseUrlString() + configuration.getDocumentContentEndpoint();
        String accountToken = configuration.getAccountToken();
        String userToken = configuration.getUserToken();

        UserDocumentsContentRequest request = new UserDocumentsContentRequest(
                documentId,
                urlString,
                accountToken,
                userToken
        );

        UserDocumentsContentResponse response = new UserDocumentsContentResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                UserDocumentsContentResponse contentResponse = (UserDocumentsContentResponse) response;
                // The bytes are passed on unparsed, exactly as UserDocumentsContentResponse stored
                // them.
                byte[] bytes = contentResponse.getBytes();

                docContentListener.onDocConetntSuccess(bytes);
            }

            @Override
            public void onFail(Exception e) {
                docContentListener.onFail(e);
            }
        });

        api.post(request, response);
    }

    /**
     * Builds {"language":"<code>"} with org.json; if put throws JSONException, the string fallback
     * produces the same shape, e.g. {"language":"de"} for the code "de".
     */
    private String getListDocumentsJsonBody() {
        JSONObject json = new JSONObject();

        try {
            json.put("language", configuration.getLanguageIsoCode());
            return json.toString();
        } catch (JSONException e) {
            return "{\"language\":\"" + configuration.getLanguageIsoCode() + "\"}";
        }
    }

    /**
     * Each client method calls these getters anew, so a changed configuration applies from the
     * next request on.
     */
    public interface Configuration {
        String getLanguageIsoCode();
        String getBaseUrlString();
        String getAccountToken();
        String getUserToken();
        String getDocumentContentEndpoint();
        String getListDocumentsEndpoint();
    }

    public interface LoginListener {
        void onLoginSuccess();
        void onLoginFail(Exception e);
    }

    public interface ListDocumentsListener {
        void onListDocumentsSuccess(List<Document> documents);
        void onFail(Exception e);
    }

    /**
     * Receives the raw content bytes of one document, or the exception from a failed request.
     */
    public interface DocContentListener {
        void onDocConetntSuccess(byte[] bytes);
        void onFail(Exception e);
    }
}
