/*
 * Fetches the symptom-check anamnese questions and posts the filled-in answers, each call guarded
 * by a login token read from the Config held by ServiceLocator. If that token is empty, or the
 * server answers with an ApiError of code 401, the call logs in through SymptomCheckLoginService
 * instead. The login listener then calls the same method again on success, and that call rereads
 * the token from Config; the token passed to the callback is not used. All outcomes go to the one
 * SymptomCheckNetworkListener from setListener, which must be set before any callback fires. The
 * questions login listener is built once and cached, while the send listener is built for each
 * call unless one was injected.
 */
package de.i42.notfallapp2.symptomcheck.network;

import android.content.Context;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.ServiceLocator;
import de.i42.notfallapp2.symptomcheck.model.AnamneseFormField;
import de.i42.notfallapp2.symptomcheck.network.anamnese.AnamneseResultPostRequest;
import de.i42.notfallapp2.symptomcheck.network.anamnese.AnamneseResultPostResponse;
import de.i42.notfallapp2.symptomcheck.network.anamnese.SymptomCheckAnamneseGetRequest;
import de.i42.notfallapp2.symptomcheck.network.anamnese.SymptomCheckAnamneseGetResponse;
import de.i42.notfallapp2.symptomcheck.network.login.SymptomCheckLoginService;

import java.util.HashMap;
import java.util.List;

public class SymptomCheckNetwork {

    /**
     * Receives every outcome of this class; login failures from either flow arrive at the same
     * onSymptomCheckLoginFail.
     */
    public interface SymptomCheckNetworkListener {
        void onSymptomCheckSendAnamneseResultSuccess(ApiResponse response);

        void onSymptomCheckSendAnamneseResultFail(Exception exception);

        void onSymptomCheckLoginFail(Exception exception);

        void onSymptomCheckGetAnamneseSuccess(ApiResponse response);

        void onSymptomCheckGetAnamneseFail(Exception exception);
    }

    /**
     * The Config given to the constructor only configures the login service; the request token and
     * URLs come from the ServiceLocator Config.
     */
    final Api api;
    SymptomCheckLoginService symptomCheckLoginService;
    SymptomCheckNetworkListener listener;
    /**
     * Cached on first use by getQuestions, or injected through setGetQuestionsLoginListener; once
     * set it is never rebuilt.
     */
    SymptomCheckLoginService.OnSymptomCheckLoginListener getQuestionsLoginListener;
    /**
     * When non-null, it is used for every send in place of a per-call listener, so it decides
     * which anamnese list is resent after login.
     */
    SymptomCheckLoginService.OnSymptomCheckLoginListener sendAnamneseResultsLoginListener;

    public SymptomCheckNetwork(Api api, Config config) {
        this.api = api;
        this.symptomCheckLoginService = new SymptomCheckLoginService(api, config);
    }

    /**
     * Searches if login token for symptom check is available and stored.
     * If it is available perform symptom check api call
     * else login
     */
    public void getQuestions(final Context context) {

        //getting login token for symptomCheckApi
        final Config config = ServiceLocator.getInstance().get(Config.class);

        // Only the first call's context is captured; later calls reuse the listener built with it.
        if (getQuestionsLoginListener == null) {
            getQuestionsLoginListener = createGetQuestionsLoginListener(context);
        }

        String id = config.getSymptomCheckLoginToken();
        // An empty token means no earlier login, so no request is sent until login has succeeded
        // and getQuestions runs again.
        if (id.isEmpty()) {

            // login user for symptomCheck functions
            symptomCheckLoginService.login(getQuestionsLoginListener);
        } else {

            //perform anamnese questions api call
            HashMap<String, String> parameters = new HashMap<>();

            // The parameter map is always empty here, so the GET carries only the bearer token
            // header.
            SymptomCheckAnamneseGetRequest request = new SymptomCheckAnamneseGetRequest(config, id, parameters);
            api.get(request, new SymptomCheckAnamneseGetResponse(new ApiResponseListener() {

                @Override
                public void onFinish(ApiResponse response) {
                    // The listener must be non-null by now, or this callback throws.
                    listener.onSymptomCheckGetAnamneseSuccess(response);
                }

                @Override
                public void onFail(Exception e) {

                    // check for invalid token. If token is invalid perform login
                    if (e instanceof ApiError && ((ApiError) e).getCode() == 401) {
                        symptomCheckLoginService.login(getQuestionsLoginListener);
                    } else {
                        listener.onSymptomCheckGetAnamneseFail(e);
                    }
                }
            }));
        }
    }

