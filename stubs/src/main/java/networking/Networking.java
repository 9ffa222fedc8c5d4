// Stand-in for the HTTP request library the app was built with (not available here): the entry
// point that hands out request builders. The requests themselves run on OkHttp.
package networking;

import builders.BodyRequestBuilder;
import builders.GetRequestBuilder;
import builders.MultipartRequestBuilder;
import okhttp3.OkHttpClient;

public class Networking {

    private static OkHttpClient client;

    /**
     * Sets the client every later request runs on; a second call replaces it.
     */
    public static void initialize(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetRequestBuilder get() {
        return new GetRequestBuilder(client);
    }

    public static MultipartRequestBuilder post() {
        return new MultipartRequestBuilder(client);
    }

    public static BodyRequestBuilder put() {
        return new BodyRequestBuilder(client, "PUT");
    }

    public static BodyRequestBuilder delete() {
        return new BodyRequestBuilder(client, "DELETE");
    }

    public static BodyRequestBuilder patch() {
        return new BodyRequestBuilder(client, "PATCH");
    }
}
