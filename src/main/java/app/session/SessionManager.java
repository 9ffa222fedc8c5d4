/*
 * Keeps one session's identity keys, selected company, theme settings, stored menus and load
 * timestamps in a single object shared across the app. Getters for stored values fill their field
 * lazily: while it is empty they read the preference, parse any JSON and cache the result, so
 * values written in an earlier run come back after a restart. Setters for those values update the
 * field and the preference together. The menus and timestamps live only in preferences and are
 * read afresh on each call.
 */
package app.session;

import android.content.Context;
import android.text.TextUtils;

import at.evterel.br.AppApplication;
import at.evterel.br.utils.LoadProperties;

import app.ui.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.GeneralUtils;
import app.util.PreferenceHelper;

import app.feed.Brand;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.ThemeConfig;

import app.formdata.InAppDialogEvent;

/**
 * Process-wide holder of session state. Most methods go through getContext, so setApplication must
 * run before them. Pending and next menus and contents, level, tag and push data live only in
 * memory, while keys, company, settings, menus and timestamps are also written to preferences.
 */
public class SessionManager {

    private String sessionToken = "";

    private String sessionId = "";

    /**
     * Empty means not yet loaded; getNativeKey fills it from native code.
     */
    private String nativeKey = "";

    private String deviceId = "";

    /**
     * Empty until getPollUserId reads or creates it.
     */
    private String pollUserId = "";



    private AppApplication application = null;

    /**
     * Cached parse of the stored settings JSON; getSettings fills it on first use.
     */
    private ThemeConfig settings = null;

    /**
     * Null stands both for no company and for not yet read from preferences, so getSelectedCompany
     * checks preferences again on each call while it is null.
     */
    private Brand selectedCompany = null;

    private String currentTag = "";

    private NavItem pendingMenu = null;

    private PostItem pendingContent = null;

    private int level = 0;

    private String userKey = "";

    private NavItem nextMenu = null;

    private PostItem nextContent = null;

    private InAppDialogEvent pushData = null;

    private static SessionManager instance;

    private SessionManager() {
        // Private constructor to prevent instantiation from outside
    }

    /**
     * Double-checked creation: the inner test stops a second thread that waited on the lock from
     * replacing the instance the first one made.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) { // Synchronize to ensure thread-safety
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
        PreferenceHelper.putString(this.getContext(), "KEY_USER_KEY", this.userKey);
    }

    /**
     * A null company is stored as an empty string, which getSelectedCompany reads back as no
     * company, and it switches debug mode off. An inactive company switches debug mode on:
     * isActive false gives isDebugMode true.
     */
    public void setSelectedCompany(Brand selectedCompany) {
        this.selectedCompany = selectedCompany;
        if (this.selectedCompany == null) {
            PreferenceHelper.putString(this.getContext(), "KEY_CURRENT_SELECTED_COMPANY", "");
            AppConstants.isDebugMode = false;
        } else {
            PreferenceHelper.putString(this.getContext(), "KEY_CURRENT_SELECTED_COMPANY", this.selectedCompany.toJson().toString());
            AppConstants.isDebugMode = !this.selectedCompany.isActive();
        }
    }

