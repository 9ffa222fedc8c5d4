/*
 * Fetches the company list with its own OkHttpClient, parses the "data" array into Brand objects,
 * stores them in MenuRepository and reports the result as an EventCompanyListLoaded on the event
 * bus. loadCompanies builds the URL and enqueues the call. OkHttp's callback either turns the
 * status code into an error code for onError or hands the body text to onSuccess, which parses on
 * a new thread. Both paths end in postEvent with "success" or an error code, except a response
 * with a null body, which posts nothing.
 */
package app.menu;

import android.text.TextUtils;

import app.feed.Brand;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventCompanyListLoaded;

import requests.RequestParams;

import app.repository.MenuRepository;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyListLoader extends AppBaseHandler {
    private ApiClient requestManager = null;
    private String requestTag;
    /**
     * Holds the list from the last parse. parseResponse clears and refills this same list object
     * and passes it to MenuRepository both before and after filling it.
     */
    private ArrayList<Brand> companies;

    public CompanyListLoader(AppApplication application) {
        super(application);
        requestManager = null;
        requestTag = GeneralUtils.newRandomId();
        companies = new ArrayList<>();
        // apiPath is inherited. Here it holds the path appended to the base URL.
        apiPath = "v1/work-councils";
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postEvent(errorCode, errorMessage);
    }

    /**
     * Parsing runs on a fresh thread, not on OkHttp's callback thread, so postEvent is called from
     * that new thread.
     */
    @Override
    public void onSuccess(String payload) {
        new Thread() {
            public void run() {
                parseResponse(payload);
            }
        }.start();
    }

    /**
     * The URL is the SessionManager base, then apiPath, then "?show_all=1". For a base B ending in
     * "/", the result is B + "v1/work-councils?show_all=1". Nothing is added between base and
     * path, so a base without a trailing "/" runs the two together.
     */
    public void loadCompanies() {
        RequestParams params = new RequestParams();

        OkHttpClient client = new OkHttpClient();
        String apiUrl = SessionManager.getInstance().getNativeKey();
        if (!TextUtils.isEmpty(apiPath)) {
            apiUrl += apiPath;
        }
        apiUrl += "?show_all=1";

        Logger2.debug("load company list: " + apiUrl);
        Request request = new Request.Builder()
                .url(apiUrl)
                .build();

        // enqueue returns at once. onFailure and onResponse run later on OkHttp's threads.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport-level I/O failure reports ERROR_NETWORK together with its mapped
                // string resource.
                onError("ERROR_NETWORK", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_NETWORK")));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // With a null body, neither branch runs and no event is posted for this response.
                if (body != null) {
                    int code = response.code();
                    // Any status below 300 counts as success. body.string() reads the whole body
                    // and closes it.
                    if (code < 300){
                        onSuccess(body.string());
                    } else {
                        String errorCode;
                        // Examples: 408 and 504 give ERROR_NO_TIMEOUT, 500 and 422 give
                        // ERROR_SERVER, and 404, 502, 503 and any unlisted code such as 401 give
                        // ERROR_NETWORK.
                        switch (code) {
                            case 404:
                                errorCode = "ERROR_NETWORK";
                                break;
                            case 408:
                                errorCode = "ERROR_NO_TIMEOUT";
                                break;
                            case 500:
                                errorCode = "ERROR_SERVER";
                                break;
                            case 502:
                            case 503:
                                errorCode = "ERROR_NETWORK";
                                break;
                            case 504:
                                errorCode = "ERROR_NO_TIMEOUT";
                                break;
                            case 422:
                            case 0:
                                errorCode = "ERROR_SERVER";
                                break;
                            default:
                                errorCode = "ERROR_NETWORK";
                                break;
                        }
                        // On this path the body is never read through string(), so it is closed
                        // explicitly.
                        body.close();
                        onError(errorCode, "");
                    }
                }
            }
        });
    }

    /**
     * The list is emptied and saved before parsing starts. If the payload is empty, lacks "data"
     * or throws, the repository is left holding an empty list.
     */
    protected void parseResponse(String payload) {
        if (this.companies == null) {
            this.companies = new ArrayList<>();
        } else {
            this.companies.clear();
        }
        MenuRepository.getInstance().saveCompanies(this.companies);
        try {
            // A null payload, "[]" or "{}" is reported as ERROR_CACHE_FILE_WRITE_READ_FAILED, not
            // as a server error.
            if (payload != null && !payload.equals("[]") && !payload.equals("{}")) {
                JSONObject json = new JSONObject(payload);
                JSONArray array = json.optJSONArray("data");
                if (array != null) {
                    int arraySize = array.length();
                    for (int i = 0; i < arraySize; ++i) {
                        // optJSONObject gives null for an entry that is not an object, and that
                        // null is passed to Brand.
                        Brand company = new Brand(array.optJSONObject(i));
                        this.companies.add(company);
                    }
                    MenuRepository.getInstance().saveCompanies(this.companies);
                    postEvent("success", "");
                } else {
                    // A body that parses but has no "data" array counts as a server error.
                    postEvent("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                }
            } else {
                postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
            }
        } catch (Exception e) {
            // Any exception, including malformed JSON, ends in the same cache error event.
            e.printStackTrace();
            postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postEvent(String status, String message) {
        EventBusHelper.post(new EventCompanyListLoaded(status, message));
    }
}
