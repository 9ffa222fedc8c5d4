/*
 * Reports a change of work council to the server with a direct OkHttp POST instead of the shared
 * ApiClient, after setting the session's missing-count flag. Responses under 300 go to onSuccess,
 * which logs the body on a new thread. Higher codes are mapped to an error code and passed to
 * onError and then postResult. Network failures and responses without a body are only logged.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.net.AppBaseHandler;
import app.net.ApiClient;
import app.net.LoggingInterceptor;
import app.session.SessionManager;
import app.util.GeneralUtils;
import app.util.Logger2;

public class WorkCouncilCountRequest extends AppBaseHandler {
    private ApiClient requestManager = null;
    private String tag = GeneralUtils.newRandomId();

    public WorkCouncilCountRequest(AppApplication app) {
        super(app);
        // A relative path that is appended to the base URL held in the session's native key.
        this.apiPath = "v1/work-councils/count";
    }

    @Override
    public void onError(final String errorCode, final String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(final String response) {
        new Thread() {
            @Override
            public void run() {
                parseResponse(response);
            }
        }.start();
    }

    public void sendCount(String oldCompanyId, String newCompanyId) {
        // The flag is set before the request is sent, so it stays set even if the request then
        // fails.
        if (!SessionManager.getInstance().isMissingCountSet())
            SessionManager.getInstance().markMissingCountSet();

        // A new client with a logging interceptor is built for each call.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(new LoggingInterceptor())
                .build(); //okhttp instance which deals with http requests

        String urlStr = SessionManager.getInstance().getNativeKey();
        if (!TextUtils.isEmpty(apiPath))
            urlStr += apiPath;

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("os", "android")
                .add("new_work_council_id", newCompanyId)
                .add("is_admin", "0");
        // The old id is sent only when present, e.g. a first selection sends only
        // new_work_council_id.
        if (!TextUtils.isEmpty(oldCompanyId))
            formBuilder.add("old_work_council_id", oldCompanyId);
        
        FormBody body = formBuilder.build();
        

        Request request = new Request.Builder()
                .url(urlStr)
                .post(body)
                .build();
        Logger2.log("[HttpSendCount] start send count");
        // enqueue returns at once; the callbacks run later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("[HttpSendCount] onFailure");
                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger2.log("[HttpSendCount] onResponse");
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    int statusCode = response.code();
                    Logger2.log("[HttpSendCount] statusCode: " + statusCode);
                    // Any code under 300 reads the whole body as a string, which also closes it,
                    // and passes it to onSuccess.
                    if (statusCode < 300) {
                        onSuccess(responseBody.string());
                    } else {
                        // Other codes close the body and map to an error code: 404, 502, 503 and
                        // any unlisted code give ERROR_NETWORK, 408 and 504 give ERROR_NO_TIMEOUT,
                        // and 500 and 422 give ERROR_SERVER, e.g. 401 gives ERROR_NETWORK.
                        responseBody.close();
                        switch (statusCode) {
                            case 404:
                                onError("ERROR_NETWORK", "");
                                break;
                            case 408:
                                onError("ERROR_NO_TIMEOUT", "");
                                break;
                            case 500:
                                onError("ERROR_SERVER", "");
                                break;
                            case 502:
                            case 503:
                                onError("ERROR_NETWORK", "");
                                break;
                            case 504:
                                onError("ERROR_NO_TIMEOUT", "");
                                break;
                            case 422:
                            case 0:
                                onError("ERROR_SERVER", "");
                                break;
                            default:
                                onError("ERROR_NETWORK", "");
                        }
                    }
                } else
                    Logger2.log("[HttpSendCount] onResponse - body is null");
            }
        });

    }

    /**
     * Only logs the reply; nothing is parsed or posted.
     */
    protected void parseResponse(String response) {
        Logger2.logWithTag("parse send update os count response: ", response);
    }

    protected void postResult(final String result, String message) {

    }
}
