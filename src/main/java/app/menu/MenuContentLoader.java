/*
 * Fetches one menu entry's content and reports it as an EventMenuContentLoaded. requestMenu stores
 * the caller's context (parent item, view id and the three view flags) and sends a GET tagged with
 * requestTag. ApiClient hands the reply to onSuccess, which parses it on a new thread, or hands an
 * error to onError. parseMenuResponse picks a branch by post type: forms and polls become a
 * JsonForm saved to MenuRepository, and other types only set menuType. Every outcome ends in
 * postResult, which echoes the stored context together with menuResponse, menuType and formId, so
 * the values from the latest request and parse travel with each event.
 */
package app.menu;

import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventMenuContentLoaded;

import app.feed.JsonForm;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.TrackingInfo;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.util.DateUtils;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.session.SessionManager;
import requests.RequestParams;
import app.repository.MenuRepository;
import types.SingleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuContentLoader extends AppBaseHandler{

    private ApiClient requestManager = null;
    /**
     * Random id that ties ApiClient replies to this instance; the constructor registers it, and
     * requestMenu sends it with each request.
     */
    private  String requestTag = GeneralUtils.newRandomId();
    private SingleType menuType;
    /**
     * Set from each reply that parses without a code field and not reset on later errors, so an
     * error event carries the previous reply's PostItem, or null if none was parsed yet.
     */
    private PostItem menuResponse= null;
    private NavItem parentItem = null;
    private boolean fromMainView;
    /**
     * Holds the last form or poll built; it is not put into the event, which carries formId
     * instead.
     */
    private JsonForm menuContent= null;
    private boolean showInSameView;
    private String formId = "";
    private boolean isReplace;
    private String viewId = "";

    /**
     * Registering the callback here makes replies tagged with requestTag arrive at onSuccess or
     * onError of this object.
     */
    public MenuContentLoader(AppApplication mApp) {
        super(mApp);
        requestManager = ApiClient.getInstance(mApp);
        requestManager.registerCallback(requestTag, this);
    }

    /**
     * Builds a JsonForm of type FORM from the reply and saves it to MenuRepository, reading submit
     * settings from the nested form object. Missing keys fall back to empty strings, false or
     * zero, so a reply with only object_id still gives a form with no content items.
     */
    private void parseFormContent(JSONObject response) {

        menuType = SingleType.FORM;
        String menuId = response.optString("object_id","");
        String title = response.optString("title","");
        String postType = response.optString("post_type","");
        // Only the integer 1 counts as submitted; 0, 2 or a missing key all give false.
        boolean submitted = response.optInt("submitted",0) == 1;
        Date date = null;
        // A date of 0 or below, or a missing one, leaves date null instead of converting it.
        long dateLong = response.optLong("date",0);
        if(dateLong > 0) date = DateUtils.toDate(dateLong);

        String url = "";
        String imgDescription = "";
        // The limit stays 33554432 bytes unless a "form" object gives "max-filesize-bytes".
        int maxFileSize = 33554432;
        JSONObject featured_image = response.optJSONObject("featured-image");
        if(featured_image != null) {
            url = featured_image.optString("url","");
            imgDescription = featured_image.optString("caption","");
        }

        JSONObject form = response.optJSONObject("form");
        String submitMessage = "";
        String submitEndPoint = "";
        if(form != null) {
            maxFileSize = form.optInt("max-filesize-bytes",maxFileSize);
            submitMessage = form.optString("submit-message","");
            submitEndPoint = form.optString("submit-endpoint","");
        }

        List<JsonForm.Content> contentItems = new ArrayList<>();
        JSONArray content = response.optJSONArray("content");
        if(content != null) {
            JSONObject contentItem = null;
            int contentSize = content.length();
            // Entries that are not JSON objects are skipped, so the item list can be shorter than
            // the array; for example [{...}, 5, {...}] yields two items.
            for (int i = 0; i < contentSize; i++) {

                contentItem = content.optJSONObject(i);
                if (contentItem != null) {

                    String type = contentItem.optString("type", "");
                    String innerContent = contentItem.optString("content", "");
                    String id = contentItem.optString("id", "");
                    String name = contentItem.optString("name", "");
                    String description = contentItem.optString("description", "");
                    boolean required = contentItem.optBoolean("required",false);

                    List<JsonForm.Content.Option> optionItems = new ArrayList<>();
                    JSONArray options = contentItem.optJSONArray("options");
                    if (options != null) {
                        JSONObject optionObj = null;
                        int optionsSize = options.length();
                        for (int j = 0; j < optionsSize; j++) {
                            optionObj = options.optJSONObject(j);
                            if (optionObj != null) {
                                String optionText = optionObj.optString("text", "");
                                String optionDescription = optionObj.optString("description", "");
                                // Form options are never freeform: the third argument is always
                                // false here, while parsePollContent reads it from each option.
                                optionItems.add(new JsonForm.Content.Option(optionText, optionDescription, false));
                            }
                        }
                    }
                    String text = contentItem.optString("text", "");
                    // Forms pass -1 as the selection limit, where polls pass max-options.
                    contentItems.add(new JsonForm.Content(type, innerContent, id, name, description, required, -1, optionItems, text));
                }
            }
        }
        JSONObject trackingObj = response.optJSONObject("tracking");
        // Tracking stays null when the reply has no tracking object.
        TrackingInfo tracking = trackingObj != null? new TrackingInfo(trackingObj) : null ;

        menuContent = new JsonForm(menuId, menuType,submitMessage, submitEndPoint, title, url, imgDescription, postType,date, contentItems, tracking, maxFileSize, submitted) ;
        // formId is set only here and in parsePollContent. It is sent with the result event.
        formId = menuContent.getId();
        // Saved before parseMenuResponse posts success, so the repository already holds this form
        // when the event carrying formId goes out.
        MenuRepository.getInstance().saveForm(menuContent);
    }

    /**
     * Builds a JsonForm of type POLL the same way as parseFormContent, except that submit settings
     * come from the poll object, the item type prefers poll-type, no item is required, max-options
     * sets the selection limit, options may be freeform, and a submit-button text adds an extra
     * submit item.
     */
    private void parsePollContent(JSONObject response) {

        menuType = SingleType.POLL;
        String menuId = response.optString("object_id","");
        String title = response.optString("title","");
        String postType = response.optString("post_type","");
        boolean submitted = response.optInt("submitted",0) == 1;
        Date date = null;
        long dateLong = response.optLong("date",0);
        if(dateLong > 0) date = DateUtils.toDate(dateLong);

        String url = "";
        String imgDescription = "";

        JSONObject featured_image = response.optJSONObject("featured-image");
        if(featured_image != null) {
            url = featured_image.optString("url","");
            imgDescription = featured_image.optString("caption","");
        }

        JSONObject form = response.optJSONObject("poll");
        String submitMessage = "";
        String submitEndPoint = "";
        int maxFileSize = 33554432;
        if(form != null) {
            maxFileSize = form.optInt("max-filesize-bytes",maxFileSize);
            submitMessage = form.optString("submit-message","");
            submitEndPoint = form.optString("submit-endpoint","");
        }

        List<JsonForm.Content> contentItems = new ArrayList<>();
        JSONArray content = response.optJSONArray("content");
        if(content != null) {
            JSONObject contentItem = null;
            int contentSize = content.length();
            for (int i = 0; i < contentSize; i++) {

                contentItem = content.optJSONObject(i);
                if (contentItem != null) {

                    // poll-type wins whenever the key exists, even with an empty value; type is
                    // read only when poll-type is absent.
                    String type = contentItem.optString(contentItem.has("poll-type")? "poll-type" : "type", "");
                    // Without an id, the current time in milliseconds, as a string, becomes the
                    // id.
                    String id = contentItem.optString("id", String.valueOf(System.currentTimeMillis()));
                    String name = contentItem.optString("name", "");
                    String description = contentItem.optString("description", "");
                    String innerContent = contentItem.optString("content", "");
                    // A missing max-options gives a limit of 0.
                    int maxSelection = contentItem.optInt("max-options",0);

                    List<JsonForm.Content.Option> optionItems = new ArrayList<>();
                    JSONArray options = contentItem.optJSONArray("options");
                    if (options != null) {
                        JSONObject optionObj = null;
                        int optionsSize = options.length();
                        for (int j = 0; j < optionsSize; j++) {
                            optionObj = options.optJSONObject(j);
                            if (optionObj != null) {
                                String optionText = optionObj.optString("text", "");
                                String optionDescription = optionObj.optString("description", "");
                                boolean freeform = optionObj.optBoolean("freeform", false);
                                optionItems.add(new JsonForm.Content.Option(optionText, optionDescription, freeform));
                            }
                        }
                    }
                    String text = contentItem.optString("text", "");
                    contentItems.add(new JsonForm.Content(type, innerContent, id, name, description, false, maxSelection, optionItems, text));

                    // add submit button as content item
                    String submitButton = contentItem.optString("submit-button", "");
                    // A non-empty submit-button adds a submit item right after its question, named
                    // by the button text, with the question's description and a time-based id; two
                    // questions that both have one give four items: question, submit, question,
                    // submit.
                    if (!TextUtils.isEmpty(submitButton))
                        contentItems.add(new JsonForm.Content("submit", "", String.valueOf(System.currentTimeMillis()), submitButton, description, false, -1, new ArrayList<JsonForm.Content.Option>(), ""));

                }
            }
        }
        JSONObject trackingObj = response.optJSONObject("tracking");
        TrackingInfo tracking = trackingObj != null? new TrackingInfo(trackingObj) : null ;

        menuContent = new JsonForm(menuId, menuType, submitMessage, submitEndPoint, title, url, imgDescription, postType,date, contentItems, tracking, maxFileSize, submitted) ;
        formId = menuContent.getId();
        MenuRepository.getInstance().saveForm(menuContent);
    }

    /**
     * Parsing runs on a new thread, so success events are posted from that thread, while onError
     * posts on whichever thread ApiClient calls it.
     */
    @Override
    public void onSuccess(final String response) {
        new Thread() {
            @Override
            public void run() {
                parseMenuResponse(response);
            }
        }.start();
    }

    @Override
    public void onError(String code, String message) {
        postResult(code, message);
    }

    /**
     * Stores the context before sending, because postResult copies these fields into the event
     * whether the reply succeeds or fails. A second call before the first reply arrives overwrites
     * them, and the first reply is then posted with the second call's context.
     */
    public void requestMenu(NavItem parentItem, String requestUrl, String viewId, boolean fromMainView, boolean showInSameView,boolean isReplace) {
        this.fromMainView = fromMainView;
        this.showInSameView = showInSameView;
        this.isReplace = isReplace;
        this.parentItem = parentItem;
        this.viewId = viewId;

            RequestParams params = new RequestParams();

            String userKey = SessionManager.getInstance().getUserKey();
            // The key is sent only when the session has a non-empty one; user_id is always sent.
            if(!TextUtils.isEmpty(userKey))
                params.put("key", userKey);

            params.put("user_id", SessionManager.getInstance().getPollUserId());

            Logger2.debug("url: " + requestUrl);
            requestManager.getRequest(requestUrl, params, requestTag);
    }

    protected void parseMenuResponse(String response) {
        try {
            Logger2.debugLabeled("parse load menu content response: ", response);

            // null, an empty array or an empty object are reported as
            // ERROR_CACHE_FILE_WRITE_READ_FAILED without parsing.
            if(response == null || response.equals("[]") || response.equals("{}")) {
                postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
                return;
            }

            // A reply that is not a JSON object, such as a non-empty array, throws here and ends
            // in the catch below.
            JSONObject menuItem = new JSONObject(response);
            String errorCode = menuItem.optString("code","");

            // A non-empty code field marks a server error; only replies without it are parsed.
            if(TextUtils.isEmpty(errorCode)) {
                // PostItem supplies the post type for the switch; if getPostType returned null the
                // switch would throw a NullPointerException, which the catch reports as
                // ERROR_CACHE_FILE_WRITE_READ_FAILED.
                menuResponse = new PostItem(menuItem);
                // Team and other types change only menuType. menuContent and formId keep
                // whatever an earlier form or poll set.
                switch (menuResponse.getPostType()) {
                    case "form":
                        parseFormContent(menuItem);
                        break;

                    case "poll":
                        parsePollContent(menuItem);
                        break;

                    case "teammitglied":
                        menuType = SingleType.TEAM;
                        break;

                    default:
                        menuType = SingleType.OTHER;
                        break;
                }
                // Success is posted for every post type once parsing returns without an exception.
                postResult("success","");
            } else {
                postResult("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
            }
        } catch (Exception ex) {
            // Exceptions from parsing, the form builders or saveForm all end here, so a failed
            // parse still posts an event.
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED",getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    protected void postResult(String result, String errorMessage) {
        // Each event snapshots the current field values; result and errorMessage are the only
        // values chosen per call.
        EventBusHelper.post(new EventMenuContentLoaded(result, errorMessage, viewId, parentItem, menuResponse, menuType, formId, fromMainView, showInSameView, isReplace));
    }

}
