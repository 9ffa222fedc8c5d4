/*
 * A drawable whose content can be swapped after it has been handed out: draw forwards to the
 * current delegate and draws nothing while none is set.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingDrawable extends BitmapDrawable {
    private Drawable delegate;

    public void setDelegate(Drawable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void draw(Canvas canvas) {
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }
}
