/*
 * Wraps a RequestData so that fire-and-forget calls go through the persistent RequestStore queue
 * instead of being sent at once. sendStateUpdate, the one caller shown, queues a suggestion's new
 * state as a JSON post to its status URL.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;

import ir.tapsell.sdk.network.store.RequestData;
import ir.tapsell.sdk.network.store.RequestStore;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    private RequestData request;

    public static ApiRequest create(String url, Object body, HttpMethod method){
        ApiRequest result = new ApiRequest();
        result.request = new RequestData();
        result.request.setUrl(url);
        result.request.setBody(body);
        result.request.setMethod(method);
        return result;
    }

    public static void sendStateUpdate(Context context, String suggestionId, int newState) {
        Map<String, Integer> data = new HashMap<>();
        // The body serializes as {"newState": n}, and headers stay unset on the RequestData.
        data.put("newState", newState);
        create(ApiClient.statusUrl(suggestionId), data, HttpMethod.POST_JSON).send(context);
    }

    public void send(Context context) {
        RequestStore.getInstance(context).enqueue(context, request);
    }
}
