/*
 * ObjectBox entity for one received push message, holding a millisecond timestamp, a title and the
 * message text, and able to render itself as one summary line.
 */
package at.evterel.br.model.local;

import io.objectbox.annotation.Entity;
import app.util.DateUtils;

@Entity
public class PushMessageLog {
    public long id;

    public long timestamp = 0;

    public String title = "";
    public String message = "";

    public PushMessageLog() {
    }

    public PushMessageLog(long timestamp, String title, String message) {
        this.timestamp = timestamp;
        this.title = title;
        this.message = message;
    }

    /**
     * Joins the formatted time, " - ", the title, " : " and the message; a title or message set to
     * null through the constructor prints as the text null.
     */
    public String formatSummary() {
        return DateUtils.formatMillis(timestamp, "dd.MM.yyyy HH:mm") + " - " + title + " : " + message;
    }
}
