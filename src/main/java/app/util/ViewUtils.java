/*
 * Converts dimension values to pixels, reads screen size and measures views that are not yet laid
 * out. measureViewWidth dispatches by type: a ListView gives its widest adapter item, and a
 * ScrollView or HorizontalScrollView gives its first child's width. Any other view is measured
 * directly by measureView. measureView turns the view's layout params into measure specs with no
 * parent size, so only fixed dimensions are exact and all others take the size their content asks
 * for.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 布局辅助工具类
 */
public class ViewUtils {

    /**
     * 转换单位
     */
    public static float convertUnit(int fromType, float value, DisplayMetrics metrics) {
        // 72 pt or 25.4 mm make one inch, which is xdpi pixels. Example: at xdpi 320, 36 pt gives
        // 160 px. An unknown unit gives 0.
        switch (fromType) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
            default:
                return 0;
        }
    }

    /**
     * 将dp转为px
     */
    public static float dpToPx(Context context, float dp) {
        // Example: at density 3.0, 2 dp gives 6 px.
        return convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int measureHorizontalScrollWidth(android.widget.HorizontalScrollView scrollView) {
        // Expects at least one child; only the first child is measured, and its width stands for
        // the content width.
        ViewUtils.measureView(scrollView.getChildAt(0));
        return scrollView.getChildAt(0).getMeasuredWidth();
    }

    /**
     * 测算ListView宽度
     *
     * @param listView 要测算的列表ListView
     * @return 最大子项宽度
     */
    public static int measureListViewWidth(ListView listView) {

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }

        int totalWidth = 0;

        // Each item is created fresh with no convertView and measured up to three times: once for
        // the log line and once or twice for the comparison. An adapter with no items gives 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            Logger2.logTagged("", "getViewWidth(listItem):" + ViewUtils.measureViewWidth(listItem));
            if (ViewUtils.measureViewWidth(listItem) > totalWidth)
                totalWidth = ViewUtils.measureViewWidth(listItem);//获取item列表中最大的宽度
        }

        Logger2.logTagged("", "totalWidth:" + totalWidth);

        return totalWidth;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int measureScrollViewWidth(ScrollView scrollView) {
        ViewUtils.measureView(scrollView.getChildAt(0));
        return scrollView.getChildAt(0).getMeasuredWidth();
    }


    /**
     * 丈量视图宽度
     */
    public static int measureViewWidth(View child) {
        if (child instanceof ListView) return measureListViewWidth((ListView) child);
        if (child instanceof ScrollView)
            return measureScrollViewWidth((ScrollView) child);
        if (child instanceof android.widget.HorizontalScrollView)
            return measureHorizontalScrollWidth((android.widget.HorizontalScrollView) child);
        measureView(child);
        return child.getMeasuredWidth();
    }

    /**
     * 丈量view
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // With no layout params, the default of MATCH_PARENT by WRAP_CONTENT leaves both
        // dimensions unspecified.
        if (p == null) p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A parent spec of 0 is UNSPECIFIED with size 0. A fixed width, such as 200 px, is
        // measured exactly, while MATCH_PARENT or WRAP_CONTENT leave the width to the content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is exact. Otherwise the spec is UNSPECIFIED with size 0, so the
        // content chooses its height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
}
