// Stand-in for the HTTP request library the app was built with (not available here): what its
// request builders share (URL, headers, query parameters), turned into an OkHttp request.
package builders;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import requests.HttpRequest;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    private final OkHttpClient client;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> query = new LinkedHashMap<>();
    private String url;

    RequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String name, String value) {
        headers.add(name, value);
        return (T) this;
    }

    /**
     * The parameters go into the URL's query, after any query the URL already has.
     */
    @SuppressWarnings("unchecked")
    public T addParameters(Map<String, String> parameters) {
        query.putAll(parameters);
        return (T) this;
    }

    HttpRequest build(String method, RequestBody body) {
        HttpUrl.Builder fullUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet())
            fullUrl.addQueryParameter(entry.getKey(), entry.getValue());
        Request request = new Request.Builder().url(fullUrl.build()).headers(headers.build())
                .method(method, body).build();
        return new HttpRequest(client, request);
    }
}
