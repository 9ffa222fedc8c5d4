// Stand-in for the file picker library the app was built with (not available here): picks
// through the system's document picker, then copies each picked document whose name a
// registered FileType accepts into the app's cache, and hands back the copies' paths.
package app.filepicker;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilePicker {

    /** The last picker set up; obtainData reads the result with its context and types. */
    private static FilePicker current;

    private final Fragment fragment;
    private final Context context;
    private final List<FileType> fileTypes = new ArrayList<>();
    private boolean singleChoice;

    private FilePicker(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.requireContext().getApplicationContext();
    }

    public static FilePicker from(Fragment fragment) {
        current = new FilePicker(fragment);
        return current;
    }

    public FilePicker enableSingleChoice() {
        singleChoice = true;
        return this;
    }

    public FilePicker registerFileType(List<? extends FileType> types) {
        fileTypes.addAll(types);
        return this;
    }

    /**
     * The result comes to the fragment's onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !singleChoice);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The paths of the picked files a registered type accepts; empty when there are none.
     */
    public static List<String> obtainData(Intent data) {
        List<String> paths = new ArrayList<>();
        if (current == null || data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = current.copyToCache(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private String copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        if (name == null || !accepts(name)) return null;
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    private boolean accepts(String name) {
        for (FileType type : fileTypes) {
            if (type.accepts(name)) return true;
        }
        return false;
    }
}
