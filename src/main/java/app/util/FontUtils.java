/*
 * Sets a font resource as the typeface of TextViews, walking any ViewGroup recursively so every
 * nested TextView gets it. Typefaces are loaded once per font id and kept in a static map keyed by
 * the id as a string. currentTypeface holds the one in use for the current call. applyLightFont
 * and applyDefaultFont read lightFontId and regularFontId at call time. Since those fields are
 * public and writable, assigning them changes which font later calls apply.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import at.evterel.br.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体工具类，用于动态设置动态自定义字体
 */
public class FontUtils {

    public static int lightFontId = R.font.roboto_light;
    public static int regularFontId = R.font.roboto_regular;
    private static Typeface currentTypeface;
    /**
     * A null result from ResourcesCompat.getFont is stored too, so for that id later calls find
     * the key and return at the null check without loading again.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * 动态设置多个视图的字体
     *
     * @param context 上下文环境
     * @param fontId  字体ID
     * @param views   目标视图集合
     */
    public static void applyFontToViews(Context context, int fontId, View... views) {
        for (View v : views) {
            applyFontToView(context, v, fontId);
        }
    }

    public static void applyLightFont(Context context, View view) {
        applyFontToView(context, view, lightFontId);
    }

    /**
     * 动态设置视图字体
     *
     * @param context 上下文环境
     * @param view    目标视图
     * @param fontId  字体ID
     */
    public static void applyFontToView(Context context, View view, int fontId) {
        if (view == null) return;

        if (typefaceCache.containsKey(String.valueOf(fontId))) {
            currentTypeface = typefaceCache.get(String.valueOf(fontId));
        } else {
            currentTypeface = ResourcesCompat.getFont(context.getApplicationContext(), fontId);
            typefaceCache.put(String.valueOf(fontId), currentTypeface);
        }

        if (currentTypeface == null) return;
        //设置字体
        try {
            // A ViewGroup's own typeface is not set; each child is handled with the same id, which
            // hits the cache. Views of other types are left unchanged.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFontToView(context, child, fontId);
                }
            } else if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(currentTypeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态设置多个视图为默认字体
     *
     * @param context 上下文
     * @param views   目标视图集合
     */
    public static void applyDefaultFont(Context context, View... views) {
        // "Default" here means regularFontId; applyLightFont applies the light one.
        for (View v : views) {
            applyFontToView(context, v, regularFontId);
        }
    }

}
