package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import n0.q_2;

public class ImageFileUtil {

    /**
     * Removes the saved splash image from internal storage if it exists.
     */
    public static void deleteSavedImage(Context context) {
        File file = new File(context.getFilesDir(), AppConstants.splashImageName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs on a new plain thread, so the callback is invoked on that thread and not on the main
     * thread.
     */
    public static void saveImageAsync(final Context context, Bitmap bitmap, ImageSaveCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir(), AppConstants.splashImageName);
                // The old file is removed before the new one is written at the same path.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream outputStream = null;
                try {
                    file.createNewFile();
                    outputStream = new FileOutputStream(file, false);
                    // JPEG at quality 100, written over the whole file since append is false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {

                    exception.printStackTrace();

                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (callback != null) {
                        callback.onFailure();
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
                .listener(new d1.g_2<Bitmap>() {
                    @Override
                    public boolean j(@Nullable q_2 e, Object model, e1.i_2<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return true;
                    }

                    @Override
                    public boolean e(Bitmap resource, Object model, e1.i_2<Bitmap> target, l0.a_2 dataSource, boolean isFirstResource) {
                        // Save the downloaded image
                        if (resource != null) {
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
