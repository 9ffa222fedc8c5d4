/*
 * Loads the navigation and everything it links to, posting each outcome as an EventMenuLoaded.
 * requestNavigation GETs apiPath under the selected company's URL, and the reply is parsed on a
 * new thread, where parseNavigationResponse pulls the footer-menu and main-menu self links and
 * hands them to loadLinks. loadLinks stores both links in AppConstants, where TabMenuReloader
 * later reads the tab-menu link, then runs three blocking HTTP calls in order (tab menu, slide
 * menu, settings), saving menus to MenuRepository and settings to SessionManager, and finally
 * stamps the company and link timestamps. A 401 stops the sequence, while other errors are posted
 * and the sequence goes on.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventMenuLoaded;

import app.feed.ThemeConfig;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.util.NetworkUtils;
import requests.RequestParams;
import app.repository.MenuRepository;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationMenuLoader extends AppBaseHandler{

    private ApiClient requestManager = null;
    /**
     * Random tag that routes ApiClient replies to this loader; the constructor registers it.
     */
    private String requestTag = GeneralUtils.newRandomId();

    public NavigationMenuLoader(AppApplication mApp) {
        super(mApp);
        // apiPath holds the navigation path that is appended to the selected company's base
        // URL.
        apiPath = "/wp-json/meinbr/v2/navigation";
        requestManager = ApiClient.getInstance(mApp);
        requestManager.registerCallback(requestTag, this);
    }

    @Override
    public void onSuccess(final String response) {
        new Thread() {
            @Override
            public void run() {
                parseNavigationResponse(response);
            }
        }.start();
    }

    /**
     * Needs a selected company in SessionManager for the base URL; the key parameter is added only
     * when non-empty.
     */
    public void requestNavigation() {
        RequestParams params = new RequestParams();

        String userKey = SessionManager.getInstance().getUserKey();
        if(!TextUtils.isEmpty(userKey))
            params.put("key", userKey);

        String baseUrl = SessionManager.getInstance().getSelectedCompany().getUrl();
        requestManager.getRequest(baseUrl + apiPath, params, requestTag);
    }

    @Override
    public void onError(String code, String message) {
        postResult(code, message);
    }

    /**
     * Runs on the thread started by onSuccess, since each execute() call blocks until its reply
     * arrives. Exceptions propagate to parseNavigationResponse, which posts
     * ERROR_CACHE_FILE_WRITE_READ_FAILED. Only a 401 returns early; other errors are posted and
     * the next fetch still runs, so a listener can receive ERROR_SERVER followed by success.
     */
    private void loadLinks(String tabMenuApiLink, String slideMenuApiLink) throws JSONException, IOException {

        // The links are stored before any fetch, even when empty, so an empty footer link also
        // empties the URL that TabMenuReloader requests.
        AppConstants.customCss = tabMenuApiLink;
        AppConstants.customScript = slideMenuApiLink;

        // new tab menu
        if(!TextUtils.isEmpty(tabMenuApiLink)) {
            Logger2.debug("tabMenuApiLink url:" + tabMenuApiLink);
            // HttpUrl.parse gives null for a link it cannot parse, which skips this fetch without
            // posting an event.
            HttpUrl parsedUrl = HttpUrl.parse(tabMenuApiLink);
            if(parsedUrl != null) {
                HttpUrl.Builder builder = parsedUrl.newBuilder();
                String userKey = SessionManager.getInstance().getUserKey();
                if (!TextUtils.isEmpty(userKey))
                    builder.addQueryParameter("key", userKey);

                long lastLinkTimestamp = SessionManager.getInstance().getLastLinkTimestamp();
                // new_since is the stored link timestamp, or now when none is stored, cut to its
                // first ten digits; for example 1234567890123 becomes 1234567890. A value with
                // fewer than ten digits makes substring throw, which ends in the catch of
                // parseNavigationResponse.
                builder.addQueryParameter("new_since", String.valueOf(lastLinkTimestamp == 0 ? System.currentTimeMillis() : lastLinkTimestamp).substring(0, 10));

                OkHttpClient client = NetworkUtils.getHttpClient();
                String finalUrl = builder.build().toString();
                Logger2.debug("tabMenuApiLink:" + finalUrl);
                Request request = new Request.Builder().url(finalUrl).build();
                ResponseBody body = client.newCall(request).execute().body();
                if (body != null) {
                    String responseStr = body.string();
                    Logger2.debug("tabMenuApiLink responseStr:" + responseStr);

                    // An object reply is an error: status 401 with a message object posts 401 and
                    // stops loadLinks, and any other object posts ERROR_SERVER. A reply starting
                    // with neither { nor [ is ignored.
                    if (responseStr.startsWith("{")) {
                        JSONObject errorJson = new JSONObject(responseStr);
                        JSONObject dataJson = errorJson.optJSONObject("data");
                        JSONObject messageJson = errorJson.optJSONObject("message");
                        String errorMsg = "";
                        if (dataJson != null) {
                            String errorCode = dataJson.optString("status", "");
                            errorMsg = errorJson.optString("message");

                            if ("401".equals(errorCode) && messageJson != null) {
                                // The 401 text joins title and txt with ####; title Expired and
                                // txt Log in again give Expired####Log in again.
                                errorMsg = messageJson.optString("title", "") + "####" + messageJson.optString("txt", "");
                                postResult("401", errorMsg);
                                return;
                            }
                        }

                        postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                    } else if (responseStr.startsWith("[")) {
                        JSONArray jsonList = new JSONArray(responseStr);
                        // An array reply is saved as the tab menu.
                        MenuRepository.getInstance().saveTabMenu(jsonList);
                    }
                }
            }
        }

        // slide menu
        if(!TextUtils.isEmpty(slideMenuApiLink)) {
            // The slide menu is fetched like the tab menu but without new_since, and any reply not
            // starting with [ is parsed as an error object, so a reply that is not JSON throws.
            Logger2.debug("slideMenuApiLink url:" + slideMenuApiLink);
            HttpUrl parsedUrl = HttpUrl.parse(slideMenuApiLink);
            if(parsedUrl != null) {
                HttpUrl.Builder builder = parsedUrl.newBuilder();
                String userKey = SessionManager.getInstance().getUserKey();
                if (!TextUtils.isEmpty(userKey))
                    builder.addQueryParameter("key", userKey);

                OkHttpClient client = NetworkUtils.getHttpClient();
                String finalUrl = builder.build().toString();
                Logger2.debug("slideMenuApiLink:" + finalUrl);
                Request request = new Request.Builder().url(finalUrl).build();
                ResponseBody body = client.newCall(request).execute().body();
                if (body != null) {
                    String responseStr = body.string();
                    Logger2.debug("slideMenuApiLink responseStr:" + responseStr);

                    if (responseStr.startsWith("[")) {
                        JSONArray jsonList = new JSONArray(responseStr);       // list
                        MenuRepository.getInstance().saveSlideMenu(jsonList);
                    } else {
                        JSONObject errorJson = new JSONObject(responseStr);
                        JSONObject dataJson = errorJson.optJSONObject("data");
                        JSONObject messageJson = errorJson.optJSONObject("message");
                        String errorMsg = "";
                        if(dataJson != null) {
                            String errorCode = dataJson.optString("status", "");
                            errorMsg = errorJson.optString("message");

                            if ("401".equals(errorCode) && messageJson != null) {
                                errorMsg = messageJson.optString("title", "") + "####" + messageJson.optString("txt", "");
                                postResult("401", errorMsg);
                                return;
                            }
                        }

                        postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                    }
                }
            }
        }

        // settings
        String baseUrl = SessionManager.getInstance().getSelectedCompany().getUrl();

        // Settings always come from the company's settings path, whatever the two links were.
        HttpUrl parsedUrl = HttpUrl.parse(baseUrl + "/wp-json/meinbr/v2/settings");
        if(parsedUrl != null) {
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            String userKey = SessionManager.getInstance().getUserKey();
            if (!TextUtils.isEmpty(userKey))
                builder.addQueryParameter("key", userKey);

            OkHttpClient client = NetworkUtils.getHttpClient();
            String finalUrl = builder.build().toString();
            Logger2.debug("settings url:" + finalUrl);
            Request request = new Request.Builder().url(finalUrl).build();
            ResponseBody body = client.newCall(request).execute().body();
            if (body != null) {
                String responseStr = body.string();
                Logger2.debug("settings responseStr:" + responseStr);

                // The settings reply must be a JSON object; anything else throws and ends in the
                // catch of parseNavigationResponse.
                JSONObject errorJson = new JSONObject(responseStr);
                String errorCode = errorJson.optString("code", "");
                if (TextUtils.isEmpty(errorCode)) {
                    // Settings are stored first and read back as a ThemeConfig, whose webview CSS
                    // replaces the [theme settings CSS] placeholder in htmlHeader to form
                    // htmlHeaderDefault.
                    SessionManager.getInstance().setSettings(errorJson);
                    ThemeConfig themeConfig = SessionManager.getInstance().getSettings();
                    AppConstants.htmlHeaderDefault = AppConstants.htmlHeader.replace("[theme settings CSS]", themeConfig.getWebviewCss());
                } else {
                    JSONObject dataJson = errorJson.optJSONObject("data");
                    JSONObject messageJson = errorJson.optJSONObject("message");
                    String errorMsg = "";
                    if (dataJson != null) {
                        errorCode = dataJson.optString("status", "");
                        if ("401".equals(errorCode)  && messageJson != null) {
                            errorMsg = messageJson.optString("title", "") + "####" + messageJson.optString("txt", "");
                            postResult("401", errorMsg);
                            return;
                        }
                    }

                    postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                }
            }
        }

        // Reached unless a 401 returned early or an exception was thrown; an ERROR_SERVER posted
        // above stops neither the timestamps nor the success event.
        SessionManager.getInstance().setLastCompanyTimestamp(System.currentTimeMillis());
        SessionManager.getInstance().setLastLinkTimestamp(System.currentTimeMillis());
        postResult("success","");
    }

    protected void parseNavigationResponse(String response) {
        try {
            Logger2.debugLabeled("parse load menu response: ", response);

            // null, [] and {} are treated as failed reads without parsing.
            if(response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject menuInfo = new JSONObject(response);
            String errorCode = menuInfo.optString("code","");
            // Without a code field the reply is navigation data; a missing footer-menu or
            // main-menu object leaves its link empty, and loadLinks then skips that fetch.
            if(TextUtils.isEmpty(errorCode)) {
                JSONObject jFooterMenu = menuInfo.optJSONObject("footer-menu");
                String tabMenuApiLink = "";
                if(jFooterMenu != null) {
                    JSONObject jFooterMenuLinks = jFooterMenu.optJSONObject("_links");
                    if (jFooterMenuLinks != null)
                        tabMenuApiLink = jFooterMenuLinks.optString("self");
                }

                JSONObject jMainMenu = menuInfo.optJSONObject("main-menu");
                String slideMenuApiLink = "";
                if(jMainMenu!= null) {
                    JSONObject jMainMenuLinks = jMainMenu.optJSONObject("_links");
                    if (jMainMenuLinks != null)
                        slideMenuApiLink = jMainMenuLinks.optString("self");
                }

                loadLinks(tabMenuApiLink, slideMenuApiLink);
                // Returns so that the ERROR_SERVER below is posted only for replies carrying a
                // code.
                return;
            }

            postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
        } catch (Exception ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String result, String errorMessage) {
        // Only the result and message are sent; the loaded menus and settings stay in
        // MenuRepository and SessionManager.
        EventBusHelper.post(new EventMenuLoaded(result, errorMessage));
    }

}