    /**
     * Stores the raw JSON rather than the ThemeConfig, so getSettings can rebuild the config from
     * the same JSON after a restart.
     */
    public void setSettings(JSONObject settings) {
        this.settings = new ThemeConfig(settings);
        PreferenceHelper.putString(this.getContext(), "KEY_CURRENT_SETTINGS", settings.toString());
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Leaves any content from an earlier call in place.
     */
    public void setPendingMenu(NavItem pendingMenu) {
        this.pendingMenu = pendingMenu;
    }

    /**
     * Sets both slots together, so passing null content clears any content left over from earlier.
     */
    public void setPendingMenuWithContent(NavItem pendingMenu, PostItem pendingContent) {
        this.pendingMenu = pendingMenu;
        this.pendingContent = pendingContent;
    }

    /**
     * Only ever sets the flag to true; this class has no way to reset it.
     */
    public void markMissingCountSet() {
        PreferenceHelper.putBoolean(this.getContext(), "KEY_MISSING_COUNT_SET", true);
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public void setPushData(InAppDialogEvent pushData) {
        this.pushData = pushData;
    }

    public void setNextMenu(NavItem nextMenu) {
        this.nextMenu = nextMenu;
    }

    public void setNextMenuWithContent(NavItem nextMenu, PostItem nextContent) {
        this.nextMenu = nextMenu;
        this.nextContent = nextContent;
    }

    /**
     * While the key is empty, each call asks native code again; a null answer becomes an empty
     * string, so callers never get null.
     */
    public String getNativeKey() {
        if (TextUtils.isEmpty(nativeKey)) {
            nativeKey = LoadProperties.stringAUFromJNI();
        }
        if (nativeKey == null) {
            nativeKey = "";
        }
        return nativeKey;
    }

    /**
     * Throws NullPointerException before setApplication has run, and each preference read or write
     * in this class goes through here.
     */
    public Context getContext() {
        return this.application.getApplicationContext();
    }

    /**
     * Stored JSON that fails to parse is logged and leaves the field null, so the method returns
     * null and tries the parse again on the next call.
     */
    public Brand getSelectedCompany() {
        if (this.selectedCompany == null) {
            String selectedCompanyString = PreferenceHelper.getString(this.getContext(), "KEY_CURRENT_SELECTED_COMPANY", "");
            if (!TextUtils.isEmpty(selectedCompanyString)) {
                try {
                    JSONObject json = new JSONObject(selectedCompanyString);
                    this.selectedCompany = new Brand(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return selectedCompany;
    }

    /**
     * Parses a fresh array from preferences on every call, with no caching; returns null when
     * nothing is stored or the text is not valid JSON.
     */
    public JSONArray getSlideMenu() {
        JSONArray result = null;
        String menuString = PreferenceHelper.getString(this.getContext(), "KEY_CURRENT_COMPANY_SLIDE_MENU", "");
        if (!TextUtils.isEmpty(menuString)) {
            try {
                result = new JSONArray(menuString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same rules as getSlideMenu, read from the tab menu key.
     */
    public JSONArray getTabMenu() {
        JSONArray result = null;
        String menuString = PreferenceHelper.getString(this.getContext(), "KEY_CURRENT_COMPANY_TAB_MENU", "");
        if (!TextUtils.isEmpty(menuString)) {
            try {
                result = new JSONArray(menuString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * When nothing is stored or parsing fails, a ThemeConfig built from empty JSON is used and
     * cached, so the method never returns null. A value stored after that is ignored until
     * setSettings replaces the field.
     */
    public ThemeConfig getSettings() {
        if (this.settings == null) {
            String settingString = PreferenceHelper.getString(this.getContext(), "KEY_CURRENT_SETTINGS", "");
            if (!TextUtils.isEmpty(settingString)) {
                try {
                    JSONObject json = new JSONObject(settingString);
                    this.settings = new ThemeConfig(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.settings == null) {
            this.settings = new ThemeConfig(new JSONObject());
        }
        return settings;
    }

    public int getLevel() {
        return level;
    }

    public NavItem getPendingMenu() {
        return pendingMenu;
    }

    public PostItem getPendingContent() {
        return pendingContent;
    }

    /**
     * Returns 0 when the timestamp was never stored or has been cleared.
     */
    public long getLastPushTimestamp() {
        return PreferenceHelper.getLong(this.getContext(), "KEY_LAST_LAST_LOAD_PUSH_TIMESTAMP", 0L);
    }

    public long getLastLinkTimestamp() {
        return PreferenceHelper.getLong(this.getContext(), "KEY_LAST_LOAD_LINK_TIMESTAMP", 0L);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Created once and persisted: on a first run the preference is empty, so a new random id is
     * generated and stored, and later runs read that same id back.
     */
    public String getPollUserId() {
        if (TextUtils.isEmpty(pollUserId)) {
            pollUserId = PreferenceHelper.getString(this.getContext(), "KEY_POLL_USER_ID", "");
            if (TextUtils.isEmpty(pollUserId)) {
                pollUserId = GeneralUtils.newRandomId();
                PreferenceHelper.putString(this.getContext(), "KEY_POLL_USER_ID", pollUserId);
            }
        }
        // Keeps the result non-null whatever the preference or the generator returned.
        if (pollUserId == null) {
            pollUserId = "";
        }
        return pollUserId;
    }

    public NavItem getNextMenu() {
        return nextMenu;
    }

    public PostItem getNextContent() {
        return nextContent;
    }

    /**
     * Rereads preferences on each call while the key stays empty, including when the stored value
     * is empty too.
     */
    public String getUserKey() {
        if (TextUtils.isEmpty(this.userKey)) {
            this.userKey = PreferenceHelper.getString(this.getContext(), "KEY_USER_KEY", "");
        }
        return this.userKey;
    }

    public void setApplication(AppApplication application) {
        this.application = application;
    }

    public boolean isMissingCountSet() {
        return PreferenceHelper.getBoolean(this.getContext(), "KEY_MISSING_COUNT_SET", false);
    }

    public void clearLastPushTimestamp() {
        PreferenceHelper.remove(this.getContext(), "KEY_LAST_LAST_LOAD_PUSH_TIMESTAMP");
    }

    public void clearLastLinkTimestamp() {
        PreferenceHelper.remove(this.getContext(), "KEY_LAST_LOAD_LINK_TIMESTAMP");
    }

    /**
     * Stores the array's text as it is at this moment, so later changes to the passed array are
     * not saved, and getSlideMenu returns a new array.
     */
    public void setSlideMenu(JSONArray menu) {
        PreferenceHelper.putString(this.getContext(), "KEY_CURRENT_COMPANY_SLIDE_MENU", menu.toString());
    }

    public void setTabMenu(JSONArray menu) {
        PreferenceHelper.putString(this.getContext(), "KEY_CURRENT_COMPANY_TAB_MENU", menu.toString());
    }

    public void setLastPushTimestamp(long currentTimeMillis) {
        PreferenceHelper.putLong(this.getContext(), "KEY_LAST_LAST_LOAD_PUSH_TIMESTAMP", currentTimeMillis);
    }

    public void setLastCompanyTimestamp(long currentTimeMillis) {
        PreferenceHelper.putLong(this.getContext(), "KEY_LAST_LOAD_COMPANY_TIMESTAMP", currentTimeMillis);
    }

    public void setLastLinkTimestamp(long currentTimeMillis) {
        PreferenceHelper.putLong(this.getContext(), "KEY_LAST_LOAD_LINK_TIMESTAMP", currentTimeMillis);
    }

}
