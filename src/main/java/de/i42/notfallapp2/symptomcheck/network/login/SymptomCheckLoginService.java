/*
 * Runs the symptom-check login: login builds a POST request from the Config, sends it through the
 * injected Api, and on completion stores the returned token in the Config before reporting success
 * or failure to the caller's listener. Results arrive asynchronously through that listener, not as
 * return values.
 */
package de.i42.notfallapp2.symptomcheck.network.login;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.ServiceLocator;

public class SymptomCheckLoginService {

    final Api api;
    final Config config;

    public SymptomCheckLoginService(Api api, Config config) {
        this.api = api;
        this.config = config;
    }

    public void login(OnSymptomCheckLoginListener listener) {
        // The Config comes from the ServiceLocator here, not from the constructor's field, so the
        // request is built from whatever instance the locator holds.
        Config config = ServiceLocator.getInstance().get(Config.class);
        SymptomCheckLoginPostRequest request = new SymptomCheckLoginPostRequest(config);
        api.post(request, new SymptomCheckLoginPostResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                SymptomCheckLoginPostResponse response = (SymptomCheckLoginPostResponse) apiResponse;
                Config config = ServiceLocator.getInstance().get(Config.class);
                // A response without a token counts as failure and is reported with a new
                // exception, since no exception from the network layer exists in this case.
                if (response != null && response.loginToken != null) {
                    // The token is saved before the listener is told, so code run from
                    // onLoginSuccessfully can already read it from the Config.
                    config.setSymptomCheckLoginToken(response.loginToken);
                    listener.onLoginSuccessfully(response.loginToken);
                } else {
                    listener.onLoginFailed(new Exception("Login response contains no token"));
                }
            }

            @Override
            public void onFail(Exception exception) {
                exception.printStackTrace();
                listener.onLoginFailed(exception);
            }
        }));

    }
    protected Api createApi() {
        return new Api();
    }

    /**
     * Listener-Interface für einen asynchronen Login
     */
    public interface OnSymptomCheckLoginListener {
        void onLoginSuccessfully(String loginToken);

        void onLoginFailed(Exception exception);
    }
}
