/*
 * Sends the SDK's calls to the ad server through the NetworkChecker singleton. The suggestion,
 * reward and done-tracker calls go through doRequest, which gives NetworkChecker a listener that
 * retries once after a 401 and then passes the callback either the raw body or a Gson-parsed
 * object. execute sends a stored RequestData without a listener and returns the ApiResponse to its
 * caller, as RequestStore does when it replays queued requests.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;

import com.google.gson.Gson;

import ir.tapsell.sdk.network.response.RewardResponse;
import ir.tapsell.sdk.network.response.SuggestionResponse;
import ir.tapsell.sdk.network.store.RequestData;

import java.util.Map;

public class ApiClient {
    /**
     * Shared Gson instance that parses every response whose target type is not String.
     */
    public static final Gson gson = new Gson();

    /**
     * The ad server's address, which all four calls start with. A run points it at another server.
     */
    public static String baseUrl = "https://api.adsdk.example/v2/suggestions/";

    /**
     * Sends the request with its own URL, headers, body and method and returns the response; a
     * null request yields an error response wrapping a NullPointerException and sends nothing.
     */
    public static ApiResponse execute(Context context, RequestData request) {
        if(request != null) {
            return NetworkChecker.getInstance().sendRequest(context, request.getUrl(), request.getHeaders(), request.getBody(), request.getMethod(), null, true);
        }
        return ApiResponse.fromError(new NullPointerException("Null Request"));
    }

    private static <T> ApiResponse doRequest(final Context context, final String url, final Map<String, String> headers, final Object body, final HttpMethod method, final Class<T> clazz, final ApiCallback<T> callback) {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onResponse(int code, String rawResponse) {
                // On 401 the token is refreshed and the same request is resent once without a
                // listener. The retry's body and status replace the originals, and a null retry
                // response leaves the 401 body in place; the code is not checked again before the
                // callback runs.
                if (code == 401) {
                    //401 Unauthorized
                    NetworkChecker.getInstance().refreshToken(context);
                    ApiResponse response = NetworkChecker.getInstance().sendRequest(context, url, headers, body, method, null, true);
                    if (response != null) {
                        rawResponse = response.getBody();
                        code = response.getStatusCode();
                    }
                }
                if (callback != null) {
                    // A String target gets the raw body unparsed, which is what trackDone uses;
                    // any other class goes through Gson, and a parse failure calls onError instead
                    // of onSuccess.
                    if (clazz == String.class) {
                        callback.onSuccess((T) rawResponse);
                    } else {
                        try {
                            T parsedData = gson.fromJson(rawResponse, clazz);
                            callback.onSuccess(parsedData);
                        } catch (Throwable t) {
                            callback.onError(t);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        };
        return NetworkChecker.getInstance().sendRequest(context, url, headers, body, method, listener, false);
    }

    /**
     * Used by ApiRequest.sendStateUpdate; for example, id abc gives baseUrl followed by
     * "abc/status/".
     */
    static String statusUrl(String id) {
        return baseUrl + id + "/status/";
    }

    public static void getSuggestions(Context context, ApiCallback<SuggestionResponse> callback, Object requestModels) {
        // Suggestions are posted as JSON to baseUrl itself, and no extra headers are passed here.
        doRequest(context, baseUrl, null, requestModels, HttpMethod.POST_JSON, SuggestionResponse.class, callback);
    }

    public static void getReward(Context context, ApiCallback<RewardResponse> callback, Object rewardRequest) {
        doRequest(context, baseUrl + "get-reward", null, rewardRequest, HttpMethod.POST_JSON, RewardResponse.class, callback);
    }

    public static void trackDone(Context context, ApiCallback<String> callback, Object doneRequest) {
        doRequest(context, baseUrl + "tracker/done/", null, doneRequest, HttpMethod.POST_JSON, String.class, callback);
    }
}