    /**
     * Posting anamnese form data to api.
     *
     * @param context     - Application Context or Fragment Context
     * @param anamneseList - Anamnese form data
     */
    public void sendAnamneseResult(final Context context, final List<List<AnamneseFormField>> anamneseList) {

        final Config config = ServiceLocator.getInstance().get(Config.class);

        // Created per call for this anamnese list, unless one was already supplied through
        // setSendAnamneseResultsLoginListener.
        final SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener = sendAnamneseResultsLoginListener != null
                ? sendAnamneseResultsLoginListener
                : createSendAnamneseResultsLoginListener(context, anamneseList);

        // Validate symptom check login token
        String loginToken = config.getSymptomCheckLoginToken();
        // Same rule as getQuestions: an empty token sends nothing and only starts a login.
        if (loginToken.isEmpty()) {
            symptomCheckLoginService.login(loginListener);
        } else {
            AnamneseResultPostRequest request = new AnamneseResultPostRequest(config, loginToken, anamneseList);
            api.post(request, new AnamneseResultPostResponse(new ApiResponseListener() {
                @Override
                public void onFinish(ApiResponse response) {
                    listener.onSymptomCheckSendAnamneseResultSuccess(response);
                }

                @Override
                public void onFail(Exception exception) {
                    // Validate login token
                    if (exception instanceof ApiError && ((ApiError) exception).getCode() == 401) {
                        // Only a 401 leads to login and a resend; other failures go to
                        // onSymptomCheckSendAnamneseResultFail.
                        symptomCheckLoginService.login(loginListener);
                    } else {
                        listener.onSymptomCheckSendAnamneseResultFail(exception);
                    }
                }
            }));
        }
    }

    public void setListener(SymptomCheckNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Protected so a subclass can substitute the listener; on success it calls getQuestions again,
     * on failure it reports the login error.
     */
    protected SymptomCheckLoginService.OnSymptomCheckLoginListener createGetQuestionsLoginListener(final Context context) {
        return new SymptomCheckLoginService.OnSymptomCheckLoginListener() {
            @Override
            public void onLoginSuccessfully(String token) {
                getQuestions(context);
            }

            @Override
            public void onLoginFailed(Exception e) {
                listener.onSymptomCheckLoginFail(e);
            }
        };
    }

    protected SymptomCheckLoginService.OnSymptomCheckLoginListener createSendAnamneseResultsLoginListener(final Context context, final List<List<AnamneseFormField>> anamneseList) {
        return new SymptomCheckLoginService.OnSymptomCheckLoginListener() {
            @Override
            public void onLoginSuccessfully(String token) {
                // Repeats the send with the captured list; the new token is not used directly but
                // read from Config inside sendAnamneseResult.
                sendAnamneseResult(context, anamneseList);
            }

            @Override
            public void onLoginFailed(Exception e) {
                listener.onSymptomCheckLoginFail(e);
            }
        };
    }

    /**
     * Replaces the login service built in the constructor; it should be called before any request
     * so that logins go through it.
     */
    public void setLoginService(SymptomCheckLoginService loginService) {
        this.symptomCheckLoginService = loginService;
    }

    /**
     * Setting this before the first getQuestions call keeps the default listener from ever being
     * created.
     */
    public void setGetQuestionsLoginListener(SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener) {
        this.getQuestionsLoginListener = loginListener;
    }

    public void setSendAnamneseResultsLoginListener(SymptomCheckLoginService.OnSymptomCheckLoginListener loginListener) {
        this.sendAnamneseResultsLoginListener = loginListener;
    }
}
