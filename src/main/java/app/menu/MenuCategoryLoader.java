/*
 * Loads one page of posts for a menu category through the shared ApiClient, wraps the reply in a
 * FeedResponse and marks each PostItem enabled or disabled against the category's new-id list. It
 * then posts EventCategoryLoaded with the status, category, page and offset. loadCategoryPage
 * records the category and offset in fields that parseResponse and postEvent read after the reply.
 * A second call made before a reply arrives therefore replaces them. onSuccess parses on a new
 * thread.
 */
package app.menu;

import android.text.TextUtils;

import app.feed.FeedResponse;
import app.feed.NavItem;
import app.feed.PostItem;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventCategoryLoaded;

import requests.RequestParams;

import java.util.List;

import org.json.JSONObject;

import app.repository.MenuRepository;

public class MenuCategoryLoader extends AppBaseHandler {

    private ApiClient requestManager = null;
    private String requestTag;
    private NavItem currentCategory;
    private FeedResponse loadedCategories;
    /**
     * Page size sent with every request. Example: offset 20 with limit 10 asks for items 21 to 30.
     */
    final int pageLimit = 10;
    /**
     * Stored only so it can be echoed back in the event; the caller chooses it.
     */
    private int currentOffset = 0;

    public MenuCategoryLoader(AppApplication application) {
        super(application);
        requestManager = ApiClient.getInstance(application);
        requestTag = GeneralUtils.newRandomId();
        currentCategory = null;
        loadedCategories = null;
        // The random requestTag lets ApiClient route responses for this loader's requests back to
        // this instance.
        requestManager.registerCallback(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postEvent(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String payload) {
        new Thread() {
            public void run() {
                parseResponse(payload);
            }
        }.start();
    }

    public void loadCategoryPage(NavItem category, String apiUrl, int offset) {
        currentCategory = category;
        currentOffset = offset;
        RequestParams params = new RequestParams();

        String userKey = SessionManager.getInstance().getUserKey();
        if (!TextUtils.isEmpty(userKey)) {
            params.put("key", userKey);
        }
        // limit and offset are always sent, while key is sent only when a user key exists.
        params.put("limit", pageLimit);
        params.put("offset", offset);

        Logger2.debug("url: " + apiUrl);
        requestManager.getRequest(apiUrl, params, requestTag);
    }

    protected void parseResponse(String payload) {
        try {
            Logger2.info("parse load menu category response: ", payload);
            if (payload != null && !payload.equals("[]") && !payload.equals("{}")) {
                JSONObject json = new JSONObject(payload);
                if (TextUtils.isEmpty(json.optString("code", ""))) {
                    // loadedCategories is replaced only on this path, so error events carry the
                    // previous page, or null before the first success.
                    loadedCategories = new FeedResponse(json);

                    // Copies the new ids from the repository's NavItem with the same id onto
                    // currentCategory. If none matches, currentCategory keeps its own ids. With no
                    // category set, the NullPointerException falls into the catch below.
                    List<NavItem> models = MenuRepository.getInstance().getNavItems();
                    for(NavItem model : models) {
                        if (model.getNavItemId().equals(currentCategory.getNavItemId())) {
                            currentCategory.setNewIds(model.getNewIds());
                            break;
                        }
                    }

                    // An empty new-id list enables every item on the page.
                    if (currentCategory.getNewIds().isEmpty()) {
                        for (PostItem item : loadedCategories.getItems()) {
                            item.setEnabled(true);
                        }
                    } else {
                        for (PostItem item : loadedCategories.getItems()) {
                            Logger2.debug("item: " + item.getTitle() + "; isRead: " + currentCategory.getNewIds().contains(item.getObjectId()));
                            // Items whose object id is in the new-id list are disabled and the
                            // rest enabled. For example, with new ids {"7"}, item 7 is disabled
                            // and item 8 enabled.
                            if (currentCategory.getNewIds().contains(item.getObjectId())) {
                                item.setEnabled(false);
                            } else {
                                item.setEnabled(true);
                            }
                        }
                    }
                    postEvent("success", "");
                } else {
                    postEvent("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                }
            } else {
                postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or any exception while matching ids ends in the cache error event.
            postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postEvent(String status, String message) {
        EventBusHelper.post(new EventCategoryLoaded(status, message, currentCategory, loadedCategories, currentOffset));
    }
}
