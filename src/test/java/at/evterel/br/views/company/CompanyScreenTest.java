/*
 * Drives the whole app under Robolectric through one shared phone object, the way a user would,
 * and checks the council screen: its tabs, the end-side drawer menu, badges, reloads on return to
 * the foreground, tracking and one network error path. Most tests begin with open, which launches
 * the app once and leaves CompanyActivity in front with the first tab's fragment shown; the
 * helpers after it cast the front activity and fail if another one is there. All waiting goes
 * through waitFor, which advances the main looper, draws a frame and polls a condition, so taps
 * and assertions happen only once the screen has settled. Fragments are found by their manager
 * tag, and a menu reload or a posted EventMenuLoaded replaces the activity, which tests detect by
 * comparing instances.
 */
package at.evterel.br.views.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import app.feed.NavItem;
import app.net.ApiClient;
import app.net.ResponseCallback;
import app.feed.adapter.ExpandableMenuAdapter;
import app.forms.FormsFragment;
import app.repository.MenuRepository;
import app.util.EventBusHelper;
import at.evterel.br.events.EventMenuLoaded;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui2.CategoryFragment;
import app.ui2.DetailsFragment;
import app.ui2.WebFragment;
import at.evterel.br.AppApplication;
import at.evterel.br.MainActivity;
import at.evterel.br.R;
import at.evterel.br.views.company.details.FormsActivity;
import requests.RequestParams;
import standin.phone.Phone;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.TrackMe;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The company screen with its tabs, drawer, badges, foreground reload and tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h740dp")
public class CompanyScreenTest {
    /**
     * Council names exactly as the company list shows them; open waits for the name to appear on
     * screen and then taps it by its text.
     */
    private static final String STAHL = "Betriebsrat Stahlwerk Linz (BR Stahl)";
    private static final String PAPIER = "Betriebsrat Papierfabrik Steyr (BR Papier)";
    /**
     * The only council for which open expects a key dialog and types in the key the backend gives
     * under "103".
     */
    private static final String KLINIK = "Betriebsrat Klinikum Nord (BR Klinik)";

    /**
     * Set by the first open call and reused by later ones, so a second open in the same test picks
     * another council in the running app instead of launching a new one.
     */
    private Phone phone;

