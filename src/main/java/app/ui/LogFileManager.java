/*
 * Lazily created singleton that locates the app's log folder, a Logs directory under the external
 * app files. It also reads the saved log switch into AppConstants.isLogActive. init must run
 * before any other method, because the directories are resolved from the stored application.
 */
package app.ui;

import at.evterel.br.AppApplication;

import app.util.PreferenceHelper;

import java.io.File;

public class LogFileManager {
    private AppApplication application = null;
    private File filesDir = null;
    private File logDir = null;

    private LogFileManager() {

    }

    private static LogFileManager instance;

    public static LogFileManager getInstance() {
        // Double-checked creation, so concurrent first calls share one instance.
        if (instance == null) {
            synchronized (LogFileManager.class) {
                if (instance == null) {
                    instance = new LogFileManager();
                }
            }
        }
        return instance;
    }

    public void clearLogs() {
        // Uses logDir without calling ensureDirs, so init must have run first. listFiles gives
        // null when the folder is missing or unreadable, and then nothing is deleted.
        File[] files = logDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public File getLogDir() {
        ensureDirs();
        return logDir;
    }

    public void init(AppApplication application) {
        this.application = application;

        AppConstants.isLogActive = PreferenceHelper.getBoolean(application.getApplicationContext(), "IS_ACITVE_LOG", false);

        ensureDirs();
    }

    public void ensureDirs() {
        if (filesDir == null) {
            filesDir = application.getApplicationContext().getFilesDir();
        }

        if (logDir == null) {
            logDir = new File(application.getApplicationContext().getExternalFilesDir(null), "Logs");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        }
    }
}
