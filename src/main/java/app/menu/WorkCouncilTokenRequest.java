/*
 * Sends a push token for a work council to the server as a form POST with token and council id,
 * using a new OkHttp client and the native-key base URL plus apiPath. The call is asynchronous. A
 * body with a code under 300 goes to onSuccess, which logs it on a new thread, and higher codes
 * are mapped to an error code for onError. A network failure only prints its stack trace.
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
import app.session.SessionManager;
import app.util.GeneralUtils;
import app.util.Logger2;

public class WorkCouncilTokenRequest extends AppBaseHandler {

    private ApiClient requestManager = null;
    private String tag = GeneralUtils.newRandomId();

    public WorkCouncilTokenRequest(AppApplication app) {
        super(app);
        this.apiPath = "v1/work-councils/tokens";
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

    public void sendToken(String companyId, String pushToken) {
        // A plain client without the logging interceptor is built for each call.
        OkHttpClient client = new OkHttpClient(); //okhttp instance which deals with http requests

        String urlStr = SessionManager.getInstance().getNativeKey();
        if (!TextUtils.isEmpty(apiPath))
            urlStr += apiPath;

        // The logged line holds the full URL and the council id, but not the token.
        Logger2.log("url: " + urlStr + "; companyID: " + companyId);

        FormBody formBody = new FormBody.Builder()
                .add("token", pushToken)
                .add("work_council_id", companyId)
                .build();

        Request request = new Request.Builder()
                .url(urlStr)
                .post(formBody)
                .build();

        Call call = client.newCall(request);

        // The callbacks run on an OkHttp thread after this method has returned.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    // A failure calls neither onError nor postResult; the caller gets no notice.
                    e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                Logger2.log("call: " + call.request().toString());
                Logger2.log("ResponseBody: " + response.toString());
                // A response without a body is dropped without any log or callback.
                if(body != null) {
                    int statusCode = response.code();
                    if(statusCode <300){
                        onSuccess(body.string());
                    } else {
                        // The body is closed before mapping the code: 404, 502, 503 and unlisted
                        // codes give ERROR_NETWORK, 408 and 504 give ERROR_NO_TIMEOUT, and 500 and
                        // 422 give ERROR_SERVER.
                        body.close();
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
                }
            }
        });
    }

    /**
     * Only logs the server's reply; the response is not checked further.
     */
    protected void parseResponse(String response) {
        Logger2.logWithTag("parse send push token response: ", response);
    }

    protected void postResult(final String result, String message) {

    }
}