    /** Runs the app, drawing its frames as a phone does (the drawer slides on them), until done holds. */
    private void waitFor(BooleanSupplier done) {
        // At most 150 rounds, each moving the looper clock on by 100 ms and waiting 40 ms of real
        // time, so a condition that never holds fails after roughly 6 s of real waiting.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            idle(100);
            View screen = phone.activity().getWindow().getDecorView();
            // A new bitmap the size of the window is made every round; createBitmap rejects a zero
            // width or height, so the window must already be laid out.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            phone.waitMs(40);
        }
        // The phone's screen text is the failure message, so a timeout shows what was on display.
        assertTrue(phone.screen(), done.getAsBoolean());
    }

    /** Runs the app's clock on (timers, the tap debounce) without waiting in real time. */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps once no loading spinner covers the screen, as the user does. */
    private void tap(String idOrText) {
        waitFor(() -> phone.dialog() == null);
        // The 400 ms of clock lets the earlier tap's timers run out first, so two taps in a row
        // are not sent in the same instant.
        idle(400);
        phone.tap(idOrText);
    }

    /** Starts the app, picks the council from the list (with its key if it asks) and waits for its first tab. */
    private void open(String council) {
        if (phone == null) {
            // The 4 s of clock lets the start-up work run before the company list is looked for.
            phone = new Phone().launch();
            idle(4000);
        }
        waitFor(() -> phone.activity() instanceof MainActivity && phone.screen().contains(council));
        tap(council);
        // Key handling is tied to this one council by name; any other council is expected to open
        // without a dialog.
        if (council.equals(KLINIK)) {
            waitFor(() -> phone.dialog() != null);
            phone.type("input_key_dialog_code_edit", Phone.backend().accessKey("103")).tap("OK");
        }
        idle(4000);
        // Ready means the company screen is in front and the fragment tagged "1", the first tab's,
        // is visible; later tests rely on that tag for the START tab.
        waitFor(() -> phone.activity() instanceof CompanyActivity && shows("1"));
    }

    private CompanyActivity company() {
        // Throws ClassCastException if another activity is in front, which is why the wait
        // conditions check instanceof before calling fragment or shows.
        return (CompanyActivity) phone.activity();
    }

    private Fragment fragment(String tag) {
        // The tests use tags "1" to "4" for the four content tabs, other tags for drawer entries
        // and "push_center" for the bell's page.
        return company().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Whether the fragment under the tag is there and shows. */
    private boolean shows(String tag) {
        Fragment f = fragment(tag);
        // A fragment kept but hidden behind another tab still has a view that is not shown, so
        // this tells the visible tab from a retained one.
        return f != null && f.getView() != null && f.getView().isShown();
    }

    private TabLayout tabs() {
        return company().findViewById(R.id.company_tabs);
    }

    private View tabView(int i, int id) {
        // Tabs count from the left and each carries a custom view; the last one is the menu tab.
        return tabs().getTabAt(i).getCustomView().findViewById(id);
    }

    private String title() {
        // Looks in whichever activity is in front, so it also works on FragmentContainerActivity.
        return ((TextView) phone.activity().findViewById(R.id.view_actionbar_title)).getText().toString();
    }

    private DrawerLayout drawer() {
        // The drawer opens from the end side, which is why every check on it passes
        // GravityCompat.END.
        return phone.activity().findViewById(R.id.view_main_drawer_layout);
    }

    private void openMenu() {
        tap("Menü");
        waitFor(() -> drawer().isDrawerOpen(GravityCompat.END));
    }

    private RecyclerView menuList() {
        return phone.activity().findViewById(R.id.view_main_navigation_view_menu_list);
    }

    /** The titles of the drawer menu's rows, shown or scrolled away. */
    private List<String> menuRows() {
        List<String> rows = new ArrayList<>();
        // The visible items include the children of expanded groups but not those of collapsed
        // ones, as the counts before and after expand show.
        for (NavItem item : ((ExpandableMenuAdapter) menuList().getAdapter()).getVisibleItems()) {
            rows.add(item.getTitle());
        }
        return rows;
    }

    /** The sign after a drawer group: "+" to expand it, "−" to collapse it. */
    private TextView sign(String group) {
        // Depends on the row layout: the sign is the third child of the title view's parent.
        return (TextView) ((ViewGroup) phone.find(group).getParent()).getChildAt(2);
    }

    private void expand(String group) {
        // The row has to be on screen before its sign is clicked, hence the scroll and the 400 ms
        // of clock.
        scrollTo(group);
        idle(400);
        // performClick goes straight to the view and skips the tap helper's wait for a loading
        // dialog.
        sign(group).performClick();
        phone.waitMs(100);
    }

    /** Scrolls the drawer menu to the row, as the user does. */
    private void scrollTo(String title) {
        // The position comes from the visible rows, so a child row can be scrolled to only after
        // its group is expanded.
        menuList().scrollToPosition(menuRows().indexOf(title));
        phone.waitMs(100);
    }

    private void tapMenu(String title) {
        scrollTo(title);
        tap(title);
    }

    private Intent lastStarted() {
        // Throws if no intent was started; the tests call it right after the tap that starts one.
        return phone.started.get(phone.started.size() - 1);
    }

    /** The user leaves the app and comes back after a second. */
    private void backgroundAndForeground() {
        phone.home();
        // The second of clock between leaving and returning lets work queued on leaving run before
        // the app comes back.
        idle(1000);
        phone.open();
    }

    private static List<TrackMe> tracks() {
        // The tracker on the application object keeps what it has dispatched, and tests read sends
        // from that list.
        return ((AppApplication) RuntimeEnvironment.getApplication()).getTracker().getDispatched();
    }

    @Test
    public void tabsShowEachTabMenuByItsTypeKeepTheirFragmentsAndComeBackAfterARestart() {
        open(STAHL);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getTabCount(); i++) {
            titles.add(((TextView) tabView(i, R.id.tab_title)).getText().toString());
            assertFalse(tabView(i, R.id.tab_badge).isShown());
        }
        assertEquals(List.of("START", "TERMINE", "ÜBER UNS", "KONTAKT", "Menü"), titles);
        // Multiplies scaleY up the view tree from the tab title to the root: a product of 1 means
        // no ancestor flips the title, while a single parent at -1 would give -1.
        float upright = 1;
        for (View v = tabView(0, R.id.tab_title); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            upright *= v.getScaleY();
        }
        assertEquals(1f, upright, 0f);
        // The selected tab's title takes the same colour value the action bar background has in a
        // later test; an unselected one is 0xFFFFFFFF, opaque white.
        assertEquals(0xFFE2001A, ((TextView) tabView(0, R.id.tab_title)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) tabView(1, R.id.tab_title)).getCurrentTextColor());
        Fragment start = fragment("1");
        assertTrue(start instanceof CategoryFragment);

        tap("TERMINE");
        assertTrue(fragment("2") instanceof CategoryFragment);
        tap("ÜBER UNS");
        assertTrue(fragment("3") instanceof DetailsFragment);
        tap("KONTAKT");
        // The forms tab's fragment is waited for rather than checked right after the tap.
        waitFor(() -> fragment("4") != null);
        assertTrue(fragment("4") instanceof FormsFragment);
        assertEquals("KONTAKT", title());
        assertEquals(0xFFE2001A, ((TextView) tabView(3, R.id.tab_title)).getCurrentTextColor());

        tap("START");
        // Returning to the first tab reuses the very same fragment instance, while the forms
        // fragment stays kept but hidden.
        assertSame(start, fragment("1"));
        assertTrue(shows("1"));
        assertFalse(shows("4"));

        // A fresh menu load restarts the screen, on the tab that was chosen.
        tap("TERMINE");
        // Kept to spot the rebuild: the reload replaces the activity, so the wait is for a
        // different instance.
        CompanyActivity before = company();
        RequestLauncher.getInstance().loadMenu();
        waitFor(() -> company() != before && shows("2"));
        // Index 1 is TERMINE, the tab chosen before the reload.
        assertEquals(1, tabs().getSelectedTabPosition());
        assertEquals("TERMINE", title());
    }

    @Test
    public void aLinkTabShowsItsPageInTheApp() throws Exception {
        open(STAHL);
        JSONArray menus = SessionManager.getInstance().getTabMenu();
        // Stores the sixth saved tab menu ahead of the first, then posts the event a finished load
        // posts, so the screen rebuilds with the link entry as its first tab.
        MenuRepository.getInstance().saveTabMenu(new JSONArray().put(menus.get(5)).put(menus.get(0)));
        EventBusHelper.post(new EventMenuLoaded("success", ""));
        waitFor(() -> phone.activity() instanceof CompanyActivity && fragment("6") != null);
        assertTrue(fragment("6") instanceof WebFragment);
        assertEquals("WEBSITE", title());
    }

    @Test
    public void theDrawerShowsItsGroupsAndTextsAGroupExpandsAndEntriesOpenInTheContentArea() {
        open(STAHL);
        openMenu();
        // Opening the drawer leaves the selected tab as it was.
        assertEquals(0, tabs().getSelectedTabPosition());
        assertEquals(List.of("Aktuelles", "Betriebsrat", "Service", "Rechtliches"), menuRows());
        // The first row shows no sign, while a collapsed group shows "+".
        assertFalse(sign("Aktuelles").isShown());
        assertEquals("+", sign("Betriebsrat").getText().toString());
        // The version text ends with a line break and the council's short name in brackets; the
        // old container in a later test ends with the long name instead.
        assertTrue(((TextView) phone.find("slide_menu_version_text")).getText().toString().endsWith("\n(BR Stahl)"));
        assertTrue(phone.find("slide_menu_support_text").isShown() && phone.find("slide_menu_design_text").isShown());
        assertTrue(phone.find("slide_menu_support_logo_image").isShown());
        // Opening the drawer fetches the support logo from the backend's image path with a 120 by
        // 40 size query.
        assertTrue(Phone.backend().requests().contains("GET /bild/C8102E.png?w=120&h=40"));

        expand("Betriebsrat");
        // Expanding inserts the group's three children right after it and moves the later groups
        // down.
        assertEquals(List.of("Aktuelles", "Betriebsrat", "Unser Team", "Über uns", "Häufige Fragen", "Service", "Rechtliches"),
                menuRows());
        // The collapse sign is U+2212, the minus sign, not a hyphen.
        assertEquals("\u2212", sign("Betriebsrat").getText().toString());
        tap("Unser Team");
        waitFor(() -> shows("22") && !drawer().isDrawerOpen(GravityCompat.END));
        assertTrue(fragment("22") instanceof CategoryFragment);
        assertEquals("UNSER TEAM", title());
        // A drawer entry opens under the menu tab, index 4.
        assertEquals(4, tabs().getSelectedTabPosition());

        // A fresh menu load restarts the screen, with the entry still shown under the menu tab.
        CompanyActivity before = company();
        RequestLauncher.getInstance().loadMenu();
        waitFor(() -> company() != before && shows("22"));
        assertEquals("UNSER TEAM", title());

        // An entry whose content has a tab selects that tab.
        openMenu();
        // This entry's content is the first tab's, so choosing it selects that tab and hides the
        // drawer entry's fragment.
        tap("Aktuelles");
        waitFor(() -> shows("1") && !shows("22"));
        assertEquals(0, tabs().getSelectedTabPosition());
        assertEquals("START", title());
    }

    @Test
    public void entriesWhoseContentSaysSoOpenTheirOwnScreenOthersTheContentAreaAndLinksTheBrowser() {
        open(STAHL);
        openMenu();
        expand("Service");
        tapMenu("Kontaktformular");
        waitFor(() -> phone.activity() instanceof FormsActivity);
        // The tapped entry is left in the session as the pending menu, and the forms activity is
        // in front.
        assertEquals("Kontaktformular", SessionManager.getInstance().getPendingMenu().getTitle());
        // Going back returns to the company screen, where the drawer is reopened for the next
        // entry.
        phone.back();

        openMenu();
        tapMenu("Umfrage Kantine");
        waitFor(() -> phone.activity() instanceof FormsActivity);
        assertEquals("Umfrage Kantine", SessionManager.getInstance().getPendingMenu().getTitle());
        phone.back();

        openMenu();
        expand("Rechtliches");
        tapMenu("Impressum");
        waitFor(() -> phone.activity() instanceof CompanyActivity && shows("31"));
        assertTrue(fragment("31") instanceof DetailsFragment);
        // This entry stays in the company screen and shows a details page titled in upper case.
        assertEquals("IMPRESSUM", title());

        openMenu();
        tapMenu("Datenschutz");
        // A link entry starts a VIEW intent on the council's address plus /web/ and an id, and the
        // drawer still closes afterwards.
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals(Phone.backend().councilUrl("101") + "/web/201", lastStarted().getDataString());
        waitFor(() -> !drawer().isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void otherCompanyDropsTheKeptCompanyAndOpensTheCompanyList() {
        open(STAHL);
        CompanyActivity screen = company();
        openMenu();
        tap("slide_menu_other_company_btn");
        waitFor(() -> phone.activity() instanceof MainActivity);
        // The company screen finishes rather than staying below the list, and the chosen council
        // is cleared from the session.
        assertTrue(screen.isFinishing());
        assertNull(SessionManager.getInstance().getSelectedCompany());
    }

    @Test
    public void thePushSwitchOpensTheAppsNotificationSettings() {
        open(STAHL);
        openMenu();
        // The switch shows as checked when the drawer opens.
        assertTrue(((Checkable) phone.find("slide_menu_active_push_switch")).isChecked());
        int before = phone.started.size();
        tap("slide_menu_active_push_switch");
        // A tap starts exactly one activity, the system's details page for this app, addressed as
        // package: plus the application id.
        assertEquals(before + 1, phone.started.size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());
        assertEquals("package:at.evterel.br", lastStarted().getDataString());
    }

    @Test
    public void backInTheForegroundTheTabMenuReloadsAndTheBadgesFollowTheNewCounts() {
        open(STAHL);
        assertFalse(tabView(0, R.id.tab_badge).isShown());
        // 47 hours is 47 × 3600 × 1000 = 169 200 000 ms back; the request below sends the same
        // moment in seconds, hence the division by 1000.
        long twoDaysAgo = System.currentTimeMillis() - 47 * 3600 * 1000L;
        SessionManager.getInstance().setLastLinkTimestamp(twoDaysAgo);

        backgroundAndForeground();
        waitFor(() -> tabView(0, R.id.tab_badge).isShown());
        assertTrue(Phone.backend().requests().contains("GET /br/stahlwerk/wp-json/meinbr/v2/menu/footer-menu?new_since="
                + twoDaysAgo / 1000));
        // The backend's answer lights the badges of the first two tabs only.
        assertTrue(tabView(1, R.id.tab_badge).isShown());
        assertFalse(tabView(2, R.id.tab_badge).isShown());
        assertFalse(tabView(3, R.id.tab_badge).isShown());
    }

    @Test
    public void aRefusedKeyInTheForegroundReturnsToTheCompanyList() {
        open(KLINIK);
        // A key the backend refuses replaces the accepted one, so the check on returning to the
        // foreground drops the council.
        SessionManager.getInstance().setUserKey("ALT");

        backgroundAndForeground();
        waitFor(() -> phone.activity() instanceof MainActivity);
        assertNull(SessionManager.getInstance().getSelectedCompany());
    }

    @Test
    public void theActionBarShowsTheTitleInTheThemesColoursAndTheBellOpensThePushCentre() {
        open(STAHL);
        assertEquals(0xFFE2001A, ((ColorDrawable) phone.find("activity_actionbar").getBackground()).getColor());
        assertEquals("START", title());
        assertEquals(0xFFFFFFFF, ((TextView) phone.find("view_actionbar_title")).getCurrentTextColor());

        // In the company screen the bell is the action bar's tool button, and the page it opens is
        // titled NACHRICHTEN.
        tap("view_actionbar_tool_btn");
        waitFor(() -> fragment("push_center") != null);
        assertEquals("NACHRICHTEN", title());
    }

    @Test
    public void theOldFragmentContainerBuildsAndOpensItsDrawerMenu() {
        open(STAHL);
        // Started by hand on top of the company screen; 300 ms of real waiting is used instead of
        // waitFor, so the container must already be in front.
        phone.activity().startActivity(new Intent(phone.activity(), FragmentContainerActivity.class));
        phone.waitMs(300);
        assertTrue(phone.activity() instanceof FragmentContainerActivity);
        assertEquals("START", title());

        // In this container the same tool button opens the drawer rather than the push centre.
        tap("view_actionbar_tool_btn");
        waitFor(() -> drawer().isDrawerOpen(GravityCompat.END));
        assertEquals(List.of("Aktuelles", "Betriebsrat", "Service", "Rechtliches"), menuRows());
        assertTrue(((TextView) phone.find("slide_menu_version_text")).getText().toString().endsWith("\nBetriebsrat Stahlwerk Linz"));

        // An entry that is also a tab menu goes back to that tab.
        tap("Aktuelles");
        assertTrue(phone.activity() instanceof CompanyActivity);
    }

    @Test
    public void openingContentSendsItsTrackAndAnInactiveCompanySendsNone() {
        open(STAHL);
        tap("KONTAKT");
        // The track is dispatched later than the tap, hence the wait.
        waitFor(() -> !tracks().isEmpty());
        Map<String, String> track = tracks().get(0).toMap();
        assertEquals(Phone.backend().baseUrl() + "tracking", track.get("url"));
        assertEquals("Kontakt zum Betriebsrat", track.get("action_name"));
        // The dimensions carry the council's short key and the channel the app reports.
        assertEquals("stahlwerk", track.get("dimension2"));
        assertEquals("app", track.get("dimension3"));

        openMenu();
        tap("slide_menu_other_company_btn");
        // The second council is expected to send nothing: once its forms show, the count is still
        // the single track from the first council.
        open(PAPIER);
        tap("KONTAKT");
        waitFor(() -> phone.screen().contains("forms_title"));
        assertEquals(1, tracks().size());
    }

    @Test
    public void drawerEntriesWhoseApiLinkIsAPdfOpenThatPdf() throws Exception {
        open(STAHL);
        String docs = Phone.backend().councilUrl("101") + "/dokumente/";
        // A drawer menu of one file entry and one file group with a file child, each with its PDF
        // address under _links.self.
        JSONObject child = new JSONObject().put("nav_item_id", "42").put("object_type", "file").put("title", "Urlaub")
                .put("_links", new JSONObject().put("self", docs + "urlaub.pdf"));
        JSONObject group = new JSONObject().put("nav_item_id", "41").put("object_type", "file").put("title", "Dokumente")
                .put("_links", new JSONObject().put("self", docs + "alle.pdf")).put("items", new JSONArray().put(child));
        JSONObject file = new JSONObject().put("nav_item_id", "40").put("object_type", "file").put("title", "Gleitzeit")
                .put("_links", new JSONObject().put("self", docs + "gleitzeit.pdf"));
        MenuRepository.getInstance().saveSlideMenu(new JSONArray().put(file).put(group));
        CompanyActivity before = company();
        // Posting the loaded event rebuilds the screen from the stored drawer menu.
        EventBusHelper.post(new EventMenuLoaded("success", ""));
        waitFor(() -> phone.activity() instanceof CompanyActivity && company() != before);

        openMenu();
        tap("Gleitzeit");
        assertEquals(docs + "gleitzeit.pdf", openedPdf());
        openMenu();
        // Tapping a group's title opens the group's own PDF; its child is reached only after the
        // group is expanded.
        tap("Dokumente");
        assertEquals(docs + "alle.pdf", openedPdf());
        openMenu();
        expand("Dokumente");
        tapMenu("Urlaub");
        assertEquals(docs + "urlaub.pdf", openedPdf());
    }

    private String openedPdf() {
        // The PDF is offered through a chooser whose wrapped intent holds the application/pdf type
        // and the address, and the drawer must close as well.
        assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());
        Intent pdf = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        waitFor(() -> !drawer().isDrawerOpen(GravityCompat.END));
        return pdf.getDataString();
    }

    @Test
    public void anErrorAnswerWithoutCodeOrDataStillReachesItsCaller() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the request.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 503 with a JSON body that carries neither a code nor a data field.
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\": \"wartung\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
            BlockingQueue<String> errors = new LinkedBlockingQueue<>();
            ApiClient client = ApiClient.getInstance(app);
            // The callback is registered under a key, and the request names the same key to reach
            // it.
            client.registerCallback("wartung", new ResponseCallback() {
                @Override public void onSuccess(String result) {
                    errors.add("success");
                }
                @Override public void onError(String errorCode, String errorMessage) {
                    errors.add(errorCode + ": " + errorMessage);
                }
            });
            client.getRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", new RequestParams(), "wartung");
            // poll waits up to 10 s and yields null if no callback ran, which fails the
            // comparison; the expected answer is ERROR_NETWORK with the time-out text.
            assertEquals("ERROR_NETWORK: " + app.getString(R.string.str_time_out), errors.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            server.stop(0);
        }
    }
}
