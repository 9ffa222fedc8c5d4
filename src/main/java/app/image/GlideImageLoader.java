package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.ViewUtils;

public final class GlideImageLoader implements ImageLoader {

    @Override public void load(Context context, ImageView imageView, String url, int defaultImgResId) {
        // A null context or view means no load at all; no error is reported.
        if (context == null || imageView == null) return;
        // Width is the view's current width, which is 0 before the view has been laid out. Height
        // is 40 dp passed through ViewUtils.dpToPx.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(imageView.getWidth(), (int) ViewUtils.dpToPx(context, 40))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
