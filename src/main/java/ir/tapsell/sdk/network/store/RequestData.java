/*
 * Holds one HTTP request (URL, headers, body, method) that RequestStore queues and saves as JSON
 * and ApiClient.execute sends. Headers have a getter but no setter, so they hold whatever was
 * loaded from storage, or null.
 */
package ir.tapsell.sdk.network.store;

import ir.tapsell.sdk.network.request.HttpMethod;

import java.util.Map;

public class RequestData {
    private String url;
    private Map<String, String> headers;
    private Object body;
    private HttpMethod method;

    public String getUrl() {
        return url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Object getBody() {
        return body;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
