/*
 * Holds the app's colour theme as Android colour ints, plus a few hex strings and a CSS snippet,
 * all parsed once from a JSON object. Every colour starts at a hardcoded default. The constructor
 * then looks up each known key, reads its "hex" value and checks it, replacing the default with
 * either the accepted value or that key's fallback. A null element leaves every default in place,
 * and since there are no setters, the getters only read the result.
 */
package app.feed;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public class ThemeConfig {
    /**
     * These defaults apply when the JSON is null, lacks a key or carries an unusable hex value.
     * Each per-key fallback in the constructor repeats the matching default here, so changing one
     * means making the same change in the other.
     */
    private int topbarBgColor = Color.parseColor("#E2001A");
    private int topbarTextColor = Color.parseColor("#FFFFFF");
    private int tabbarBgColor = Color.parseColor("#2B2B2B");
    private int tabbarTextColor = Color.parseColor("#FFFFFF");
    private int tabbarHighlightColor = Color.parseColor("#E2001A");
    private int menuBgColor = Color.parseColor("#2B2B2B");
    private int menuTextColor = Color.parseColor("#FFFFFF");
    private int menuHighlightColor = Color.parseColor("#E2001A");
    private int menuHrColor = Color.parseColor("#434A54");
    private int iconMenuColor = Color.parseColor("#FFFFFF");
    private int iconSubmenuColor = Color.parseColor("#FFFFFF");
    private int tabbarBadgeColor = Color.parseColor("#E2001A");
    /**
     * menuSubtleColor, contentAccentColor, contentBgColor, contentTextColor and tabbarAccentColor
     * are set by no JSON key, so they always keep these initial values.
     */
    private int menuSubtleColor = Color.parseColor("#FFFFFF");
    private int contentAccentColor = Color.parseColor("#E2001A");
    private int contentBgColor = Color.parseColor("#FFFFFF");
    private int contentTextColor = Color.parseColor("#FFFFFF");
    private int tabbarAccentColor = Color.parseColor("#E2001A");
    private int contentBadgeColor = Color.parseColor("#E2001A");
    private int contentHighlightColor = Color.parseColor("#E2001A");
    /**
     * Hex strings kept beside their ints hold the text that was actually parsed, fallback
     * included, so the text and int forms always match.
     */
    private String contentHighlightHex = "#E2001A";
    private int buttonBgColor = Color.parseColor("#575B65");
    private String buttonBgHex = "#575B65";
    private int buttonTextColor = Color.parseColor("#ffffff");
    private String buttonTextHex = "#ffffff";
    /**
     * CSS text from "webview"."css", empty when absent.
     */
    private String webviewCss = "";

    /**
     * Each block below follows the same pattern: take the sub-object for a key and read its "hex"
     * with that key's default. It falls back to the default when the text is empty, is the string
     * "null" (how optString renders a JSON null), or is not 7 or 9 characters long, the two
     * lengths Color.parseColor accepts for #RRGGBB and #AARRGGBB. A key whose value is not a JSON
     * object is skipped and keeps the field default.
     */
    public ThemeConfig(JSONObject element) {
        if (element == null) {
            return;
        }
        // Example: {"topbar-bg":{"hex":"#11223344"}} sets topbarBgColor to that ARGB value, while
        // {"topbar-bg":{}} keeps the default.
        JSONObject obj = element.optJSONObject("topbar-bg");
        if (obj != null) {

            String hex = obj.optString("hex", "#E2001A");
            // Only the length is checked: "#12345" (6 chars) falls back, "#11223344" (9) is
            // parsed, and "#GGGGGG" passes the check but reaches Color.parseColor, which throws
            // IllegalArgumentException for it.
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#E2001A";
            }
            topbarBgColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("topbar-text-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#FFFFFF");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#FFFFFF";
            }
            topbarTextColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("tabbar-bg");
        if (obj != null) {

            String hex = obj.optString("hex", "#2B2B2B");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#2B2B2B";
            }
            tabbarBgColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("tabbar-text-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#FFFFFF");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#FFFFFF";
            }
            tabbarTextColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("tabbar-highlight-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#E2001A");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#E2001A";
            }
            tabbarHighlightColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("menu-bg");
        if (obj != null) {
            String hex = obj.optString("hex", "#2B2B2B");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#2B2B2B";
            }
            menuBgColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("menu-text-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#FFFFFF");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#FFFFFF";
            }
            menuTextColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("menu-highlight-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#E2001A");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#E2001A";
            }
            menuHighlightColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("menu-hr-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#434A54");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#434A54";
            }
            menuHrColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("icon-menu-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#FFFFFF");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#FFFFFF";
            }
            iconMenuColor = Color.parseColor(hex);
        }

        // This block must stay after icon-menu-color, because an invalid or empty hex here copies
        // the already parsed iconMenuColor rather than using a fixed default. If the key itself is
        // absent, iconSubmenuColor keeps its own initial value instead.
        obj = element.optJSONObject("icon-submenu-color");
        if (obj != null) {
            String hex = obj.optString("hex", "");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                iconSubmenuColor = iconMenuColor;
            } else {
                iconSubmenuColor = Color.parseColor(hex);
            }
        }

        obj = element.optJSONObject("content-highlight-color");
        if (obj != null) {

            // The validated text is stored in the field, so getContentHighlightHex returns the
            // fallback rather than the rejected input; for example, "#123" yields "#E2001A".
            contentHighlightHex = obj.optString("hex", "#E2001A");
            if (TextUtils.isEmpty(contentHighlightHex) || "null".equals(contentHighlightHex) || (contentHighlightHex.length() != 9 && contentHighlightHex.length() != 7)) {
                contentHighlightHex = "#E2001A";
            }
            contentHighlightColor = Color.parseColor(contentHighlightHex);
        }


        obj = element.optJSONObject("button-bg");
        if (obj != null) {

            // As with the highlight colour, buttonBgHex and buttonTextHex keep the accepted or
            // fallback text next to the parsed int.
            buttonBgHex = obj.optString("hex", "#575B65");
            if (TextUtils.isEmpty(buttonBgHex) || "null".equals(buttonBgHex) || (buttonBgHex.length() != 9 && buttonBgHex.length() != 7)) {
                buttonBgHex = "#575B65";
            }
            buttonBgColor = Color.parseColor(buttonBgHex);
        }

        obj = element.optJSONObject("button-text-color");
        if (obj != null) {

            buttonTextHex = obj.optString("hex", "#ffffff");
            if (TextUtils.isEmpty(buttonTextHex) || "null".equals(buttonTextHex) || (buttonTextHex.length() != 9 && buttonTextHex.length() != 7)) {
                buttonTextHex = "#ffffff";
            }
            buttonTextColor = Color.parseColor(buttonTextHex);
        }

        // No validation is done here; the CSS is stored as given, and a missing "css" key gives an
        // empty string.
        obj = element.optJSONObject("webview");
        if (obj != null) {
            webviewCss = obj.optString("css", "");
        }

        // The badge colours are parsed last, but no other block depends on them, so their place in
        // the sequence does not matter.
        obj = element.optJSONObject("tabbar-badge-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#E2001A");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#E2001A";
            }
            tabbarBadgeColor = Color.parseColor(hex);
        }

        obj = element.optJSONObject("content-badge-color");
        if (obj != null) {
            String hex = obj.optString("hex", "#E2001A");
            if (TextUtils.isEmpty(hex) || "null".equals(hex) || (hex.length() != 9 && hex.length() != 7)) {
                hex = "#E2001A";
            }
            contentBadgeColor = Color.parseColor(hex);
        }
    }

    public int getTopbarBgColor() {
        return topbarBgColor;
    }

    public int getTopbarTextColor() {
        return topbarTextColor;
    }

    public int getContentBgColor() {
        return contentBgColor;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public int getButtonBgColor() {
        return buttonBgColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getContentBadgeColor() {
        return contentBadgeColor;
    }

    public int getContentHighlightColor() {
        return contentHighlightColor;
    }

    /**
     * Matches getContentHighlightColor, because it is the same validated string that was parsed.
     */
    public String getContentHighlightHex() {
        return contentHighlightHex;
    }

    public String getWebviewCss() {
        return webviewCss;
    }

    public int getMenuBgColor() {
        return menuBgColor;
    }

    public int getMenuHrColor() {
        return menuHrColor;
    }

    public int getIconMenuColor() {
        return iconMenuColor;
    }

    public int getMenuTextColor() {
        return menuTextColor;
    }

    /**
     * Equals getIconMenuColor when the submenu hex was present but rejected.
     */
    public int getIconSubmenuColor() {
        return iconSubmenuColor;
    }

    public int getTabbarBadgeColor() {
        return tabbarBadgeColor;
    }

    public int getTabbarBgColor() {
        return tabbarBgColor;
    }

    public int getTabbarHighlightColor() {
        return tabbarHighlightColor;
    }

    public int getTabbarTextColor() {
        return tabbarTextColor;
    }
}
