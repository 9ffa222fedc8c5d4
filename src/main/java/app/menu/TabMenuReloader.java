/*
 * Refetches only the tab menu from the link NavigationMenuLoader stored in AppConstants.customCss,
 * so a navigation load must have run first. requestTabMenu sends the key and new_since, and the
 * reply is parsed on a new thread. An array is saved to MenuRepository and moves the link
 * timestamp, while object replies become 401 or ERROR_SERVER results the same way as in the
 * navigation loader's tab-menu step. Results go out as sticky EventAllTabMenuReloaded events, with
 * an extra EventLastTimeCachedLoaded on 401.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventAllTabMenuReloaded;
import at.evterel.br.events.EventLastTimeCachedLoaded;

import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import requests.RequestParams;
import app.repository.MenuRepository;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabMenuReloader extends AppBaseHandler{

    private ApiClient requestManager = null;
    private String requestTag = GeneralUtils.newRandomId();

    public TabMenuReloader(AppApplication mApp) {
        super(mApp);
        apiPath = "/wp-json/meinbr/v2/navigation";
        requestManager = ApiClient.getInstance(mApp);
        requestManager.registerCallback(requestTag, this);
    }

    @Override
    public void onSuccess(final String response) {
        new Thread() {
            @Override
            public void run() {
                parseTabMenuResponse(response);
            }
        }.start();
    }

    @Override
    public void onError(String code, String message) {
        postResult(code, message);
    }

    public void requestTabMenu() {
        RequestParams params = new RequestParams();

        String userKey = SessionManager.getInstance().getUserKey();
        if(!TextUtils.isEmpty(userKey))
            params.put("key", userKey);

        long lastLinkTimestamp = SessionManager.getInstance().getLastLinkTimestamp();
        // new_since keeps the first ten digits of the stored timestamp, or of now when none is
        // stored; 1234567890123 gives 1234567890.
        params.put("new_since", String.valueOf(lastLinkTimestamp == 0 ? System.currentTimeMillis() : lastLinkTimestamp).substring(0, 10));
        requestManager.getRequest(AppConstants.customCss, params, requestTag);
    }

    protected void parseTabMenuResponse(String response) {
        try {
            Logger2.debugLabeled("parse load menu response: ", response);

            // null, [] and {} are treated as failed reads without parsing.
            if (response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            Logger2.debug("tabMenuApiLink responseStr:" + response);
            // An object reply is always an error: 401 with a message object posts 401, anything
            // else posts ERROR_SERVER.
            if (response.startsWith("{")) {
                JSONObject errorJson = new JSONObject(response);
                JSONObject dataJson = errorJson.optJSONObject("data");
                JSONObject messageJson = errorJson.optJSONObject("message");
                String errorMsg = "";
                if (dataJson != null) {
                    String errorCode = dataJson.optString("status", "");
                    errorMsg = errorJson.optString("message");

                    if ("401".equals(errorCode) && messageJson != null) {
                        errorMsg = messageJson.optString("title", "") + "####" + messageJson.optString("txt", "");
                        postResult("401", errorMsg);
                        return;
                    }
                }

                postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
            } else if (response.startsWith("[")) {
                // Only an array counts as success; a reply starting with neither { nor [ posts no
                // event at all.
                JSONArray jsonList = new JSONArray(response);
                MenuRepository.getInstance().saveTabMenu(jsonList);

                // The link timestamp moves only on success, so after a failure the next new_since
                // still uses the older value.
                SessionManager.getInstance().setLastLinkTimestamp(System.currentTimeMillis());
                postResult("success", "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String result, String errorMessage) {
        // A rejected key sends the open company screen back to the company list.
        if ("401".equals(result)) EventBusHelper.post(new EventLastTimeCachedLoaded(result, errorMessage));
        // Posted with postSticky, unlike the plain post used by the other loaders.
        EventBusHelper.postSticky(new EventAllTabMenuReloaded(result, errorMessage));
    }
}
