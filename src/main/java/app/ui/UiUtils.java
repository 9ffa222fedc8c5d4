/*
 * Small stateless helpers for text, drawables, colours, installed packages and digit counting.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;

public class UiUtils {
    /**
     * Entry i is the largest number with i+1 digits. Long.MAX_VALUE ends the table, so the loop in
     * countDigits always stops.
     */
    static final long[] DIGIT_LIMITS = new long[]{
            9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999,
            9999999999L, 99999999999L, 999999999999L, 9999999999999L, Long.MAX_VALUE
    };

    public static Spanned toUpperCasePreservingSpans(@NonNull Spanned original) {
        // Step 1: Get all spans from the original
        Object[] spans = original.getSpans(0, original.length(), Object.class);

        // Step 2: Create uppercase version of the text
        String upperText = original.toString().toUpperCase();

        // Step 3: Wrap in SpannableString
        SpannableString result = new SpannableString(upperText);

        // Step 4: Reapply spans
        for (Object span : spans) {
            // Each span is reattached at its old offsets with flags 0, so the original span flags
            // are not copied. toUpperCase follows the default locale.
            int start = original.getSpanStart(span);
            int end = original.getSpanEnd(span);
            int flags = 0;
            result.setSpan(span, start, end, flags);
        }

        return result;
    }

    public static GradientDrawable createCircleDrawable(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(color);
        return gd;
    }

    public static boolean isDarkColor(int color) {
        // Weighted brightness from 0 to 1, inverted, with alpha ignored. Grey 127 gives 0.502 and
        // counts as dark; grey 128 gives 0.498 and does not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    public static boolean isGmsInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.gms");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which maps to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int countDigits(long number) {
        // Linear scan up the table: 12345 exceeds 9999 but not 99999, so it returns 5. Zero and
        // every negative number return 1, and anything above 9999999999999 returns 14.
        int index = 0;
        while (true) {
            long limit = DIGIT_LIMITS[index];
            if (number <= limit)
                return index + 1;
            index++;
        }
    }
}
