/*
 * Called on the thread NetworkChecker starts, not the caller's; a 4xx or 5xx answer still comes as
 * onResponse.
 */
package ir.tapsell.sdk.network.request;

/**
 * Hears one asynchronous send: onResponse or onError, then onFinish.
 */
public interface ResponseListener {
    void onResponse(int code, String body);

    void onError(Throwable throwable);

    void onFinish();
}
