/*
 * Supplies drawables for images in HTML shown in a TextView. Each call returns a
 * DelegatingDrawable at once, showing the launcher icon, and starts a Glide bitmap load. Its
 * HtmlImageTarget later swaps in the scaled picture and refreshes the text.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.widget.TextView;

import at.evterel.br.R;

import app.util.ViewUtils;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class HtmlImageGetter implements Html.ImageGetter {
    /**
     * Weak references, so a pending load does not keep the screen or the view alive.
     */
    private WeakReference<Context> contextRef = null;
    private WeakReference<TextView> viewRef = null;

    public HtmlImageGetter(Context context, TextView view) {
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(view);
    }

    @Override
    public Drawable getDrawable(String source) {
        // When either one is gone there is nothing to load into, so an empty drawable is returned.
        if (contextRef.get() == null || viewRef.get() == null) {
            return new ShapeDrawable();
        }

        DelegatingDrawable drawableHolder = new DelegatingDrawable();

        Resources res = contextRef.get().getResources();
        Drawable defaultImg = res.getDrawable(R.mipmap.ic_launcher);
        ViewUtils.getScreenWidth(contextRef.get());
        defaultImg.setBounds(0, 0, defaultImg.getIntrinsicWidth(), defaultImg.getIntrinsicHeight());
        drawableHolder.setDelegate(defaultImg);

        Glide.with(contextRef.get())
                .asBitmap()
                .load(source)
                .into(new HtmlImageTarget(contextRef, viewRef, drawableHolder));

        return drawableHolder;
    }
}
