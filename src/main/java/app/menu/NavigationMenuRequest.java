/*
 * Fetches the navigation menu with a GET that carries the user key and a "new_since" time in
 * seconds, stores a returned array in MenuRepository and updates the new-item count of the
 * requested tab. A successful load records the current time in the session, so the next call sends
 * that as new_since. An object reply is treated as an error, with a separate 401 case that passes
 * a title and text. Each outcome that reaches postResult is posted as an EventMenuReloaded
 * carrying the tab.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventMenuReloaded;
import at.evterel.br.events.EventUpdateTabBadge;

import app.net.AppBaseHandler;
import app.net.ApiClient;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.feed.NavItem;
import app.repository.MenuRepository;
import requests.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationMenuRequest extends AppBaseHandler {
    private ApiClient requestManager = null;
    private String tag = GeneralUtils.newRandomId();
    /**
     * Set by load and read later by parseResponse and postResult, so it must be assigned before
     * any callback arrives.
     */
    private NavItem menuTab;

    public NavigationMenuRequest(AppApplication app) {
        super(app);
        this.apiPath = "/wp-json/meinbr/v2/navigation";
        requestManager = ApiClient.getInstance(app);
        requestManager.registerCallback(tag, this);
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

    public void load(NavItem menuTab) {
        this.menuTab = menuTab;
        RequestParams params = new RequestParams();
        String userKey = SessionManager.getInstance().getUserKey();
        if (!TextUtils.isEmpty(userKey))
            params.add("key", userKey);

        long lastLinkTime = SessionManager.getInstance().getLastLinkTimestamp();
        // A stored value of 0 means no earlier successful load, and the current time is sent
        // instead.
        long timeToSend = lastLinkTime == 0?System.currentTimeMillis(): lastLinkTime;
        String lastCallStr = String.valueOf(timeToSend);
        // Keeps the first ten digits of a 13-digit millisecond value to get seconds, e.g.
        // 1700000000123 becomes "1700000000".
        lastCallStr = lastCallStr.substring(0,10); // cut by 3 digits (1000)

        params.add("new_since",lastCallStr);
        // The request URL is taken from AppConstants.customCss, and the tag routes the reply back
        // to this instance.
        requestManager.getRequest(AppConstants.customCss, params, tag);
    }

    protected void parseResponse(String response) {
        try {

            Logger2.logWithTag("parse load menu response: ", response);
            // A null, "[]" or "{}" reply is reported as an error rather than as an empty menu.
            if (response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
            } else {
                Logger2.log("tabMenuApiLink responseStr:" + response);
                // A reply that is a JSON object is always an error. A "data.status" of "401" with
                // a "message" object posts its title and text joined by "####", e.g. "T" and "x"
                // give "T####x". Any other object posts ERROR_SERVER.
                if (response.startsWith("{")) {
                    String errorCode = "ERROR_SERVER";
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    JSONObject dataMsg = json.optJSONObject("message");
                    if (data != null) {
                        String status = data.optString("status", "");
                        String message = json.optString("message");
                        if ("401".equals(status) && dataMsg != null) {
                            String notificationTitle = dataMsg.optString("title", "");
                            String notificationTxt = dataMsg.optString("txt", "");
                            postResult("401", notificationTitle + "####" + notificationTxt);
                            return;
                        } else {
                            postResult(errorCode, getStringRes(ErrorMessageMapper.getErrorMessageResId(errorCode)));
                            return;
                        }
                    } else {
                        postResult(errorCode, getStringRes(ErrorMessageMapper.getErrorMessageResId(errorCode)));
                        return;
                    }


                } else if (response.startsWith("[")) {
                    JSONArray menu = new JSONArray(response);
                    MenuRepository.getInstance().saveMenu(menu);
                    List<NavItem> navItemList = MenuRepository.getInstance().getNavItems();
                    for (NavItem navItem : navItemList) {
                        if (navItem.getObjectId().equals(menuTab.getObjectId())) {
                            menuTab.setNewCount(navItem.getTotalCount());
                            menuTab.setNewIds(navItem.getNewIds());

                            EventBusHelper.post(new EventUpdateTabBadge(menuTab, menuTab.getNewIds().size()));
                            break;
                        }
                    }
                    // The timestamp is updated only after an array reply, so a failed load sends
                    // the same new_since again next time.
                    SessionManager.getInstance().setLastLinkTimestamp(System.currentTimeMillis());

                    postResult("success", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(final String result, String message) {
        EventBusHelper.post(new EventMenuReloaded(result, message, menuTab));
    }
}
