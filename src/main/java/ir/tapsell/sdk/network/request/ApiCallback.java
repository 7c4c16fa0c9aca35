/*
 * Callback for one API call: a parsed success or an error, then finish.
 */
package ir.tapsell.sdk.network.request;

public interface ApiCallback<T> {
    void onSuccess(T response);

    void onError(Throwable throwable);

    void onFinish();
}
