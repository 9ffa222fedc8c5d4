/*
 * Drives the app through a Phone object that launches it, taps labels, types, scrolls and records
 * the intents it starts, while Phone.backend() records the requests the app makes. Each test opens
 * a council through openCouncil, then steers with the helpers. The helpers wait with waitFor, not
 * fixed sleeps, for rows, screens and dialogs to appear before anything is asserted. Assertions
 * read the views on screen, the HTML last loaded into web views, the started intents and the
 * backend request log. A test notes the log's size before an action so it can inspect only the
 * requests that action caused.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.feed.FeedResponse;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.adapter.ExpandableMenuAdapter;
import app.feed.adapter.FeedAdapter;
import app.session.SessionManager;
import app.ui.HtmlImageGetter;
import app.util.EventBusHelper;
import app.util.ViewUtils;
import at.evterel.br.MainActivity;
import at.evterel.br.R;
import at.evterel.br.events.EventOnEnterForeground;
import at.evterel.br.views.company.CompanyActivity;
import at.evterel.br.views.company.details.ContactDetailsActivity;
import at.evterel.br.views.company.details.DetailsActivity;
import at.evterel.br.views.company.details.WebViewActivity;
import standin.phone.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Category lists, posts, team members and web pages, on the phone stand-in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostsAndPagesTest {
    /**
     * Labels tapped on the start screen to choose a council; KLINIK is opened with an access key
     * and STAHL without.
     */
    private static final String STAHL = "Betriebsrat Stahlwerk Linz (BR Stahl)";
    private static final String KLINIK = "Betriebsrat Klinikum Nord (BR Klinik)";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openCouncil, so helpers that touch the screen work only after a test has called it.
     */
    private Phone phone;

    // ---- the user's hands and eyes ----

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void waitFor(BooleanSupplier done) {
        // Checks at most 200 times with 40 ms waits between; the final check after the loop
        // decides, and on failure the message is phone.screen() so the report shows what was on
        // screen.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            phone.waitMs(40);
        }
        assertTrue(phone.screen(), done.getAsBoolean());
    }

    /** Starts the app, picks the council (typing its key when asked) and returns its start tab's list. */
    private RecyclerView openCouncil(String council, String key) {
        phone = new Phone().launch();
        idle(4000);
        // The start screen counts as ready only once its business_list holds exactly 3 children,
        // so the council tap below does not come too early.
        waitFor(() -> phone.activity() instanceof MainActivity
                && ((ViewGroup) phone.activity().findViewById(R.id.business_list)).getChildCount() == 3);
        idle(400);
        phone.tap(council);
        // A null key skips the key dialog; otherwise the key goes into the dialog's input field
        // before OK.
        if (key != null) {
            waitFor(() -> phone.dialog() != null);
            phone.type("input_key_dialog_code_edit", key).tap("OK");
        }
        idle(4000);
        waitFor(() -> phone.activity() instanceof CompanyActivity);
        // Each council opened here starts on a tab of 7 rows, so this also waits for that tab's
        // data.
        return list(7);
    }

    /** The category list on screen, once it holds that many rows. */
    private RecyclerView list(int rows) {
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda hand out the view it found; the list must be on
        // screen and report exactly rows items, so a partly loaded list or a hidden one does not
        // end the wait.
        waitFor(() -> (list[0] = shown(phone.activity().getWindow().getDecorView(), R.id.list_view)) != null
                && list[0].getAdapter().getItemCount() == rows);
        return list[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View view, int id) {
        // Depth-first search that skips hidden subtrees, so when several views share an id the
        // first visible one is returned.
        if (!view.isShown()) return null;
        if (view.getId() == id) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static List<Integer> kinds(RecyclerView list) {
        List<Integer> kinds = new ArrayList<>();
        // Reads view types from the adapter alone, so rows need not be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) kinds.add(list.getAdapter().getItemViewType(i));
        return kinds;
    }

    private View row(RecyclerView list, int position) {
        // A holder exists only once its position is laid out, so the scroll and short wait come
        // first; if the row is still unbound the lookup returns null and the test fails with a
        // NullPointerException.
        list.scrollToPosition(position);
        phone.waitMs(60);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, past the app's double-tap guard. */
    private void tap(View view) {
        // The 400 ms idle keeps taps apart past the guard, and the wait afterwards lets the
        // click's effects, such as a new screen, happen before the caller checks.
        idle(400);
        view.performClick();
        phone.waitMs(300);
    }

    /** Taps a row (id 0) or a button in it. */
    private void tap(RecyclerView list, int position, int id) {
        View row = row(list, position);
        tap(id == 0 ? row : row.findViewById(id));
    }

    private void openFromDrawer(String group, String item) {
        idle(400);
        phone.tap("Menü");
        RecyclerView menu = phone.activity().findViewById(R.id.view_main_navigation_view_menu_list);
        // Child 2 of the group's row is tapped to open the group, so its items become visible menu
        // rows that menuRow can find.
        tap(((ViewGroup) menuRow(menu, group)).getChildAt(2));
        tap(menuRow(menu, item));
    }

    private View menuRow(RecyclerView menu, String title) {
        // Only visible items are searched, so an item in a closed group fails here; its index in
        // that list is used as the adapter position.
        List<NavItem> rows = ((ExpandableMenuAdapter) menu.getAdapter()).getVisibleItems();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTitle().equals(title)) return row(menu, i);
        }
        throw new AssertionError(title + " is not in the menu");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String html(WebView web) {
        // Empty when the view is missing or nothing has been loaded into it yet, so waits on
        // contains(...) simply keep polling.
        ShadowWebView.LoadDataWithBaseURL loaded = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }

    private WebView detailsWeb() {
        return shown(phone.activity().getWindow().getDecorView(), R.id.details_description);
    }

    private Intent lastStarted() {
        return phone.started.get(phone.started.size() - 1);
    }

    private List<String> requestsSince(int from) {
        // The backend log keeps growing across actions; callers note its size before an action and
        // read only what came after.
        List<String> all = Phone.backend().requests();
        return all.subList(from, all.size());
    }

    private View startTabBadge() {
        TabLayout tabs = phone.activity().findViewById(R.id.company_tabs);
        return tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_badge);
    }

    /** Back, once the screen's loading dialog has gone. */
    private void back() {
        // Pressed while a dialog is showing, back would go to the dialog instead of the screen.
        waitFor(() -> phone.dialog() == null);
        phone.back();
    }

    // ---- job 1: the list ----

    @Test
    public void eachPostGetsTheRowOfItsKind() throws Exception {
        RecyclerView list = openCouncil(STAHL, null);
        // sticky header, post with image, post without, news, web post (form 1), survey, web post (link)
        assertEquals(List.of(0, 3, 3, 3, 8, 7, 8), kinds(list));
        // Row 0 is the sticky header; rows 1 and 2 are both post rows, told apart by whether the
        // image view shows.
        assertEquals("Willkommen beim Betriebsrat Stahlwerk Linz", text(row(list, 0), R.id.header_title));
        assertTrue(row(list, 1).findViewById(R.id.post_image).isShown());
        assertFalse(row(list, 2).findViewById(R.id.post_image).isShown());
        assertEquals("Die Sprechstunde am Freitag entfällt.", text(row(list, 2), R.id.post_description));
        assertEquals("Soll die Kantine länger offen haben?", text(row(list, 5), R.id.survey_title));

        idle(400);
        phone.tap("TERMINE");
        list = list(2);
        assertEquals(List.of(1, 1), kinds(list));
        // The expected day and month come from the event's own start, seconds times 1000 to
        // milliseconds, in the default zone and locale: a start on the 5th of March would show
        // "05" and March's full month name.
        JSONObject event = ((FeedAdapter) list.getAdapter()).getItems().get(0).getPost().getJson().getJSONObject("event");
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getLong("start") * 1000);
        View row = row(list, 0);
        assertEquals(String.format("%02d", start.get(Calendar.DAY_OF_MONTH)), text(row, R.id.event_date_day));
        assertEquals(new DateFormatSymbols().getMonths()[start.get(Calendar.MONTH)], text(row, R.id.event_date_month));
        assertEquals("Kantine\nWerkstraße 1, 4020 Linz", text(row, R.id.event_address));

        // Drawer pages replace the list: team members use kind 2 and, below, benefits kind 6.
        openFromDrawer("Betriebsrat", "Unser Team");
        list = list(2);
        assertEquals(List.of(2, 2), kinds(list));
        assertEquals("Mag. Maria Huber MBA", text(row(list, 0), R.id.team_member_name));

        openFromDrawer("Service", "Vorteile");
        list = list(2);
        assertEquals(List.of(6, 6), kinds(list));
        assertTrue(text(row(list, 1), R.id.list_item_description_text).contains("Karten im Betriebsratsbüro."));
    }

    @Test
    public void aRecycledPostRowShowsThePreviewOfTheNextPost() throws Exception {
        RecyclerView list = openCouncil(STAHL, null);
        // A separate adapter over two posts, the first without a preview; one holder of kind 3 is
        // bound to both in turn, as a recycled row would be, so the second bind must undo the GONE
        // set by the first.
        FeedAdapter adapter = new FeedAdapter(phone.activity());
        adapter.setData(new FeedResponse(new JSONObject("{\"items\": [{\"post_type\": \"post\", \"title\": \"Ohne Vorschau\"},"
                + " {\"post_type\": \"post\", \"title\": \"Mit Vorschau\", \"preview\": \"Bitte vormerken.\"}]}")));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 3);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.post_description).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.post_description).getVisibility());
        assertEquals("Bitte vormerken.", text(row.itemView, R.id.post_description));
    }

    @Test
    public void pullingReloadsScrollingLoadsPagesUpToTheTotalAndSurveyAnswersStay() throws Exception {
        RecyclerView list = openCouncil(STAHL, null);
        // Answers yes on the survey, then pulls to refresh and waits for category 10 to be fetched
        // again from offset 0; the answer must survive that reload.
        tap(list, 5, R.id.survey_yes_btn);
        int before = Phone.backend().requests().size();
        phone.pull();
        waitFor(() -> requestsSince(before).stream().anyMatch(r -> r.contains("/category/10?") && r.contains("offset=0")));
        list = list(7);
        assertTrue(row(list, 5).findViewById(R.id.survey_yes_btn).isSelected());
        assertFalse(row(list, 5).findViewById(R.id.survey_no_btn).isSelected());

        openFromDrawer("Betriebsrat", "Häufige Fragen");
        // The first page of this category holds 10 rows; scrolling fetches the next from offset 10
        // and the list grows to 11, its total.
        list = list(10);
        assertEquals(Collections.nCopies(10, 4), kinds(list));
        phone.scroll("list_view", -1);
        list = list(11);
        assertTrue(Phone.backend().requests().stream().anyMatch(r -> r.contains("/category/14?") && r.contains("offset=10")));
        int loaded = Phone.backend().requests().size();
        // With every row loaded, another scroll must not ask for category 14 again.
        phone.scroll("list_view", -1);
        assertTrue(requestsSince(loaded).stream().noneMatch(r -> r.contains("/category/14?")));
    }

    // ---- job 2: opening a post ----

    @Test
    public void openingAPostMarksItReadAndOpensItTheWayItsKindAsks() {
        RecyclerView list = openCouncil(STAHL, null);
        // back in the app a day and a half after the last look: posts 101 and 102 are new since
        SessionManager.getInstance().setLastLinkTimestamp(System.currentTimeMillis() - 36 * 3600 * 1000L);
        // The foreground event prompts the refresh that shows the badges: row 1 gets one, row 3
        // does not, and the start tab shows one too.
        EventBusHelper.postSticky(new EventOnEnterForeground());
        idle(1000);
        waitFor(() -> row(list, 1).findViewById(R.id.badge).isShown());
        assertFalse(row(list, 3).findViewById(R.id.badge).isShown());
        assertEquals(View.VISIBLE, startTabBadge().getVisibility());

        tap(list, 1, 0);
        assertTrue(phone.activity() instanceof DetailsActivity);
        waitFor(() -> html(detailsWeb()).contains("Die Kernzeit endet künftig um 14 Uhr."));
        assertEquals("NEUE ARBEITSZEITREGELUNG AB MÄRZ", text(phone.activity().getWindow().getDecorView(), R.id.view_actionbar_title));
        back();
        // Opening row 1 clears its own badge, but the tab badge stays until row 2, the other new
        // post, has been opened too.
        assertFalse(row(list, 1).findViewById(R.id.badge).isShown());
        assertEquals(View.VISIBLE, startTabBadge().getVisibility());
        tap(list, 2, 0);
        back();
        assertEquals(View.GONE, startTabBadge().getVisibility());

        // Row 4, a web post, opens in WebViewActivity; row 6, a link to a PDF, goes out as a
        // chooser around a view intent for the file on the council's site.
        tap(list, 4, 0);
        assertTrue(phone.activity() instanceof WebViewActivity);
        back();
        tap(list, 6, 0);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        assertEquals(Phone.backend().councilUrl("101") + "/dokumente/gleitzeit.pdf", pdf.getDataString());
    }

    // ---- job 3: team member buttons ----

    @Test
    public void teamMemberButtonsCallMailSaveAContactAndOpenMore() throws Exception {
        openCouncil(STAHL, null);
        openFromDrawer("Betriebsrat", "Unser Team");
        RecyclerView list = list(2);
        // The call and mail buttons start dial and sendto intents built from the member's phone
        // number and e-mail address.
        tap(list, 0, R.id.team_member_call_btn);
        assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());
        assertEquals("tel:+43 732 1234-10", lastStarted().getDataString());
        tap(list, 0, R.id.team_member_email_btn);
        assertEquals(Intent.ACTION_SENDTO, lastStarted().getAction());
        assertEquals("mailto:maria.huber@betriebsrat.test", lastStarted().getDataString());

        // The saved vCard must carry the formatted name, both phone numbers, the e-mail and the
        // street.
        String maria = saveContact(list, 0, "MariaHuber.vcf");
        assertTrue(maria, maria.contains("FN:Maria Huber"));
        for (String part : new String[]{"+43 732 1234-10", "+43 664 1234567", "maria.huber@betriebsrat.test", "Werkstraße 1"}) {
            assertTrue(maria, maria.contains(part));
        }
        // Josef has a phone but no e-mail: mail does nothing, saving the contact still works
        int started = phone.started.size();
        tap(list, 1, R.id.team_member_email_btn);
        assertEquals(started, phone.started.size());
        assertTrue(saveContact(list, 1, "JosefGruber.vcf").contains("+43 732 1234-11"));

        tap(list, 0, R.id.team_member_more_btn);
        assertTrue(phone.activity() instanceof ContactDetailsActivity);
    }

    /** Taps "add contact" and reads the vCard the app wrote and offers through its FileProvider. */
    private String saveContact(RecyclerView list, int position, String file) throws Exception {
        int started = phone.started.size();
        tap(list, position, R.id.team_member_share_btn);
        waitFor(() -> phone.started.size() > started);
        Intent view = lastStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals("content://at.evterel.br/external_files/" + file, view.getDataString());
        // The content URI points into the app's external files folder, and the read grant lets the
        // viewing app open it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the same file straight from disk as UTF-8, so callers can check what was written.
        return new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), file).toPath()), StandardCharsets.UTF_8);
    }

    // ---- job 4: contact details ----

    @Test
    public void contactDetailsReloadTheMemberOnStartAndShowEveryField() {
        openCouncil(STAHL, null);
        openFromDrawer("Betriebsrat", "Unser Team");
        int before = Phone.backend().requests().size();
        // Noting the log size first lets the test show that the details screen fetched the member
        // again from /single/120 when it started; the name stays empty until that load lands.
        tap(list(2), 0, R.id.team_member_more_btn);
        View screen = phone.activity().getWindow().getDecorView();
        waitFor(() -> !text(screen, R.id.team_member_name).isEmpty());
        assertTrue(requestsSince(before).stream().anyMatch(r -> r.contains("/single/120")));
        assertEquals("Vertrieb", text(screen, R.id.team_member_position));
        assertEquals("Mag. Maria Huber MBA", text(screen, R.id.team_member_name));
        assertEquals("Vorsitzende", text(screen, R.id.team_member_function));
        // Each field is shown with its label in front; the titles of the optional fields below
        // must be visible too.
        assertEquals("Telefon: +43 732 1234-10", text(screen, R.id.team_member_phone));
        assertEquals("E-Mail: maria.huber@betriebsrat.test", text(screen, R.id.team_member_email));
        assertEquals("Mobil: +43 664 1234567", text(screen, R.id.team_member_other_phone));
        assertEquals("Büro: betriebsrat@stahlwerk.test", text(screen, R.id.team_member_other_email));
        assertEquals("Sprechstunde: " + Phone.backend().councilUrl("101") + "/web/200", text(screen, R.id.team_member_link));
        assertEquals("Büro\nWerkstraße 1, 4020 Linz", text(screen, R.id.team_member_address));
        for (int title : new int[]{R.id.team_member_other_phone_title, R.id.team_member_other_email_title,
                R.id.team_member_link_title, R.id.team_member_address_title}) {
            assertTrue(screen.findViewById(title).isShown());
        }
        waitFor(() -> html(screen.findViewById(R.id.team_member_description)).contains("Ansprechpartnerin für Arbeitszeit und Gehalt."));
    }

    @Test
    public void anAddressWithATitleAndOnlyAStreetOrOnlyATownIsKept() throws Exception {
        PostItem member = new PostItem(new JSONObject("{\"post_type\": \"teammitglied\", \"person\": {\"address\": ["
                + "{\"title\": \"Büro\", \"street\": \"Werkstraße 1\"}, {\"title\": \"Lager\", \"zip-town\": \"4020 Linz\"}]}}"));
        // Each address keeps its title line and whichever of street or town it has; the text joins
        // entries with a blank line, while getAddresses joins title and part with a comma.
        assertEquals("Büro\nWerkstraße 1\n\nLager\n4020 Linz", member.getAddressesText());
        assertEquals(List.of("Büro, Werkstraße 1", "Lager, 4020 Linz"), member.getAddresses());
    }

    // ---- job 5: links in the details and images in HTML ----

    @Test
    public void linksInDetailsGoWhereTheirKindAsks() {
        RecyclerView list = openCouncil(STAHL, null);
        tap(list, 1, 0);
        // The text expected from the linked single post is the same from both details pages.
        followLinks("Betriebsrat Stahlwerk Linz, Werkstraße 1");
        back();

        idle(400);
        phone.tap("ÜBER UNS");
        waitFor(() -> html(detailsWeb()).contains("Wir vertreten die Interessen aller Beschäftigten."));
        followLinks("Betriebsrat Stahlwerk Linz, Werkstraße 1");
    }

    /** Follows each kind of link in the details on screen, coming back after each. */
    private void followLinks(String impressum) {
        WebView web = detailsWeb();
        String site = Phone.backend().councilUrl("101");

        // a "single" link is loaded by the app and shown as details
        int before = Phone.backend().requests().size();
        // Calling the client's shouldOverrideUrlLoading directly acts as a tap on the link, and
        // true means the app handled it itself. A single link on the council's own site is fetched
        // by the app and shown in a new details view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site + "/wp-json/meinbr/v2/single/201"));
        waitFor(() -> detailsWeb() != web && html(detailsWeb()).contains(impressum));
        assertTrue(requestsSince(before).stream().anyMatch(r -> r.contains("/single/201")));
        back();

        assertEquals(Intent.ACTION_VIEW, follow(web, "mailto:betriebsrat@stahlwerk.test").getAction());
        assertEquals(Intent.ACTION_DIAL, follow(web, "tel:+437321234").getAction());
        Intent browser = follow(web, "https://www.oegb.at/");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(null, browser.getComponent());

        // An API link on another host still becomes an explicit DetailsActivity intent, carrying
        // the link as apiLink with navType single.
        String api = "https://portal.example/wp-json/meinbr/v2/category/10";
        Intent details = follow(web, api);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("single", details.getStringExtra("navType"));
        assertEquals(api, details.getStringExtra("apiLink"));
        phone.activity().finish(); // its load from that unreachable host is not waited for
        phone.waitMs(100);
    }

    /** A tap on a link in the web view: the app takes it over and starts an intent for it. */
    private Intent follow(WebView web, String url) {
        int started = phone.started.size();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        waitFor(() -> phone.started.size() > started);
        Intent intent = lastStarted();
        // The app's own screens carry the link in the apiLink extra; intents for other apps carry
        // it as their data.
        assertEquals(url, intent.getComponent() == null ? intent.getDataString() : intent.getStringExtra("apiLink"));
        return intent;
    }

    @Test
    public void mailAndPhoneOnAPhoneWithNoAppForThemShowAToast() {
        RecyclerView list = openCouncil(STAHL, null);
        // a phone with no mail and no dialer app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, 1, 0);
        waitFor(() -> html(detailsWeb()).contains("Die Kernzeit endet künftig um 14 Uhr."));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, detailsWeb().getSettings().getMixedContentMode());
        // The same check runs on each web view this test reaches: post details, a web post, the
        // about tab and the web page fragment, plus the team buttons.
        noAppForLinks(detailsWeb());
        back();
        tap(list, 4, 0);
        noAppForLinks(phone.activity().findViewById(R.id.web_view));
        back();

        idle(400);
        phone.tap("ÜBER UNS");
        waitFor(() -> html(detailsWeb()).contains("Wir vertreten die Interessen aller Beschäftigten."));
        noAppForLinks(detailsWeb());

        openFromDrawer("Betriebsrat", "Unser Team");
        RecyclerView team = list(2);
        noAppFor(() -> tap(team, 0, R.id.team_member_call_btn));
        noAppFor(() -> tap(team, 0, R.id.team_member_email_btn));

        openFromDrawer("Rechtliches", "Betriebsvereinbarung");
        // The page opens as a WebFragment under tag "33", whose root's first child is its web
        // view.
        waitFor(() -> ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentByTag("33") instanceof WebFragment);
        View fragment = ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentByTag("33").getView();
        noAppForLinks((WebView) ((ViewGroup) fragment).getChildAt(0));
    }

    private void noAppForLinks(WebView web) {
        noAppFor(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:betriebsrat@stahlwerk.test"));
        noAppFor(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+437321234"));
    }

    /** A tap that no app on the phone takes: the app says so in a toast. */
    private void noAppFor(Runnable tap) {
        int toasts = ShadowToast.shownToastCount();
        tap.run();
        phone.waitMs(100);
        // Exactly one new toast with this text shows that the failed start was caught and
        // reported.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("No application available to view this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesInHtmlLoadThroughTheImageGetterAtTheTextWidth() throws Exception {
        TextView view = new TextView(app);
        String src = Phone.backend().baseUrl() + "bild/E2001A.png?w=48&h=16";
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The getter returns a drawable at once and loads the image behind it, so the span exists
        // now while its bounds change later.
        Spanned html = Html.fromHtml("<p>Plan <img src=\"" + src + "\"></p>", Html.FROM_HTML_MODE_LEGACY,
                new HtmlImageGetter(app, view), null);
        view.setText(html);
        Drawable image = html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
        // The expected width is the screen width less 44 dp; the expected height keeps the 3 to 1
        // ratio of the w=48 and h=16 in the query, so a 300 px width gives 100.
        int width = ViewUtils.getScreenWidth(app) - (int) ViewUtils.dpToPx(app, 44);
        // Polls up to 300 rounds of 20 ms looper time plus 20 ms of real sleep while the image
        // loads.
        for (int i = 0; i < 300 && image.getBounds().width() != width; i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertEquals(new Rect(0, 0, width, Math.round(width / 3f)), image.getBounds());
    }

    // ---- job 6: web pages ----

    @Test
    public void webPagesCarryTheKeyHideTheirHeaderAndAFormPostAsksForTheForm() {
        String key = Phone.backend().accessKey("103");
        String site = Phone.backend().councilUrl("103");
        RecyclerView list = openCouncil(KLINIK, key);
        tap(list, 4, 0);
        WebView web = phone.activity().findViewById(R.id.web_view);
        // A form web post loads with the key, hideHeader=true and form=1 in the query, and the key
        // is also sent as a request header.
        assertEquals(site + "/web/200?key=" + key + "&hideHeader=true&form=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(Map.of("key", key), shadowOf(web).getLastAdditionalHttpHeaders());
        back();

        // a category whose single post is a link shows that page in the list's place
        openFromDrawer("Rechtliches", "Betriebsvereinbarung");
        waitFor(() -> ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentByTag("33") instanceof WebFragment);
        View fragment = ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentByTag("33").getView();
        WebView page = (WebView) ((ViewGroup) fragment).getChildAt(0);
        // A page shown in place of a list gets the key and hideHeader but no form flag.
        assertEquals(site + "/web/160?key=" + key + "&hideHeader=true", shadowOf(page).getLastLoadedUrl());
        assertEquals(Map.of("key", key), shadowOf(page).getLastAdditionalHttpHeaders());
    }
}
