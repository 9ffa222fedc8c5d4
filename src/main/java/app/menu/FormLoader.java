/*
 * Requests one form or poll for a NavItem through the shared ApiClient, turns the JSON into a
 * JsonForm, saves it in MenuRepository and posts EventFormLoaded with the status, the NavItem and
 * the form. The constructor registers this loader under a random tag, so ApiClient routes replies
 * to onSuccess or onError. loadForm sends key and user_id. onSuccess parses on a new thread, and
 * parseResponse uses post_type to choose parseForm or parsePoll. Both of these build the JsonForm
 * into the form field that postEvent reads. Because menu and form are fields, overlapping loads
 * share them.
 */
package app.menu;

import android.text.TextUtils;

import app.feed.JsonForm;
import app.feed.NavItem;
import app.feed.TrackingInfo;
import app.net.ApiClient;
import app.net.AppBaseHandler;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.util.DateUtils;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;

import at.evterel.br.AppApplication;
import at.evterel.br.events.EventFormLoaded;

import requests.RequestParams;

import app.repository.MenuRepository;

import types.SingleType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormLoader extends AppBaseHandler {

    /**
     * The shared ApiClient instance, looked up in the constructor. Replies are matched to this
     * loader by requestTag.
     */
    private ApiClient requestManager = null;
    private String requestTag;
    private NavItem menu;
    /**
     * Set to FORM or POLL by whichever parser ran, and passed into the JsonForm.
     */
    private SingleType formType;
    /**
     * The last form built. It starts null and is sent with every event, including errors, so an
     * error event carries whatever was built before.
     */
    private JsonForm form;

    public FormLoader(AppApplication application) {
        super(application);
        requestManager = null;
        requestTag = GeneralUtils.newRandomId();
        menu = null;
        form = null;
        requestManager = ApiClient.getInstance(application);
        // This registration must happen before loadForm sends anything; otherwise ApiClient has no
        // handler for the tag.
        requestManager.registerCallback(requestTag, this);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        postEvent(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String payload) {
        // Parsing runs on a new thread, so parsing, the repository save and postEvent all run off
        // the thread that delivered the payload.
        new Thread() {
            public void run() {
                parseResponse(payload);
            }
        }.start();
    }

    public void loadForm(NavItem category, String apiUrl) {
        // The NavItem being loaded is kept in `menu` so that the result event carries it. A
        // second call made before the response arrives replaces it.
        menu = category;
        RequestParams params = new RequestParams();

        // key is sent only when a user key exists, while user_id is always sent.
        String userKey = SessionManager.getInstance().getUserKey();
        if (!TextUtils.isEmpty(userKey)) {
            params.put("key", userKey);
        }
        params.put("user_id", SessionManager.getInstance().getPollUserId());

        Logger2.debug("url: " + apiUrl);
        // The reply arrives later through onSuccess or onError, routed by requestTag.
        requestManager.getRequest(apiUrl, params, requestTag);
    }

    protected void parseResponse(String payload) {
        try {
            Logger2.info("parse load menu category response: ", payload);
            if (payload != null && !payload.equals("[]") && !payload.equals("{}")) {
                JSONObject json = new JSONObject(payload);
                // Any non-empty "code" field in the JSON is treated as a server error, whatever
                // its value.
                if (TextUtils.isEmpty(json.optString("code", ""))) {
                    String type = json.optString("post_type", "");
                    Logger2.debug("type: " + type);
                    if (!TextUtils.isEmpty(type)) {
                        // Matching ignores case, so "form", "Form" and "FORM" all select
                        // parseForm.
                        if (SingleType.FORM.name().equalsIgnoreCase(type)) {
                            parseForm(json);
                        } else if (SingleType.POLL.name().equalsIgnoreCase(type)) {
                            parsePoll(json);
                        }
                        // A post_type that is neither form nor poll still posts "success" but
                        // builds nothing, so the event carries the previous form.
                        postEvent("success", "");
                    } else {
                        // post_type is missing or empty.
                        postEvent("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                    }

                } else {
                    postEvent("ERROR_SERVER", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_SERVER")));
                }
            } else {
                // A null payload, "[]" or "{}" is reported as ERROR_CACHE_FILE_WRITE_READ_FAILED.
                postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON and any exception thrown while building or saving the form end here.
            postEvent("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    /**
     * Reads the header fields, the optional featured image, the settings under "form", the content
     * elements with their options and the optional tracking block. It then stores the result in
     * form and in MenuRepository.
     */
    private void parseForm(JSONObject json) {
        formType = SingleType.FORM;
        String id = json.optString("object_id", "");
        String title = json.optString("title", "");
        String type = json.optString("post_type", "");
        // Only the value 1 marks the form as submitted; 0, 2 or a missing key all give false.
        boolean alreadySubmitted = json.optInt("submitted", 0) == 1;
        long iDate = json.optLong("date", 0);
        Date date = null;
        // date stays null when "date" is missing, zero or negative. Only a positive value goes to
        // DateUtils.toDate.
        if (iDate > 0) {
            date = DateUtils.toDate(iDate);
        }
        JSONObject featuredImageJson = json.optJSONObject("featured-image");
        String featuredImageUrl = "";
        String featuredImageCaption = "";

        // With no "featured-image" object, both URL and caption stay empty strings.
        if (featuredImageJson != null) {
            featuredImageUrl = featuredImageJson.optString("url", "");
            featuredImageCaption = featuredImageJson.optString("caption", "");
        }
        int maxFileSize = 32 * 1024 * 1024;
        String submitMessage = "";
        String submitEndPoint = "";
        JSONObject formJson = json.optJSONObject("form");
        if (formJson != null) {
            // The 32 MiB default (32 * 1024 * 1024 = 33,554,432 bytes) applies unless the "form"
            // object gives max-filesize-bytes.
            maxFileSize = formJson.optInt("max-filesize-bytes", maxFileSize);
            submitMessage = formJson.optString("submit-message", "");
            submitEndPoint = formJson.optString("submit-endpoint", "");
        }
        List<JsonForm.Content> elements = new ArrayList<>();
        JSONArray contents = json.optJSONArray("content");
        if (contents != null) {
            int contentsSize = contents.length();
            // Entries in "content" that are not JSON objects are skipped, so the elements list can
            // be shorter than the array.
            for (int j = 0; j < contentsSize; ++j) {
                JSONObject c = contents.optJSONObject(j);
                if (c != null) {
                    String elType = c.optString("type", "");
                    String content = c.optString("content", "");
                    String elId = c.optString("id", "");
                    String elName = c.optString("name", "");
                    String elTitle = c.optString("description", "");
                    boolean required = c.optBoolean("required", false);
                    List<JsonForm.Content.Option> options = new ArrayList<>();
                    JSONArray optionsArray = c.optJSONArray("options");
                    if (optionsArray != null) {
                        int optionsSize = optionsArray.length();
                        for (int k = 0; k < optionsSize; ++k) {
                            JSONObject o = optionsArray.optJSONObject(k);
                            if (o != null) {
                                String text = o.optString("text", "");
                                String description = o.optString("description", "");
                                // Form options are always built with the freeform flag false; only
                                // polls read "freeform".
                                options.add(new JsonForm.Content.Option(text, description, false));
                            }
                        }
                    }
                    String text = c.optString("text", "");
                    // Form elements pass -1 in the position where poll elements pass their
                    // max-options value.
                    elements.add(new JsonForm.Content(elType, content, elId, elName, elTitle, required, -1, options, text));
                }
            }
        }
        // tracking stays null unless a "tracking" object is present.
        TrackingInfo tracking = null;
        JSONObject trackingJson = json.optJSONObject("tracking");
        if (trackingJson != null) {
            tracking = new TrackingInfo(trackingJson);
        }
        form = new JsonForm(id, formType, submitMessage, submitEndPoint, title, featuredImageUrl, featuredImageCaption, type, date, elements, tracking, maxFileSize, alreadySubmitted);
        Logger2.debug("save form: " + form.getId());
        MenuRepository.getInstance().saveForm(form);
    }

    /**
     * Builds a poll the same way as parseForm, with these differences: settings come from "poll";
     * an element's type comes from "poll-type" when present; a missing id falls back to the
     * current time; required is always false; options carry a freeform flag; and an element with a
     * submit-button is followed by a synthetic submit element.
     */
    private void parsePoll(JSONObject json) {
        formType = SingleType.POLL;
        String id = json.optString("object_id", "");
        String title = json.optString("title", "");
        String type = json.optString("post_type", "");
        boolean alreadySubmitted = json.optInt("submitted", 0) == 1;
        long iDate = json.optLong("date", 0);
        Date date = null;
        if (iDate > 0) {
            date = DateUtils.toDate(iDate);
        }
        JSONObject featuredImageJson = json.optJSONObject("featured-image");
        String featuredImageUrl = "";
        String featuredImageCaption = "";

        if (featuredImageJson != null) {
            featuredImageUrl = featuredImageJson.optString("url", "");
            featuredImageCaption = featuredImageJson.optString("caption", "");
        }
        int maxFileSize = 32 * 1024 * 1024;
        String submitMessage = "";
        String submitEndPoint = "";
        JSONObject formJson = json.optJSONObject("poll");
        if (formJson != null) {
            // Same default as in parseForm: 33,554,432 bytes unless the "poll" object gives
            // max-filesize-bytes.
            maxFileSize = formJson.optInt("max-filesize-bytes", maxFileSize);
            submitMessage = formJson.optString("submit-message", "");
            submitEndPoint = formJson.optString("submit-endpoint", "");
        }
        List<JsonForm.Content> elements = new ArrayList<>();
        JSONArray contents = json.optJSONArray("content");
        if (contents != null) {
            int contentsSize = contents.length();
            for (int j = 0; j < contentsSize; ++j) {
                JSONObject c = contents.optJSONObject(j);
                if (c != null) {
                    String elType;
                    // The key only has to be present. A "poll-type" of "" still wins over "type".
                    if (c.has("poll-type")) {
                        elType = c.optString("poll-type", "");
                    } else {
                        elType = c.optString("type", "");
                    }
                    String elId = c.optString("id", String.valueOf(System.currentTimeMillis())); // timestamp as fallback id
                    String elName = c.optString("name", "");
                    String elTitle = c.optString("description", "");
                    String content = c.optString("content", "");
                    // max-options defaults to 0 when absent.
                    int maxOptions = c.optInt("max-options", 0);
                    List<JsonForm.Content.Option> options = new ArrayList<>();
                    JSONArray optionsArray = c.optJSONArray("options");
                    if (optionsArray != null) {
                        int optionsSize = optionsArray.length();
                        for (int k = 0; k < optionsSize; ++k) {
                            JSONObject o = optionsArray.optJSONObject(k);
                            if (o != null) {
                                String text = o.optString("text", "");
                                String description = o.optString("description", "");
                                boolean freeForm = o.optBoolean("freeform", false);
                                options.add(new JsonForm.Content.Option(text, description, freeForm));
                            }
                        }
                    }
                    String text = c.optString("text", "");
                    elements.add(new JsonForm.Content(elType, content, elId, elName, elTitle, false, maxOptions, options, text));

                    // Example: an element with "submit-button": "Send" is followed by an element
                    // of type "submit", named "Send", with the same description and a timestamp
                    // id.
                    String submitButton = c.optString("submit-button", "");
                    if (!TextUtils.isEmpty(submitButton)) {
                        JsonForm.Content button = new JsonForm.Content("submit", "", String.valueOf(System.currentTimeMillis()), submitButton, elTitle, false, -1, new ArrayList<>(), "");
                        elements.add(button);
                    }
                }
            }
        }
        TrackingInfo tracking = null;
        JSONObject trackingJson = json.optJSONObject("tracking");
        if (trackingJson != null) {
            tracking = new TrackingInfo(trackingJson);
        }
        form = new JsonForm(id, formType, submitMessage, submitEndPoint, title, featuredImageUrl, featuredImageCaption, type, date, elements, tracking, maxFileSize, alreadySubmitted);
        Logger2.debug("save form: " + form.getId());
        MenuRepository.getInstance().saveForm(form);
    }

    /**
     * menu and form are read at posting time, so the event reflects the latest loadForm call and
     * the last form built.
     */
    protected void postEvent(String status, String message) {
        EventBusHelper.post(new EventFormLoaded(status, message, menu, form));
    }
}
