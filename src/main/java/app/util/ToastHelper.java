/*
 * Shows toasts whose view is built in code: a horizontal LinearLayout holding a white 15 dp
 * TextView in the light font, over a rectangle whose color comes from the style code.
 * showErrorToast, showSuccessFromResource, showToastFromResource and showToastWithStyle all end in
 * showStyledToast with isLong set. Only a direct call to showStyledToast can pick the short
 * duration.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import at.evterel.br.R;

public class ToastHelper {

    /**
     * 显示错误消息 Toast
     */
    public static void showErrorToast(Context context, CharSequence text) {
        ToastHelper.showToastWithStyle(context, text, 2);
    }

    /**
     * 根据资源 ID 显示不同样式的 Toast
     */
    public static void showToastFromResource(Context context, int resourceId, int style) {
        // getText keeps any styling spans in the string resource.
        CharSequence text = context.getResources().getText(resourceId);
        ToastHelper.showStyledToast(context, text, style, true);
    }

    /**
     * 根据样式显示 Toast 消息
     */
    public static void showToastWithStyle(Context context, CharSequence text, int style) {
        ToastHelper.showStyledToast(context, text, style, true);

    }

    /**
     * 根据资源 ID 显示成功消息 Toast
     */
    public static void showSuccessFromResource(Context context, int resourceId) {
        ToastHelper.showToastFromResource(context, resourceId, 1);
    }

    /**
     * 创建并显示样式化的 Toast
     * style：0 默认（深灰），1 绿色，2 红色，其他 黄色
     */
    public static void showStyledToast(Context context, CharSequence text, int style, boolean isLong) {
        Toast toast;
        if (isLong) {
            // The custom view set below is what shows the text.
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        }
        // 内边距基数
        int paddingUnit = (int) ViewUtils.dpToPx(context, 2);

        LinearLayout toastLayout = new LinearLayout(context);
        toastLayout.setPadding(6 * paddingUnit, 6 * paddingUnit, 6 * paddingUnit, 6 * paddingUnit);
        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;  // 居中显示
        toastLayout.setLayoutParams(layoutParams);
        toastLayout.setGravity(Gravity.CENTER);

        GradientDrawable backgroundDrawable;
        int borderColor;
        // Corner radius and stroke width are raw pixels, so style 0's radius of 1 is almost square
        // and the other styles use 6 px.
        if (style == 0) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.DARK_GRAY_DEEP)); // 背景颜色
            backgroundDrawable.setCornerRadius(1);  // 设置直角矩形
            borderColor = ContextCompat.getColor(context, R.color.DARK_GRAY_DEEP); // 边框颜色
        } else if (style == 1) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.GREEN_DEEP)); // 背景颜色
            backgroundDrawable.setCornerRadius(6);  // 圆角
            borderColor = ContextCompat.getColor(context, R.color.GREEN_DEEP); // 边框颜色
        } else if (style == 2) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.RED)); // 背景颜色
            backgroundDrawable.setCornerRadius(6);  // 圆角
            borderColor = ContextCompat.getColor(context, R.color.RED); // 边框颜色
        } else {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.YELLOW_DEEP)); // 背景颜色
            backgroundDrawable.setCornerRadius(6);  // 圆角
            borderColor = ContextCompat.getColor(context, R.color.YELLOW_DEEP); // 边框颜色
        }
        // In every style the 1 px border has the same color as the fill, so it shows no separate
        // outline.
        backgroundDrawable.setStroke(1, borderColor);
        backgroundDrawable.setAlpha(255); // 透明度

        toastLayout.setBackgroundDrawable(backgroundDrawable);

        // 设置文本
        TextView toastText = new TextView(context);
        toastText.setText(text);
        toastText.setTextColor(ContextCompat.getColor(context, R.color.WHITE));
        toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The TextView is not a ViewGroup, so FontUtils sets the cached light typeface on it
        // directly.
        FontUtils.applyLightFont(context, toastText);

        toastLayout.addView(toastText);

        // 设置自定义布局给 Toast
        toast.setView(toastLayout);

        toast.show();
    }
}
