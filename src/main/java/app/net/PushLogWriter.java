/*
 * Writes summaries of push-message logs to a text file. createLogFile must run first, since it
 * sets logFile, which starts null. It names the file from the selected company's name, with spaces
 * as underscores, and a minute-level timestamp, and deletes an existing file of that name first.
 */
package app.net;

import at.evterel.br.model.local.PushMessageLog;

import app.session.SessionManager;
import app.ui.LogFileManager;
import app.util.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class PushLogWriter {

    private File logDir = null;
    private File logFile = null;

    public File writeLogs(List<PushMessageLog> list){
        StringBuilder slog = new StringBuilder();
        for(PushMessageLog e : list){
            slog.append(e.formatSummary());
            slog.append(System.getProperty("line.separator"));
        }

        FileWriter fileWriter = null;

        try
        {
            // Opened in append mode, so repeated writeLogs calls add to the same file. IO errors
            // are only printed, and the file is returned anyway; an empty list writes nothing.
            fileWriter = new FileWriter(logFile, true);
            fileWriter.write(slog.toString().toCharArray());

        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (fileWriter != null)
                try
                {
                    fileWriter.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        return logFile;
    }

    public PushLogWriter createLogFile(){
        logDir = LogFileManager.getInstance().getLogDir();
        String fileName = "Push-Notification-Log_" +  SessionManager.getInstance().getSelectedCompany().getName().replaceAll(" ", "_") + "_" + DateUtils.formatMillis(Calendar.getInstance().getTimeInMillis(), "dd-MM-yyyy_HH-mm") + ".txt";
        logFile = new File(logDir, fileName);
        if (logFile.exists()) logFile.delete();
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return this;
    }

}
