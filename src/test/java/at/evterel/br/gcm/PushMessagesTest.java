/*
 * Exercises push handling through Phone.push, which delivers a message made of a data map plus an
 * optional notification title and body, and checks the in-app dialog, the background notification,
 * the push centre, message details, token upload and the push log. Most tests begin with
 * openStahl, which launches the app, picks the STAHL council and waits until its screen shows and
 * the first push load has set a timestamp. Tests read and set app state directly in
 * SessionManager, PushLogStore, PreferenceHelper, AppConstants.isLogActive and the
 * NotificationManager shadow. The view helpers read the current activity, so each is called only
 * once the expected screen is showing.
 */
package at.evterel.br.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.MenuRepository;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.PreferenceHelper;
import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.model.local.PushMessageLog;
import at.evterel.br.views.company.CompanyActivity;
import at.evterel.br.views.company.details.PushMessageDetailsActivity;
import at.evterel.br.views.splash.SplashActivity;
import push.PushLogStore;
import standin.phone.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push messages, the push centre, message details and the push log. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * The row openStahl taps in the council list.
     */
    private static final String STAHL = "Betriebsrat Stahlwerk Linz (BR Stahl)";

    /**
     * Used as the Context for the notification manager, preferences and the external files
     * directory.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
    private Phone phone;

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the app until done holds, 8 s at most. */
    private void waitFor(BooleanSupplier done) {
        // Each round moves the virtual clock 100 ms and waits 40 ms in real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(100);
            phone.waitMs(40);
        }
        assertTrue(phone.screen(), done.getAsBoolean());
    }

    /** Starts the app, picks the Stahlwerk council and waits for its screen and its push messages. */
    private void openStahl() {
        // Reuses a Phone the test created earlier, so state set before launching applies to this
        // run; otherwise creates one.
        phone = (phone != null ? phone : new Phone()).launch();
        idle(4000);
        waitFor(() -> phone.activity().findViewById(R.id.business_list) != null && shows(STAHL));
        idle(400);
        phone.tap(STAHL);
        waitFor(() -> phone.activity() instanceof SplashActivity);
        idle(4000);
        // The company screen counts as ready once its START tab is found; a positive last push
        // timestamp means push messages were loaded.
        waitFor(() -> phone.activity() instanceof CompanyActivity && shows("START"));
        waitFor(() -> SessionManager.getInstance().getLastPushTimestamp() > 0);
        phone.waitMs(200);
    }

    /**
     * phone.find signals no match with IllegalArgumentException, which this treats as not shown.
     */
    private boolean shows(String text) {
        try {
            return phone.find(text) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean badgeShown() {
        // The unread badge on the bell in the action bar.
        return phone.activity().findViewById(R.id.view_actionbar_badge).isShown();
    }

    private String link(String id) {
        // The single-message API link for a message id under council 101's base URL, as the
        // backend serves it.
        return Phone.backend().councilUrl("101") + "/wp-json/meinbr/v2/single/" + id;
    }

    private String detailsTitle() {
        // The action bar title; it reads START on the council screen, NACHRICHTEN in the push
        // centre and the upper-cased message title on details.
        return ((TextView) phone.activity().findViewById(R.id.view_actionbar_title)).getText().toString();
    }

    /** The rows of the push centre: title and whether its unread badge shows. */
    private List<String> centreRows() {
        // The push centre is the fragment tagged "push_center" in the current activity.
        View centre = ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentByTag("push_center").getView();
        RecyclerView list = centre.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes its title plus " *" while its unread badge is visible, e.g. "Neue
            // Umfrage *".
            rows.add(((TextView) row.findViewById(R.id.post_title)).getText()
                    + (row.findViewById(R.id.badge).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return rows;
    }

    private void openCentre() {
        phone.tap("view_actionbar_tool_btn");
        // The centre is ready when its title shows and both of the council's messages are rows.
        waitFor(() -> detailsTitle().equals("NACHRICHTEN") && centreRows().size() == 2);
    }

    private void popupItem(String title) {
        // The tool button opens a popup menu whose item is then chosen by its title.
        phone.tap("view_actionbar_tool_btn");
        phone.menu(title);
    }

    private List<Notification> notifications() {
        // Every notification the app has posted, read through the Robolectric shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String log(PushMessageLog log) {
        // Matches the "title : message" form the log file ends its entries with.
        return log.title + " : " + log.message;
    }

    @Test
    public void pushInFrontShowsTheDialogLaterClosesItAndReadNowOpensTheMessage() {
        openStahl();
        // a new council's messages count as read: no badge on the bell
        assertTrue(PushLogStore.isRead("150"));
        assertFalse(badgeShown());

        // With the app in front, a push shows a dialog with the message text and its title, and
        // turns the badge on; "Später" only closes the dialog.
        phone.push(Map.of("title", "Versammlung", "message", "Bitte lesen", "api_link", link("150")), null, null);
        assertEquals("Bitte lesen", ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(shows("Versammlung"));
        assertTrue(badgeShown());
        phone.tap("Später");
        assertNull(phone.dialog());
        assertTrue(phone.activity() instanceof CompanyActivity);

        phone.push(Map.of("title", "Zweite", "message", "Jetzt", "api_link", link("150")), null, null);
        // "Jetzt lesen" opens details for the push's api_link, whose page title the bar shows in
        // upper case.
        phone.tap("Jetzt lesen");
        waitFor(() -> phone.activity() instanceof PushMessageDetailsActivity
                && detailsTitle().equals("BETRIEBSVERSAMMLUNG NÄCHSTE WOCHE"));
        assertEquals(link("150"), phone.activity().getIntent().getStringExtra("apiLink"));
        WebView page = phone.activity().findViewById(R.id.details_description);
        // The details web view never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // Both pushes are logged in arrival order, oldest first.
        List<PushMessageLog> logs = PushLogStore.getPushLogs();
        assertEquals(2, logs.size());
        assertEquals("Versammlung : Bitte lesen", log(logs.get(0)));
        assertEquals("Zweite : Jetzt", log(logs.get(1)));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationWhoseTapOpensTheMessage() throws Exception {
        openStahl();
        // In the background a push shows no dialog but one notification on channel "channel-br".
        phone.home();
        phone.push(Map.of("title", "Umfrage", "message", "Machen Sie mit", "api_link", link("151")), null, null);
        assertNull(phone.dialog());

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("channel-br", notification.getChannelId());
        assertEquals("Umfrage", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Machen Sie mit", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapping the notification goes through the splash, carrying apiLink, to the details; the
        // notification is then removed.
        phone.notification();
        waitFor(() -> phone.activity() instanceof SplashActivity);
        assertEquals(link("151"), phone.activity().getIntent().getStringExtra("apiLink"));
        idle(4000);
        waitFor(() -> phone.activity() instanceof PushMessageDetailsActivity && detailsTitle().equals("NEUE UMFRAGE"));
        assertTrue(notifications().isEmpty());

        // of two notifications, the older one opens its own message
        phone.home();
        phone.push(Map.of("title", "Versammlung", "message", "Bitte lesen", "api_link", link("150")), null, null);
        phone.push(Map.of("title", "Umfrage", "message", "Noch offen", "api_link", link("151")), null, null);
        // Only the older notification's intent is sent, so the wait proves it still carries link
        // 150 and was not replaced by the newer push's link.
        for (Notification older : notifications()) {
            if ("Versammlung".equals(String.valueOf(older.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                older.contentIntent.send();
            }
        }
        phone.waitMs(100);
        waitFor(() -> phone.activity() instanceof PushMessageDetailsActivity
                && link("150").equals(phone.activity().getIntent().getStringExtra("apiLink"))
                && detailsTitle().equals("BETRIEBSVERSAMMLUNG NÄCHSTE WOCHE"));
    }

    @Test
    public void notificationPartGivesTitleAndBodyAndDataFallsBackToBody() {
        // A push with an empty data map uses the notification part for both title and text.
        phone = new Phone().launch().home();
        phone.push(Map.of(), "Nur Titel", "Nur Text");
        Notification notification = notifications().get(0);
        assertEquals("Nur Titel", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Nur Text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // a data message without "message" takes its "body"; with data the notification part is not read
        phone.push(Map.of("title", "Daten", "body", "Rumpf"), "Anzeige", "Anzeigetext");
        // The notification-only push is logged first, the data push second.
        List<PushMessageLog> logs = PushLogStore.getPushLogs();
        assertEquals("Nur Titel : Nur Text", log(logs.get(0)));
        assertEquals("Daten : Rumpf", log(logs.get(1)));
    }

    @Test
    public void newTokenGoesToTheChosenCouncilAndTheAnswerKeepsOrRemovesIt() {
        // The service is set up directly; a token arriving before any council is chosen is not
        // sent.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("tok-none");
        assertFalse("no council chosen: nothing sent", Phone.backend().pushTokens().toString().contains("tok-none"));

        openStahl();
        // With STAHL chosen, the token goes to council 101 and is saved in preferences; an empty
        // token removes the saved one.
        service.onNewToken("tok-i7");
        assertTrue(Phone.backend().pushTokens().get("101").contains("tok-i7"));
        assertEquals("tok-i7", PreferenceHelper.getString(app, "PROPERTY_GCM_REG_TOKEN", null));

        service.onNewToken("");
        assertNull(PreferenceHelper.getString(app, "PROPERTY_GCM_REG_TOKEN", null));
    }

    @Test
    public void bellOpensTheCentreWithUnreadMarkedOpeningOneReadsItAndMarkAllReadClearsTheBadge() {
        // pushes were loaded before, so the council's messages are new to this user
        phone = new Phone();
        SessionManager.getInstance().setLastPushTimestamp(System.currentTimeMillis());
        openStahl();
        waitFor(this::badgeShown);

        openCentre();
        // Opening the centre hides the bell badge while both rows still show as unread.
        assertFalse(badgeShown());
        assertEquals(List.of("Betriebsversammlung nächste Woche *", "Neue Umfrage *"), centreRows());

        // Opening a message marks it read, so back in the centre only the other row keeps its
        // star.
        phone.tap("Neue Umfrage");
        waitFor(() -> phone.activity() instanceof PushMessageDetailsActivity && detailsTitle().equals("NEUE UMFRAGE"));
        assertTrue(PushLogStore.isRead("151"));
        phone.back();
        waitFor(() -> phone.activity() instanceof CompanyActivity
                && centreRows().equals(List.of("Betriebsversammlung nächste Woche *", "Neue Umfrage")));

        // Marking all read clears every star; back on START the bell badge stays hidden.
        popupItem("Alle als gelesen markieren");
        assertEquals(List.of("Betriebsversammlung nächste Woche", "Neue Umfrage"), centreRows());
        assertTrue(PushLogStore.isRead("150"));
        phone.back();
        waitFor(() -> detailsTitle().equals("START"));
        assertFalse(badgeShown());
    }

    @Test
    public void quickTapsOnTheCentresBarTurnTheLogOnAndSendLogOffersTheFileToAMailApp() throws Exception {
        openStahl();
        // A push without api_link still gets a log entry, which the sent file must end with.
        phone.push(Map.of("title", "Protokoll", "message", "Eintrag"), null, null);
        View bar = phone.activity().findViewById(R.id.activity_actionbar);
        // A tap on the bar outside the push centre does not switch the log on.
        bar.performClick();
        assertFalse("only in the push centre", AppConstants.isLogActive);

        openCentre();
        // nine taps within 0.6 s are too fast; a tenth after 0.6 s switches the log on
        for (int i = 0; i < 9; i++) {
            bar.performClick();
        }
        assertFalse(AppConstants.isLogActive);
        // Waits 700 ms in real time, past the 0.6 s window, so the next tap counts.
        phone.waitMs(700);
        bar.performClick();
        assertTrue(AppConstants.isLogActive);
        // The switch is also stored in preferences under this key.
        assertTrue(PreferenceHelper.getBoolean(app, "IS_ACITVE_LOG", false));

        popupItem("Protokoll senden");
        // Sending the log starts a chooser wrapping a send intent with the log file as a content
        // URI of the app's own authority.
        Intent chooser = phone.started.get(phone.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("at.evterel.br", uri.getAuthority());
        // The file name carries the council's name with underscores in place of spaces.
        assertTrue(uri.getPath(), uri.getPath().startsWith("/external_files/Logs/Push-Notification-Log_Betriebsrat_Stahlwerk_Linz_"));
        // Strips the URI's "/external_files/" root to find the file under the app's external files
        // directory.
        File file = new File(app.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.trim().endsWith(" - Protokoll : Eintrag"));
    }

    @Test
    public void aLaterPageOfThePushMessagesStartsAtItsOffset() {
        openStahl();
        // Loading from offset 1 of the council's two messages leaves only the second, "Neue
        // Umfrage".
        RequestLauncher.getInstance().loadPushMessages(1, false);
        waitFor(() -> MenuRepository.getInstance().getPushMessages().size() == 1);
        assertEquals("Neue Umfrage", MenuRepository.getInstance().getPushMessages().get(0).getTitle());
    }
}
