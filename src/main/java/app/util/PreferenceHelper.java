/*
 * Reads and writes booleans, longs and strings in one private SharedPreferences file through
 * static methods. Every call goes through getPreferences, which opens the file from the first
 * context it gets and keeps that instance for all later calls. Writes use apply, so reads see the
 * new value at once while saving to disk finishes in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 本地配置路径辅助工具，方便全局统一读取或保存本地配置
 * Preference 文件名 为 ATSP_SETTING
 */
public class PreferenceHelper {

    private static SharedPreferences preferences;

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    /**
     * 获取preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        // Once preferences is set, the context passed to later calls is ignored.
        if (null == preferences) {
            preferences = context.getSharedPreferences("ATSP_SETTING", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static long getLong(Context context, String key, long def) {
        return getPreferences(context).getLong(key, def);
    }

    /**
     * Gives def when the key is absent; a key saved with another type makes the getter throw
     * ClassCastException.
     */
    public static String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    /**
     * 保存布尔类型配置
     *
     * @param k       键名
     * @param v       键值
     */
    public static void putBoolean(Context context, String k, boolean v) {
        Editor edt = getPreferences(context).edit();
        edt.putBoolean(k, v);
        edt.apply();
    }

    /**
     * 保存长整型类型配置
     *
     * @param k       键名
     * @param v       键值
     */
    public static void putLong(Context context, String k, long v) {
        Editor edt = getPreferences(context).edit();
        edt.putLong(k, v);
        edt.apply();
    }

    /**
     * 保存字符串类型配置
     *
     * @param k       键名
     * @param v       键值
     */
    public static void putString(Context context, String k, String v) {
        Editor edt = getPreferences(context).edit();
        edt.putString(k, v);
        edt.apply();
    }

    /**
     * 删除配置
     *
     * @param k       键名
     */
    public static void remove(Context context, String k) {
        Editor edt = getPreferences(context).edit();
        edt.remove(k);
        edt.apply();
    }
}
