/*
 * NetworkChecker's send never reads this value and always sends a POST.
 */
package ir.tapsell.sdk.network.request;

/**
 * POST_JSON posts the body as JSON.
 */
public enum HttpMethod {
    POST_JSON
}
