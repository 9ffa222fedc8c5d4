// Stand-in for android-gif-drawable's GifDrawable (its GIF decoder is native code for Android
// only): shows the GIF's first frame as a still image, as BitmapFactory decodes it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /**
     * A still frame has no loops to count, so this changes nothing.
     */
    public void setLoopCount(int loopCount) {
    }
}
