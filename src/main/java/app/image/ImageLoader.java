/*
 * Contract for loading an image URL into an ImageView, given a default image resource id.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void load(Context context, ImageView imageView, String url, int defaultImgResId);
}
