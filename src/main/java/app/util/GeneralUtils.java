/*
 * Small helpers for random UUID ids, fixed version strings, a 300 ms click guard, and
 * HTML-to-plain-text conversion that picks the Html.fromHtml overload by API level.
 */
package app.util;

import android.os.Build;
import android.os.SystemClock;
import android.text.Html;

import java.util.UUID;

public class GeneralUtils {

    private static long lastClickTime;

    public static String newRandomId() {
        return UUID.randomUUID().toString();
    }


    public static String getVersionName() {
        return "1.9.17";
    }

    public static String getVersionCode() {
        return String.valueOf(138);
    }

    /**
     * Only an accepted click moves lastClickTime. Example: after a click accepted at 1000 ms, a
     * call at 1200 returns true, and one at 1350 returns false and becomes the new mark.
     */
    public static boolean isRapidClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * 去掉html标签
     *
     * @param htmlStr html字符串
     * @return 字符出段
     */
    public static String stripHtml(String htmlStr) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY).toString();

        } else {
            return Html.fromHtml(htmlStr).toString();
        }
    }

}
