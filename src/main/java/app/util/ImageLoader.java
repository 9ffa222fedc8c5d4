/*
 * Loads image URLs into ImageViews with Glide. Every load goes through loadImageWithColor. Its
 * RequestOptions show a started CircularProgressDrawable in the given color while loading and the
 * placeholderId drawable on failure, and they cache the fetched data on disk. Options for the
 * default placeholder with colorPrimary are built once and reused; any other pair gets new options
 * on each call.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import at.evterel.br.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 简化图片加载
 */
public class ImageLoader {

    public static int defaultPlaceholderId = R.mipmap.img_splash_anim;

    // 缓存默认配置，避免重复创建
    private static RequestOptions cachedOptions;

    // 创建环形进度条 Drawable
    public static CircularProgressDrawable createLoadingIndicator(Context context, int colorId) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.setColorSchemeColors(ContextCompat.getColor(context, colorId));
        drawable.start();
        return drawable;
    }

    public static RequestOptions getRequestOptions(Context context, int placeholderId, int colorId) {

        boolean isDefault = placeholderId == defaultPlaceholderId && colorId == R.color.colorPrimary;
        // A reused options object also reuses its spinner drawable, which was created with the
        // context of the first default call.
        if (cachedOptions != null && isDefault) {
            return cachedOptions;
        }
        // placeholderId is used only as the error image; the spinner is what shows during loading.
        RequestOptions options = new RequestOptions()
                .placeholder(createLoadingIndicator(context, colorId))
                .error(placeholderId)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        if (isDefault) {
            cachedOptions = options;
        }
        return options;
    }

    public static void loadImage(Context context, String url, int placeholderId, ImageView view) {
        loadImageWithColor(context, url, placeholderId, view, R.color.colorPrimary);
    }

    public static void loadImageWithColor(Context context, String url, int placeholderId, ImageView view, int colorId) {
        Glide.with(context)
                .load(url)
                .apply(getRequestOptions(context, placeholderId, colorId))
                .into(view);

    }

    public static void loadImageWithDefault(Context context, String url, ImageView view) {
        loadImage(context, url, defaultPlaceholderId, view);
    }
}
