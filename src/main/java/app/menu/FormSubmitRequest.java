/*
 * Builds a POST from a map of field values for either a form or a poll, sends it through the
 * shared ApiClient, then parses the JSON reply on a background thread and posts the outcome as an
 * EventFormSubmitted that carries the form id. The constructor registers this object under a
 * random tag, and the same tag goes with the request, so the client's onSuccess and onError calls
 * come back here. submit stores formId and formType before sending, because postResult reads
 * formId when those callbacks arrive later.
 */
package app.menu;

import android.net.Uri;
import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.events.EventFormSubmitted;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import app.net.AppBaseHandler;
import app.net.ApiClient;
import app.session.ErrorMessageMapper;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.formdata.FormData;
import requests.RequestParams;
import types.SingleType;

public class FormSubmitRequest extends AppBaseHandler {
    private ApiClient requestManager = null;
    /**
     * Random id that links ApiClient callbacks to this instance; it is registered once in the
     * constructor and passed again with each postRequest.
     */
    private String tag = GeneralUtils.newRandomId();
    private SingleType formType;
    private String formId;

    public FormSubmitRequest(AppApplication app) {
        super(app);
        requestManager = ApiClient.getInstance(app);
        requestManager.registerCallback(tag, this);
    }

    @Override
    public void onError(final String errorCode, final String errorMessage) {
        postResult(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(final String response) {
        // Each response is parsed on its own new thread, so the JSON work and the event posting
        // run off the thread that delivered the response.
        new Thread() {
            @Override
            public void run() {
                parseResponse(response);
            }
        }.start();
    }

    /**
     * For selection fields only the text after the first "||" is sent, e.g. "a||b" sends "b". A
     * value without "||" is sent whole. If formType is neither FORM nor POLL, no fields are added
     * and only the URL key, if present, goes with the request.
     */
    public void submit(String url, String formId, SingleType formType, Map<String, FormData> formData) {
        this.formType = formType;
        this.formId = formId;
        RequestParams params = new RequestParams();
        if(formType == SingleType.FORM) {
            params.add("form_id", formId);

            for (Map.Entry<String, FormData> entry : formData.entrySet()) {
                FormData data = entry.getValue();

                switch (data.getType()) {
                    // Each list item becomes its own indexed parameter, e.g. field "c" holding
                    // ["x||1", "y"] sends c[0]=1 and c[1]=y; a null or non-list value skips the
                    // field.
                    case CHECK_BOX:
                        if(data.getData() == null || !(data.getData() instanceof ArrayList))
                            continue;
                        ArrayList<String> checkData = (ArrayList<String>)data.getData();
                        for (int i = 0; i < checkData.size(); i++) {
                            String dataStr = checkData.get(i);
                            if(dataStr.contains("||"))
                                dataStr = dataStr.substring(dataStr.indexOf("||") + 2);
                            params.add(data.getId() + "[" + i + "]", dataStr);
                        }
                        continue;
                    // These types send the value's toString under the field id; a null value adds
                    // nothing.
                    case TEXT:
                    case EMAIL:
                    case PHONE:
                    case TEXT_AREA:
                    case DATE:
                    case TIME:
                        if (data.getData() != null) {
                            params.add(data.getId(), data.getData().toString());
                        }
                        continue;
                    case RADIO:
                        if (data.getData() != null) {
                            String radioStr = data.getData().toString();
                            if(radioStr.contains("||"))
                                radioStr = radioStr.substring(radioStr.indexOf("||") + 2);
                            params.add(data.getId(), radioStr);
                        }
                        break;
                    // FILE adds nothing inside the switch; its value is used only by the File
                    // check below.
                    case FILE:
                        break;
                    default:
                        continue;

                }
                // only radio and file fields reach the attachment handling
                if (data.getData() != null && data.getData() instanceof File) {
                    java.io.File f = ((File) data.getData());
                    if (f.exists()) {
                        try {
                            String uri = Uri.fromFile(f).getPath();
                            if (uri != null) {
                                // Keeps the extension with its dot, e.g. a path ending "photo.jpg"
                                // gives ".jpg"; a file name without a dot gives "".
                                int dot = uri.lastIndexOf(".");
                                // The comparison with the last slash ignores dots in folder names,
                                // e.g. "/a.b/photo" gives "" rather than ".b/photo".
                                String fileExt = dot > uri.lastIndexOf("/") ? uri.substring(dot) : "";
                                String fileName = UUID.randomUUID().toString() + fileExt;
                                Logger2.log("file: " + fileName + "; fileExt: " + fileExt);
                                params.addFile(data.getId(), fileName, f);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if(formType == SingleType.POLL) {
            // The poll branch sends the poll id and the session's poll user id, then one entry per
            // answered choice.
            params.add("poll_id", formId);
            params.add("user_id", SessionManager.getInstance().getPollUserId());
            for (Map.Entry<String, FormData> entry : formData.entrySet()) {
                FormData data = entry.getValue();
                switch (data.getType()) {
                    // Each single-choice field appends another "option[]" entry, so several such
                    // fields produce several entries with the same name.
                    case POOL_SINGLE: {
                        if (data.getData() != null) {
                            String radioStr = data.getData().toString();
                            if(radioStr.contains("||"))
                                radioStr = radioStr.substring(radioStr.indexOf("||") + 2);
                            params.add("option[]", radioStr);
                        }
                        break;
                    }
                    case POOL_MULTI: {
                        // Indexes start at 0 for each multi-choice field, e.g. ["p", "q||2"] sends
                        // option[0]=p and option[1]=2.
                        if(data.getData() == null || !(data.getData() instanceof ArrayList))
                            continue;
                        ArrayList<String> checkData = (ArrayList<String>) data.getData();
                        for (int i = 0; i < checkData.size(); i++) {
                            String dataStr = checkData.get(i);
                            if(dataStr.contains("||"))
                                dataStr = dataStr.substring(dataStr.indexOf("||") + 2);
                            params.add("option[" + i + "]", dataStr);
                        }
                        Logger2.log("requestParams: " + params);
                    }
                }
            }
        }
        // The user key goes into the URL query rather than the params; logUrl keeps the URL
        // without it, so the logged line leaves the key out.
        String userKey = SessionManager.getInstance().getUserKey();
        String logUrl = url;
        if (!TextUtils.isEmpty(userKey))
            url += "?key=" + userKey;

        Logger2.logWithFlag("url:" + logUrl + "?" + params.toString(), false);
        requestManager.postRequest(url, params, tag);
    }

    /**
     * Success comes from a "success" boolean or, only when that key is absent, from "status" equal
     * to "success", e.g. {"status":"success"} succeeds and {"status":"ok"} fails. A null, "[]" or
     * "{}" response posts no event. Any exception, such as invalid JSON, posts
     * ERROR_CACHE_FILE_WRITE_READ_FAILED.
     */
    protected void parseResponse(String response) {
        try {
            Logger2.logWithTag("parse submit form/poll response: ", response);
            if (response == null || response.equals("[]") || response.equals("{}")) {

            } else {
                JSONObject json = new JSONObject(response);
                boolean success = false;
                if(json.has("success")) {
                    success = json.optBoolean("success", false);
                } else {
                    if (json.has("status")) {
                        String status = json.optString("status", "");
                        success = "success".equals(status);
                    }
                }

                if (success) {
                    success = json.optBoolean("data", true);
                    postResult("success", "");
                } else
                    postResult("ERROR_SERVER", getStringRes(R.string.str_error_submit) );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            postResult("ERROR_CACHE_FILE_WRITE_READ_FAILED", getStringRes(ErrorMessageMapper.getErrorMessageResId("ERROR_CACHE_FILE_WRITE_READ_FAILED")));
        }
    }

    /**
     * Every outcome, including transport errors from onError, becomes an EventFormSubmitted with
     * the stored formId; called before submit, formId is null.
     */
    protected void postResult(final String result, String message) {
        EventBusHelper.post(new EventFormSubmitted(result, message, formId));
    }
}
