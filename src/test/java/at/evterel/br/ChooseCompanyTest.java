/*
 * Drives the app under Robolectric through a Phone that launches it, taps views by id or text and
 * reaches the backend, covering the splash, the council list, search, the key dialog, the footer
 * buttons and a restart. Each test starts from a launch, advances the main looper with idle so
 * timers fire without real waiting, and then polls with waitFor until a screen condition holds.
 * Shared state lives in the SessionManager and MenuRepository singletons and in the splash image
 * file, which tests read or seed before acting.
 */
package at.evterel.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.feed.Brand;
import app.repository.MenuRepository;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.EventBusHelper;
import at.evterel.br.events.EventLastTimeCachedLoaded;
import at.evterel.br.events.EventMenuLoaded;
import at.evterel.br.views.company.CompanyActivity;
import at.evterel.br.views.company.details.TranslucentBarWebViewActivity;
import at.evterel.br.views.splash.SplashActivity;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import standin.phone.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start the app as a phone would, against the backend stand-in, and choose a council. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCompanyTest {
    /**
     * The three council rows in the order the list shows them; rows() is compared against these
     * exact strings.
     */
    private static final String STAHL = "Betriebsrat Stahlwerk Linz (BR Stahl)";
    private static final String PAPIER = "Betriebsrat Papierfabrik Steyr (BR Papier)";
    private static final String KLINIK = "Betriebsrat Klinikum Nord (BR Klinik)";

    /**
     * The file a chosen council's splash image is saved to; tests check its length, or that it was
     * deleted.
     */
    private final File splashImage = new File(RuntimeEnvironment.getApplication().getFilesDir(), AppConstants.splashImageName);
    private Phone phone;

    /** A fresh process: no council chosen, no menu links, no earlier click (Robolectric resets the clock, not statics). */
    /** Runs the app, its clock 100 ms ahead each round, until done holds (150 rounds at most). */
    private void waitFor(BooleanSupplier done) {
        // Stops as soon as done holds; each round moves the virtual clock 100 ms and gives
        // background work 40 ms of real time, so a wait lasts at most 15 s virtual and 6 s real.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle(100);
            phone.waitMs(40);
        }
        // phone.screen() is the failure message, so a timeout reports what was on screen instead
        // of a bare false.
        assertTrue(phone.screen(), done.getAsBoolean());
    }

    /** Lets the splash's 3.5 s timer and the click debounce run out without waiting in real time. */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Null while the current activity has no list (for example the splash), which yields an
        // empty result, so a waitFor on the size keeps polling instead of throwing.
        ViewGroup list = phone.activity().findViewById(R.id.business_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Each child of the list is taken to be a TextView holding one council's full name.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * Idling 4000 ms runs past the splash's 3.5 s timer; the list is ready once all three councils
     * are rows.
     */
    private void startAtList() {
        phone = new Phone().launch();
        idle(4000);
        waitFor(() -> rows().size() == 3);
    }

    private void pick(String row) {
        // Idling 400 ms first lets the debounce of any earlier click expire, so this tap is not
        // dropped.
        idle(400);
        phone.tap(row);
    }

    private static long settingsLoads() {
        // Counts settings requests for the stahlwerk council recorded by the backend; a restart is
        // proven to refetch settings when this count grows.
        return Phone.backend().requests().stream().filter(r -> r.startsWith("GET /br/stahlwerk/wp-json/meinbr/v2/settings")).count();
    }

    private String keyDialogTitle() {
        Dialog dialog = phone.dialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.input_key_dialog_title_text);
        // Returns "" when no dialog or no title view is present, so waitFor predicates can call
        // equals or isEmpty without null checks.
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void firstStartShowsTheGifSplashThenListsTheCouncils() {
        // On a fresh process the splash's animated view holds a GifDrawable.
        phone = new Phone().launch();
        assertTrue(phone.activity() instanceof SplashActivity);
        GifImageView gif = (GifImageView) phone.find("splash_bg_image_anim");
        assertTrue(gif.getDrawable() instanceof GifDrawable);

        idle(4000);
        waitFor(() -> rows().size() == 3);
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals(List.of(STAHL, PAPIER, KLINIK), rows());
    }

    @Test
    public void searchFiltersByNameOrIdentifierAndTheCleanButtonClearsIt() {
        startAtList();
        // "br stahl" matches only the identifier in STAHL's brackets, so one row remains.
        phone.type("view_actionbar_search_edit", "br stahl");
        assertEquals(List.of(STAHL), rows());

        // The clean button empties the field, hides itself and restores all three rows.
        phone.tap("view_actionbar_search_clean_btn");
        assertEquals("", text("view_actionbar_search_edit"));
        assertFalse(phone.activity().findViewById(R.id.view_actionbar_search_clean_btn).isShown());
        assertEquals(List.of(STAHL, PAPIER, KLINIK), rows());
    }

    @Test
    public void pickingACouncilLoadsItsMenusSavesItsSplashAndOpensIt() {
        startAtList();
        pick(STAHL);
        waitFor(() -> phone.activity() instanceof SplashActivity);

        SessionManager session = SessionManager.getInstance();
        // Choosing STAHL stores council id 101, both menus and the settings, whose top bar colour
        // is the exact ARGB value checked here.
        assertEquals("101", session.getSelectedCompany().getId());
        assertTrue(session.getTabMenu().length() > 0);
        assertTrue(session.getSlideMenu().length() > 0);
        assertEquals(0xFFE2001A, session.getSettings().getTopbarBgColor());
        // A saved, non-empty image means the splash shows the image view and hides the council
        // name text.
        assertTrue(splashImage.length() > 0);
        assertTrue(phone.find("splash_bg_image").isShown());
        assertFalse(phone.activity().findViewById(R.id.splash_bg_company_text).isShown());

        // A second splash timer runs before the council's own screen opens.
        idle(4000);
        waitFor(() -> phone.activity() instanceof CompanyActivity);
    }

    @Test
    public void councilWithoutSplashImageShowsItsNameAndDropsTheOldImage() throws Exception {
        startAtList();
        // Seeds a one-byte image so the test can show that picking a council without a splash
        // image deletes the old one.
        try (FileOutputStream old = new FileOutputStream(splashImage)) {
            old.write(1);
        }
        pick(PAPIER);
        waitFor(() -> phone.activity() instanceof SplashActivity);

        assertFalse(splashImage.exists());
        // The splash shows the council name without its bracketed identifier.
        assertEquals("Betriebsrat Papierfabrik Steyr", text("splash_bg_company_text"));
    }

    @Test
    public void keyDialogShowsTheBackendsTextAsksAgainOnAWrongKeyAndCancelReturnsToTheList() {
        startAtList();
        pick(KLINIK);
        // Picking KLINIK needs a key; the dialog's title and message come from the backend's
        // answer.
        waitFor(() -> keyDialogTitle().equals("Zugangsschlüssel erforderlich"));
        assertEquals("Bitte geben Sie den Zugangsschlüssel Ihres Betriebsrats ein.", text("input_key_dialog_message_text"));

        // type returns the phone, so the tap chains; a wrong key replaces the dialog's texts with
        // the invalid-key ones.
        phone.type("input_key_dialog_code_edit", "FALSCH").tap("OK");
        waitFor(() -> keyDialogTitle().equals("Zugangsschlüssel ungültig"));
        assertEquals("Der Zugangsschlüssel ist falsch. Bitte versuchen Sie es erneut.", text("input_key_dialog_message_text"));

        // Cancelling closes the dialog, stays on the list and leaves no council selected.
        phone.tap("Abbrechen");
        assertNull(phone.dialog());
        assertTrue(phone.activity() instanceof MainActivity);
        assertNull(SessionManager.getInstance().getSelectedCompany());

        pick(KLINIK);
        waitFor(() -> !keyDialogTitle().isEmpty());
        // The right key for council 103 comes from the backend, and the splash then shows KLINIK's
        // name.
        phone.type("input_key_dialog_code_edit", Phone.backend().accessKey("103")).tap("OK");
        waitFor(() -> phone.activity() instanceof SplashActivity);
        assertEquals("Betriebsrat Klinikum Nord", text("splash_bg_company_text"));
    }

    @Test
    public void aKeyMessageWithAnEmptyTextStillAsksForTheKey() {
        startAtList();
        // Posts the menu event directly with code "401" and nothing after the ####, so the dialog
        // takes its title from the part before and shows an empty message.
        EventBusHelper.post(new EventMenuLoaded("401", "Zugangsschlüssel erforderlich####"));
        waitFor(() -> keyDialogTitle().equals("Zugangsschlüssel erforderlich"));
        assertEquals("", text("input_key_dialog_message_text"));
        phone.tap("Abbrechen");

        pick(STAHL);
        waitFor(() -> phone.activity() instanceof SplashActivity);
        // The same empty-message case holds for the cached-time event while the splash is showing.
        EventBusHelper.post(new EventLastTimeCachedLoaded("401", "Zugangsschlüssel ungültig####"));
        waitFor(() -> keyDialogTitle().equals("Zugangsschlüssel ungültig"));
        assertEquals("", text("input_key_dialog_message_text"));
    }

    @Test
    public void theButtonsUnderTheListOpenTheirPages() {
        startAtList();
        // Each entry is the button id, the expected action bar title and the URL the web view must
        // have loaded last.
        String[][] buttons = {
                {"contact_btn", "KONTAKT", "https://start.portal.example/kontakt/?hideHeader"},
                {"help_btn", "HILFE", "https://start.portal.example/hilfe/?hideHeader"},
                {"want_app_btn", "ICH WILL EINE APP", "https://start.portal.example/ich-will-eine-app/?hideHeader"}};
        for (String[] button : buttons) {
            // Taps follow back navigation, so each waits out the click debounce first.
            idle(400);
            phone.tap(button[0]);
            assertTrue(phone.activity() instanceof TranslucentBarWebViewActivity);
            assertEquals(button[1], text("view_actionbar_title"));
            WebView web = phone.activity().findViewById(R.id.web_view);
            assertEquals(button[2], shadowOf(web).getLastLoadedUrl());
            phone.back();
            assertTrue(phone.activity() instanceof MainActivity);
        }
    }

    @Test
    public void secondStartWithTheCouncilKeptGoesFromTheSplashToIt() throws Exception {
        startAtList();
        pick(STAHL);
        waitFor(() -> phone.activity() instanceof SplashActivity);

        // Snapshots the request count before the restart, so the later wait proves the restarted
        // splash issued a new settings request.
        long settingsLoads = settingsLoads();
        phone.restart();
        // Intents started from here on are checked below: none may open MainActivity, so the kept
        // council goes from splash straight to its screen.
        int before = phone.started.size();
        assertTrue(phone.activity() instanceof SplashActivity);
        assertTrue(phone.find("splash_bg_image").isShown());
        waitFor(() -> settingsLoads() > settingsLoads);
        idle(4000);
        waitFor(() -> phone.activity() instanceof CompanyActivity);
        for (int i = before; i < phone.started.size(); i++) {
            assertFalse(MainActivity.class.getName().equals(phone.started.get(i).getComponent().getClassName()));
        }
    }

    @Test
    public void keptCouncilWhoseKeyNoLongerWorksAsksAtTheSplashAndCancelGoesToTheList() throws Exception {
        startAtList();
        // Index 2 is KLINIK in list order; keeping it with the key "ALT" makes the restarted
        // splash ask for the key as invalid.
        Brand klinik = MenuRepository.getInstance().getCompanyList().get(2);
        SessionManager.getInstance().setSelectedCompany(klinik);
        SessionManager.getInstance().setUserKey("ALT");

        phone.restart();
        waitFor(() -> keyDialogTitle().equals("Zugangsschlüssel ungültig"));

        phone.tap("Abbrechen");
        // After cancelling, the splash timer runs out and the list opens with no council selected.
        idle(4000);
        waitFor(() -> rows().size() == 3);
        assertNull(SessionManager.getInstance().getSelectedCompany());
    }

    @Test
    public void anUnreachableBackendEndsTheListsLoadingWithTheTimeoutMessage() {
        // Calls Phone.backend() before saving the property, so the value restored in finally is
        // the one set after that call.
        Phone.backend();
        String url = System.getProperty("backend.url");
        // Port 1 on the loopback address is used so the list's requests fail.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        try {
            phone = new Phone().launch();
            idle(4000);
            waitFor(() -> phone.activity() instanceof MainActivity && ShadowToast.getLatestToast() != null);
            assertEquals("Zeitüberschreitung. Bitte versuchen Sie es später erneut.", ShadowToast.getTextOfLatestToast());
            assertNull(phone.dialog());
        } finally {
            // The property is JVM-wide, so it is put back even when an assertion fails, keeping
            // later tests on the real backend URL.
            System.setProperty("backend.url", url);
        }
    }
}
