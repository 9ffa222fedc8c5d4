// Stand-in for the HTTP request library the app was built with (not available here): builds a
// GET request; fields go only into the query.
package builders;

import okhttp3.OkHttpClient;
import requests.HttpRequest;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder> {

    public GetRequestBuilder(OkHttpClient client) {
        super(client);
    }

    public HttpRequest build() {
        return build("GET", null);
    }
}
