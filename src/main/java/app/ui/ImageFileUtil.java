/*
 * Keeps one splash image in the app's private files directory under AppConstants.splashImageName.
 * downloadAndSave fetches a URL as a bitmap through Glide and passes it to saveImageAsync, which
 * overwrites the file on a new thread. deleteSavedImage removes that file. Results reach
 * ImageSaveCallback, whose methods can run on a background thread.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil {

    public static void deleteSavedImage(Context context) {
        File file = new File(context.getFilesDir(), AppConstants.splashImageName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs off the calling thread, so the bitmap must stay valid until the worker has finished
     * writing it.
     */
    public static void saveImageAsync(final Context context, Bitmap bitmap, ImageSaveCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), AppConstants.splashImageName);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    file.createNewFile();
                    outputStream = new FileOutputStream(file, false);
                    // Written as JPEG at quality 100, the format's highest setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {

                    // Any failure while creating or writing the file ends in onFailure instead of
                    // escaping the thread.
                    exception.printStackTrace();

                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    // The stream is closed whether or not writing succeeded; an error on close is
                    // only printed.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });

        t.start();
    }

    public static void downloadAndSave(final Context context, String imageUrl, final ImageSaveCallback callback) {
        Glide.with(context)
                .asBitmap() // Get the image as a Bitmap
                .load(imageUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        // Returning true tells Glide the listener has handled the result, so no
                        // target is notified.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Save the downloaded image
                        if (resource != null) {
                            // If Glide delivers no bitmap, neither callback method is called.
                            saveImageAsync(context, resource, callback);
                        }
                        return true;
                    }
                })
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public interface ImageSaveCallback {
        void onSuccess();

        void onFailure();
    }
}
