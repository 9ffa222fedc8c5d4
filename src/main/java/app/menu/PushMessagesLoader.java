/*
 * Fetches one page of notifications and reports it as an EventPushMessagesLoaded. requestPage
 * records offset and fromMainView and GETs the company's notifications path with limit 20 and the
 * given offset; the reply is parsed on a new thread. parsePushMessages builds a FeedResponse, sets
 * each item's enabled flag from PushLogStore's read state, replaces the stored messages in
 * MenuRepository and records the fetch time. postResult sends the last parsed page along with the
 * stored offset and flag.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventPushMessagesLoaded;

import app.feed.FeedResponse;
import app.feed.PostItem;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import push.PushLogStore;
import requests.RequestParams;
import app.repository.MenuRepository;

import java.util.List;

import org.json.JSONObject;

public class PushMessagesLoader extends AppBaseHandler{

    /**
     * Sent as limit; requestPage(40, ...) sends limit=20 and offset=40.
     */
    final int pageSize = 20;
    private ApiClient requestManager = null;
    private  String requestTag = GeneralUtils.newRandomId();
    /**
     * Last successfully parsed page: null before the first success and left unchanged by later
     * failures, so an error event can carry an older page.
     */
    private FeedResponse pushMessages;
    private int offset = 0;
    private boolean fromMainView = false;


    public PushMessagesLoader(AppApplication mApp) {
        super(mApp);
        requestManager = ApiClient.getInstance(mApp);
        requestManager.registerCallback(requestTag, this);
    }

    @Override
    public void onSuccess(final String response) {
        new Thread() {
            @Override
            public void run() {
                parsePushMessages(response);
            }
        }.start();
    }

    @Override
    public void onError(String code, String message) {
        postResult(code, message);
    }

    /**
     * Needs a selected company in SessionManager; the key is added only when non-empty.
     */
    public void requestPage(int offset, boolean fromMainView) {

        this.fromMainView = fromMainView;
        this.offset = offset;
        RequestParams params = new RequestParams();

        String userKey = SessionManager.getInstance().getUserKey();
        if(!TextUtils.isEmpty(userKey))
            params.put("key", userKey);

        params.putInt("limit", pageSize);
        params.putInt("offset", offset);

        String link = SessionManager.getInstance().getSelectedCompany().getUrl() + "/wp-json/meinbr/v2/notifications";
        Logger2.debug("pushCenterLink: " + link);
        requestManager.getRequest(link, params, requestTag);
    }

    protected void parsePushMessages(String response) {

        try {
            Logger2.debugLabeled("parse load push messages response: ", response);
            if(response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            JSONObject errorJson = new JSONObject(response);
            String errorCode = errorJson.optString("code","");

            if(TextUtils.isEmpty(errorCode)) {
                long lastPushMessageTime = SessionManager.getInstance().getLastPushTimestamp();
                // loadedBefore is true when a push timestamp is already stored. When none is
                // stored, every fetched message is marked read before its read state is looked up.
                boolean loadedBefore = false;
                if(lastPushMessageTime != 0)
                    loadedBefore = true;

                if(lastPushMessageTime == 0)
                    lastPushMessageTime = System.currentTimeMillis();

                pushMessages = new FeedResponse(errorJson);

                List<PostItem> items = pushMessages.getItems();
                // On a first load each message is marked read before the check, so every item
                // comes out enabled; afterwards enabled mirrors PushLogStore.isRead.
                for(PostItem pM : items) {
                    if(!loadedBefore) {
                        Logger2.debug("first start - save all push message as read");
                        PushLogStore.markAsRead(pM.getObjectId());
                    }

                    pM.setEnabled(PushLogStore.isRead(pM.getObjectId()));
                }

                //remove old push messages and set new ones
                MenuRepository.getInstance().clearPushMessages();
                // savePushMessages follows clearPushMessages, so only this page's items are saved
                // after the clear, whatever the offset.
                MenuRepository.getInstance().savePushMessages(pushMessages.getItems());

                // Stamped after saving; a non-zero stamp is what makes the next reply count as
                // loadedBefore.
                SessionManager.getInstance().setLastPushTimestamp(System.currentTimeMillis());
                postResult("success","");
                return;
            }

            postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
        } catch(Exception ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String result, String errorMessage) {
        EventBusHelper.post(new EventPushMessagesLoaded(result, errorMessage, fromMainView, pushMessages, offset));
    }
}
