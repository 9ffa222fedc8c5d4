package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public final  class PicassoImageLoader implements ImageLoader {

    @Override public void load(Context context, ImageView imageView, String url, int defaultImgResId) {

        // The "http" prefix also matches https addresses. Any other value is loaded as a local
        // file path; a null url loads nothing and shows only the placeholder.
        boolean isRemoteUrl = url != null && url.startsWith("http");

        Picasso picasso = Picasso.with(context);
        if (isRemoteUrl) {
            // defaultImgResId is shown as the placeholder until the image arrives.
            picasso.load(url).placeholder(defaultImgResId).into(imageView);
        } else {
            picasso.load(url == null ? null : new File(url)).placeholder(defaultImgResId).into(imageView);
        }
    }
}
