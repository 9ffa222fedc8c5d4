/*
 * Receives a bitmap loaded by Glide for one HTML image and puts it in place of the placeholder. It
 * scales the bitmap to the screen width minus 44 dp and sizes both the new drawable and the holder
 * to that width with a matching height. It then re-sets the TextView text so layout picks up the
 * new bounds.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util.BitmapUtils;
import app.util.Logger2;
import app.util.ViewUtils;

import java.lang.ref.WeakReference;

class HtmlImageTarget extends SimpleTarget<Bitmap> {

    private WeakReference<Context> contextRef;
    private WeakReference<TextView> viewRef;
    private DelegatingDrawable drawableHolder;

    public HtmlImageTarget(WeakReference<Context> contextRef, WeakReference<TextView> viewRef, DelegatingDrawable drawableHolder) {
        this.contextRef = contextRef;
        this.viewRef = viewRef;
        this.drawableHolder = drawableHolder;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
        // set the dimensions of the image
        if (contextRef.get() == null || viewRef.get() == null || resource.isRecycled()) {
            // The load may finish after the view or context has been collected, or with a recycled
            // bitmap; then the placeholder stays.
            return;
        }

        int screenWidth = (int) (ViewUtils.getScreenWidth(contextRef.get()) - ViewUtils.dpToPx(contextRef.get(), 44));

        Drawable drawable = new BitmapDrawable(contextRef.get().getResources(), BitmapUtils.scaleBitmap(resource, screenWidth));

        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();

        Logger2.log("text view width:" + ViewUtils.measureViewWidth(viewRef.get()) + "; width: " + viewRef.get().getWidth());
        Logger2.log("image width:" + imageWidth + "; screenWidth: " + screenWidth);
        // The left offset is a ten-thousandth of the screen width, truncated: 1080 px gives 0.108,
        // so 0, and it only reaches 1 from 10000 px up. The right edge adds the same offset.
        int drawableLeft = (int) (ViewUtils.getScreenWidth(contextRef.get()) * 0.0001);
        int drawableTop = 0;
        int drawableRight = (int) (ViewUtils.getScreenWidth(contextRef.get()) * 0.0001) + screenWidth;

        // The height keeps the image's aspect ratio at screenWidth. With screenWidth 1000 and an
        // image of 400x300, this gives 750. imageWidth must be non-zero.
        int drawableBottom = (int) ((float) screenWidth / imageWidth * imageHeight);
        drawable.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        // The holder gets the same bounds, because the image span in the TextView is measured by
        // the holder it was given, not by the delegate.
        drawableHolder.setBounds((int) (ViewUtils.getScreenWidth(contextRef.get()) * 0.0001), 0, screenWidth + (int) (ViewUtils.getScreenWidth(contextRef.get()) * 0.0001), drawableBottom);
        drawableHolder.setDelegate(drawable);

        // Setting the same text again makes the TextView measure its image spans anew, so the
        // larger bounds take effect.
        viewRef.get().setText(viewRef.get().getText());
        viewRef.get().invalidate();
    }
}
