/*
 * Pairs an HTTP status code with the body text. NetworkChecker builds one for each sent request,
 * and fromError builds one whose body is the throwable's text.
 */
package ir.tapsell.sdk.network.request;

/**
 * The status code and body of one sent request. A request that could not be sent has code -1.
 */
public class ApiResponse {
    private final Integer statusCode;
    private final String body;

    public ApiResponse(Integer statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public static ApiResponse fromError(Throwable t) {
        return new ApiResponse(-1, String.valueOf(t));
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * A 2xx or 4xx answer: sending the same request again would not change it.
     */
    public boolean isFinal() {
        // Example: 204 and 404 are final, while 500 and the -1 from fromError are not.
        return statusCode != null && ((statusCode >= 200 && statusCode < 300) || (statusCode >= 400 && statusCode < 500));
    }
}
