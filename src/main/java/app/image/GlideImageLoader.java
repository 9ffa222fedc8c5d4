package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.b_2;

import display.DisplayUnits;
import imagesize.ImageSize;
import loading.LoadOptions;

public final class GlideImageLoader implements ImageLoader {

    @Override public void load(Context context, ImageView imageView, String url, int defaultImgResId) {
        // A null context or view means no load at all; no error is reported.
        if (context == null || imageView == null) return;
        // Width is the view's current width, which is 0 before the view has been laid out. Height
        // is 40 passed through DisplayUnits.toPixels.
        b_2.t(context)
                .j()
                .v0(url)
                .Q(ImageSize.of(imageView.getWidth(), DisplayUnits.toPixels(40)))
                .h(LoadOptions.PRESET)
                .r0(imageView);
    }
}
