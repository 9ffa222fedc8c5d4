package app.formdata;

/**
 * A push message received while the app runs: the title, text and api link its dialog shows.
 */
public class InAppDialogEvent {
    final String title;
    final String message;
    final String apiLink;

    public InAppDialogEvent(String title, String message, String apiLink) {
        this.title = title;
        this.message = message;
        this.apiLink = apiLink;
    }
}
