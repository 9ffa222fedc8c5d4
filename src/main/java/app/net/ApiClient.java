/*
 * Sends requests through NetworkUtils and routes each result to the ResponseCallback registered
 * under the request's tag. A single shared instance holds the tag-to-callback map, so callers
 * register a callback with registerCallback before calling getRequest or postRequest with the same
 * tag; otherwise the result is only logged. Offline calls report ERROR_NO_INTERNET at once.
 * Responses below 300 go to handleSuccess. Transport failures and statuses of 300 or above go to
 * handleFailure, which first lets handleErrorBody read a structured error body and otherwise takes
 * the code from the body's "error" field or from the status.
 */
package app.net;

import android.text.TextUtils;

import at.evterel.br.AppApplication;

import java.util.HashMap;

import requests.RequestHeaders;
import requests.RequestParams;

import callbacks.RequestCallback;
import app.session.ErrorMessageMapper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.util.NetworkUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Used for the connectivity check and string resources; it is set once, from the first
     * getInstance call.
     */
    private AppApplication app = null;
    /**
     * Callbacks keyed by tag. An entry stays after its result is delivered, so one tag can serve
     * repeated requests.
     */
    private HashMap<String, ResponseCallback> callbacks = null;
    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static ApiClient instance;

    private ApiClient(AppApplication app) {
        this.app = app;
        callbacks = new HashMap<>();

        // NetworkUtils.initHttpClient runs once, when the shared instance is first built.
        NetworkUtils.initHttpClient();
    }

    /**
     * Reads the body's "error" string, giving "" when the body is null or has no such field and
     * ERROR_SERVER when it is not JSON. For example, the empty body passed on a transport failure
     * fails to parse, so it yields ERROR_SERVER. The body is logged with HTML stripped.
     */
    private String parseErrorCode(int statusCode, String responseStr) {
        String errorCode = "";
        Logger2.warning("responseStr:" + GeneralUtils.stripHtml(responseStr), statusCode == 500);

        if (responseStr != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(responseStr);
                errorCode = json.optString("error", "");
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = "ERROR_SERVER";
            }
        }

        return errorCode;
    }

    /**
     * Reads the body's "message" string. A parse failure or a missing field gives "", which
     * handleFailure replaces with the ERROR_NETWORK text.
     */
    private String parseErrorMessage(String responseStr) {
        String errorMsg = "";
        if (responseStr != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(responseStr);
                errorMsg = json.optString("message", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return errorMsg;
    }

    /**
     * Double-checked creation of the shared instance. The app argument is used only by the call
     * that creates it and is ignored on every later call.
     */
    public static ApiClient getInstance(AppApplication app) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(app);
                }
            }
        }

        return instance;
    }

    private void handleFailure(int statusCode, String responseStr, String tag) {
        Logger2.verbose("statusCode:" + statusCode + "; responseStr:" + responseStr);

        // handleErrorBody claims a JSON object body only when it delivered the error from it. So
        // this branch sees null or non-JSON bodies and JSON without "code" and "message" or "data".
        if (!handleErrorBody(statusCode, responseStr, tag)) {
            String errorCode = parseErrorCode(statusCode, responseStr);
            String errorMessage = parseErrorMessage(responseStr);

            Logger2.warning("code:" + errorCode, false);

            // The code is empty only when the body is null or has no "error" field, and the status
            // then picks it. For example, 503 gives ERROR_NETWORK, 504 gives ERROR_NO_TIMEOUT, and
            // an unlisted status such as 403 falls to ERROR_NETWORK.
            if (errorCode.equals("")) {
                switch (statusCode) {
                    case 0:
                        errorCode = "ERROR_SERVER";
                        break;
                    case 404:
                        errorCode = "ERROR_NETWORK";
                        break;
                    case 408:
                        errorCode = "ERROR_NO_TIMEOUT";
                        break;
                    case 422:
                        errorCode = "ERROR_SERVER";
                        break;
                    case 500:
                        errorCode = "ERROR_SERVER";
                        break;
                    case 502:
                        errorCode = "ERROR_NETWORK";
                        break;
                    case 503:
                        errorCode = "ERROR_NETWORK";
                        break;
                    case 504:
                        errorCode = "ERROR_NO_TIMEOUT";
                        break;
                    default:
                        errorCode = "ERROR_NETWORK";
                        break;
                }
            }

            // Without a registered callback the error is dropped. An empty message becomes the
            // ERROR_NETWORK resource text.
            if (callbacks != null && callbacks.containsKey(tag)) {
                callbacks.get(tag).onError(errorCode, TextUtils.isEmpty(errorMessage) ? app.getString(ErrorMessageMapper.getErrorMessageResId("ERROR_NETWORK")) : errorMessage);
            }
        }
    }

    /**
     * Returns true when the body is a JSON object with both a top-level "code" and string
     * "message", which win, or else with a "data" object the values come from.
     */
    private boolean handleErrorBody(int statusCode, String responseStr, String tag) {
        boolean hasHandle = false;

        if (responseStr != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(responseStr);
                String errorCode = "";
                String errorMessage = "";
                JSONObject message = null;
                JSONObject data = null;

                errorCode = json.optString("code", "");
                // A "message" string becomes the text, while a "message" object is kept for the
                // 401 case below.
                if (json.opt("message") instanceof String) {
                    errorMessage = json.optString("message", "");
                } else {
                    message = json.optJSONObject("message");
                }

                data = json.optJSONObject("data");
                // Without a "data" object, the body is left to handleFailure.
                if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(errorMessage)) {
                    if (data != null) {
                        errorCode = data.optString("status", "");
                        // With data.status "401" and a "message" object, the text joins the
                        // object's "title" and "txt" with "####"; for example, title "T" and txt
                        // "X" give "T####X".
                        if ("401".equals(errorCode) && message != null) {
                            errorMessage = message.optString("title", "") + "####" + message.optString("txt", "");
                        } else {
                            errorMessage = json.optString("message");
                        }

                        // A "404" status always replaces the text with the 404 resource string.
                        if ("404".equals(errorCode)) {
                            errorMessage = app.getString(ErrorMessageMapper.getErrorMessageResId("404"));
                        }

                        if (callbacks != null && callbacks.containsKey(tag)) {
                            Logger2.error("code:" + errorCode + "; errorMsg:" + errorMessage);
                            callbacks.get(tag).onError(errorCode, TextUtils.isEmpty(errorMessage) ? app.getString(ErrorMessageMapper.getErrorMessageResId("ERROR_NETWORK")) : errorMessage);
                        }
                    }
                } else {
                    // Both top-level values were non-empty, so they are delivered unchanged.
                    if (callbacks != null && callbacks.containsKey(tag)) {
                        Logger2.error("code:" + errorCode + "; errorMsg:" + errorMessage);
                        callbacks.get(tag).onError(errorCode, errorMessage);
                    }
                }

                // Because && binds tighter than ||, this is true when "data" exists, even if no
                // callback was registered, or when both top-level values were non-empty. In every
                // other case handleFailure handles the body itself.
                hasHandle = data != null || !TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return hasHandle;
    }

    /**
     * Creates the map if it is absent. Registering the same callback object again for a tag
     * changes nothing.
     */
    public void registerCallback(String tag, ResponseCallback callback) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }

        // A later registration with the same tag replaces the earlier callback.
        if (callbacks.get(tag) == callback) return;

        callbacks.put(tag, callback);
    }

    /**
     * With no connection the tag's callback gets ERROR_NO_INTERNET at once and no request is made.
     * Otherwise params must be non-null, since they are logged through toString.
     */
    public void getRequest(String url, RequestParams params, final String tag) {
        if (!NetworkUtils.isNetworkConnected(app.getApplicationContext())) {
            if (callbacks != null && callbacks.containsKey(tag)) {
                callbacks.get(tag).onError("ERROR_NO_INTERNET", app.getString(ErrorMessageMapper.getErrorMessageResId("ERROR_NO_INTERNET")));
            }
        } else {
            Logger2.trace("url:" + url + "?" + params.toString(), false);

            RequestHeaders headers = new RequestHeaders();
            // getRequest and postRequest differ only in the first argument they pass to
            // NetworkUtils.request.
            NetworkUtils.request(0, url, headers, params, new RequestCallback() {

                @Override
                public void onFailure(Call call, Exception exception) {
                    exception.printStackTrace();
                    // Transport failures carry status -1 and an empty body. That body is not JSON,
                    // so handleErrorBody declines it, parseErrorCode yields ERROR_SERVER and the
                    // message falls back to the ERROR_NETWORK text.
                    handleFailure(-1, "", tag);
                }

                @Override
                public void onResponse(Call call, Response response, byte[] responseBody) {
                    int statusCode = response.code();
                    Logger2.debug("statusCode:" + statusCode + "; response:" + new String(responseBody), false);
                    // Every status from 300 up, redirects included, counts as a failure. The bytes
                    // are decoded with the platform default charset.
                    if (statusCode >= 300) {
                        handleFailure(statusCode, new String(responseBody), tag);
                    } else {
                        handleSuccess(new String(responseBody), tag);
                    }
                }
            });
        }
    }

    public void postRequest(String url, RequestParams params, final String tag) {
        // Same offline rule as getRequest.
        if (!NetworkUtils.isNetworkConnected(app.getApplicationContext())) {
            if (callbacks != null && callbacks.containsKey(tag)) {
                callbacks.get(tag).onError("ERROR_NO_INTERNET", app.getString(ErrorMessageMapper.getErrorMessageResId("ERROR_NO_INTERNET")));
            }
        } else {
            Logger2.trace("url:" + url + "?" + params.toString(), false);

            RequestHeaders headers = new RequestHeaders();
            NetworkUtils.request(1, url, headers, params, new RequestCallback() {

                @Override
                public void onFailure(Call call, Exception exception) {
                    exception.printStackTrace();
                    handleFailure(-1, "", tag);
                }

                @Override
                public void onResponse(Call call, Response response, byte[] responseBody) {
                    int statusCode = response.code();
                    Logger2.debug("statusCode:" + statusCode + "; response:" + new String(responseBody), false);
                    if (statusCode >= 300) {
                        handleFailure(statusCode, new String(responseBody), tag);
                    } else {
                        handleSuccess(new String(responseBody), tag);
                    }
                }
            });
        }
    }

    /**
     * Passes the raw body text to the tag's onSuccess, and the callback stays registered
     * afterwards. When no callback matches, only verbose log lines are written.
     */
    public void handleSuccess(String response, String tag) {
        if (callbacks != null && callbacks.containsKey(tag)) {
            callbacks.get(tag).onSuccess(response);
        } else {
            if (callbacks == null) {
                Logger2.verbose("callBacks == null");
            }

            if (!callbacks.containsKey(tag)) {
                Logger2.verbose("callBacks NOT containsKey:" + tag);
            }
        }
    }
}
