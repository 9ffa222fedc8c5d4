// Stand-in for the file picker library's image file type (not available here): accepts the
// common image file extensions, in any letter case.
package app.filepicker;

import java.util.Locale;

public class ImageFileType implements FileType {

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic"};

    @Override
    public int getIconResId() {
        return android.R.drawable.ic_menu_gallery;
    }

    @Override
    public boolean accepts(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) return true;
        }
        return false;
    }
}
