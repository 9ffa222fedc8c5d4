// Stand-in for the HTTP request library the app was built with (not available here): builds a
// PUT, DELETE or PATCH request with the body it is given.
package builders;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import requests.HttpRequest;

public class BodyRequestBuilder extends RequestBuilder<BodyRequestBuilder> {

    private final String method;
    private RequestBody body;

    public BodyRequestBuilder(OkHttpClient client, String method) {
        super(client);
        this.method = method;
    }

    public BodyRequestBuilder setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public HttpRequest build() {
        return build(method, body);
    }
}
