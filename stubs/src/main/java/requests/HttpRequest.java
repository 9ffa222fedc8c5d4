// Stand-in for the HTTP request library the app was built with (not available here): one built
// request, started on OkHttp when its callback is set.
package requests;

import java.io.IOException;

import callbacks.RequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    private final OkHttpClient client;
    private final Request request;

    public HttpRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Starts the call. The callback runs on OkHttp's worker thread, with the whole body read;
     * any status counts as a response, only a failed transport or body read as a failure.
     */
    public void setCallback(final RequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] bytes;
                try (ResponseBody body = response.body()) {
                    bytes = body.bytes();
                } catch (IOException e) {
                    callback.onFailure(call, e);
                    return;
                }
                callback.onResponse(call, response, bytes);
            }
        });
    }
}
