package storage;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own directory on external storage, which needs no permission.
     */
    public static File getExternalDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}
