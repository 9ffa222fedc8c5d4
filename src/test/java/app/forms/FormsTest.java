/*
 * Robolectric UI tests that drive the app through Phone. Each test launches the app, opens a
 * council's company screen and reaches a form or poll from the contact tab or the drawer. It then
 * fills in rows and checks the toasts, the rendered rows and what Phone.backend() recorded. The
 * helpers share the phone field set by openCouncil and the docs folder created before each test.
 * waitFor advances the main looper and draws frames until a condition holds, and fails after about
 * 15 seconds of looper time.
 */
package app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.atlibrary.FloatLabeledTextView;
import at.evterel.br.AppApplication;
import at.evterel.br.MainActivity;
import at.evterel.br.R;
import at.evterel.br.views.company.CompanyActivity;
import at.evterel.br.views.company.details.FormsActivity;
import app.menu.FormLoader;
import app.repository.MenuRepository;
import app.session.SessionManager;
import standin.phone.Phone;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Forms and polls of Stahlwerk Linz, from its tab and its drawer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h740dp")
public class FormsTest {
    /**
     * Text of the council's entry in the start list; the tests both wait for it and tap it.
     */
    private static final String STAHL = "Betriebsrat Stahlwerk Linz (BR Stahl)";
    /**
     * Shown in place of a form's or poll's fields once it has been submitted; tests expect it
     * after a successful submit.
     */
    private static final String SUBMITTED = "Sie haben an dieser Umfrage bereits teilgenommen.";
    /**
     * Static so the static document helper can reach it. It is created anew and empty before each
     * test.
     */
    private static File docs;
    /**
     * Set by openCouncil; every helper that reads or taps the screen needs it first.
     */
    private Phone phone;

    @Before
    public void pickableDocuments() throws Exception {
        docs = Files.createTempDirectory("picked").toFile();
    }

    /** The stand-in is shared by all tests: what these submitted is forgotten again. */
    @After
    public void forgetSubmits() {
        // Drops what was stored under 101 for the contact form (300) and the poll (310), so
        // submissions(...).get(0) in a later test is that test's own entry.
        Phone.backend().forget("101", "300");
        Phone.backend().forget("101", "310");
    }

    /** Runs the app, drawing its frames as a phone does (the drawer slides on them), until done holds. */
    private void waitFor(BooleanSupplier done) {
        // At most 150 rounds of 100 ms looper time each, about 15 s, so a screen that never
        // appears fails the test instead of hanging it.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View screen = phone.activity().getWindow().getDecorView();
            // The bitmap takes the decor view's current size; createBitmap throws if either size
            // is 0.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            phone.waitMs(40);
        }
        // Checked once more after the loop, with phone.screen() as the failure message.
        assertTrue(phone.screen(), done.getAsBoolean());
    }

    private boolean shows(String text) {
        try {
            // phone.find signals a missing view with IllegalArgumentException, which is turned
            // into false here.
            return phone.find(text) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Taps after the app's double-tap guard (300 ms) has run out. */
    private void tap(String idOrText) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        phone.tap(idOrText);
    }

    /** Starts the app and picks Stahlwerk Linz. */
    private void openCouncil() {
        phone = new Phone().launch();
        // Advances four seconds of looper time first, so delayed startup work has run before
        // waitFor starts checking.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        waitFor(() -> phone.activity() instanceof MainActivity && shows(STAHL));
        tap(STAHL);
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        // The company screen counts as ready once CompanyActivity is current and its KONTAKT tab
        // is shown.
        waitFor(() -> phone.activity() instanceof CompanyActivity && shows("KONTAKT"));
    }

    private void openContactTab() {
        openCouncil();
        tap("KONTAKT");
        // The contact form is ready once its submit button Absenden is shown.
        waitFor(() -> shows("Absenden"));
    }

    /** Opens an entry of the drawer's Service group. */
    private void openFromDrawer(String entry) {
        DrawerLayout drawer = phone.activity().findViewById(R.id.view_main_drawer_layout);
        // Waits for the drawer to be fully hidden, so a drawer still sliding shut is not taken as
        // open.
        waitFor(() -> !drawer.isDrawerVisible(GravityCompat.END));
        tap("Menü");
        waitFor(() -> drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView list = phone.activity().findViewById(R.id.view_main_navigation_view_menu_list);
        list.scrollToPosition(0);
        phone.waitMs(100);
        // The third child next to the Service header shows "+" while the group is collapsed. It is
        // clicked only then, so an expanded group is left as it is.
        TextView indicator = (TextView) ((ViewGroup) phone.find("Service").getParent()).getChildAt(2);
        if (indicator.getText().toString().equals("+")) {
            // Same 400 ms as tap, to get past the double-tap guard.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            indicator.performClick();
        }
        // Scrolls to the end so the entry is bound to a view before tap looks it up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.waitMs(100);
        tap(entry);
        // A fresh form shows forms_title, and one already submitted shows SUBMITTED, so either
        // ends the wait.
        waitFor(() -> phone.activity() instanceof FormsActivity && (shows("forms_title") || shows(SUBMITTED)));
    }

    private List<View> rows() {
        ViewGroup container = phone.activity().findViewById(R.id.forms_container);
        List<View> rows = new ArrayList<>();
        // Every direct child of forms_container is one form row, in screen order. describe and the
        // index 13 used for the consent row rely on that order.
        for (int i = 0; i < container.getChildCount(); i++) rows.add(container.getChildAt(i));
        return rows;
    }

    /** The form's row whose floating label reads hint. */
    private View row(String hint) {
        for (View row : rows()) {
            FloatLabeledTextView label = row.findViewById(R.id.form_edit_floating);
            // Text-field rows carry form_edit_floating and button rows form_button_floating; rows
            // with neither are skipped.
            if (label == null) label = row.findViewById(R.id.form_button_floating);
            if (label != null && label.getHint().toString().equals(hint)) return row;
        }
        // Thrown when no row has that label, so the failure names the missing hint.
        throw new IllegalArgumentException(hint);
    }

    private void type(String hint, String text) {
        ((EditText) row(hint).findViewById(R.id.form_edit)).setText(text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the submit button and gives the message it shows, or null. */
    private String submit(String button) {
        ShadowToast.reset();
        tap(button);
        // The toasts are reset just before the tap, so null means the tap raised none.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** The picker answers with a document of the picked folder. */
    private void pick(String name) {
        // Short wait so the picker request has been handled before the pick answers it.
        phone.waitMs(100);
        phone.pick(new File(docs, name).getPath());
    }

    private static long submits() {
        // Counts the POST requests to the contact form's submit endpoint (form 300) in the
        // backend's request list.
        return Phone.backend().requests().stream().filter("POST /br/stahlwerk/wp-json/meinbr/v2/submit/300"::equals).count();
    }

    private static void document(String name, long bytes) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(docs, name), "rw")) {
            // setLength makes a file of exactly that many bytes without writing any content, which
            // is all the size checks need.
            file.setLength(bytes);
        }
    }

    /** Each row of the form as its kind and what it shows. */
    private List<String> describe() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) {
            FloatLabeledTextView label = row.findViewById(R.id.form_edit_floating);
            if (label == null) label = row.findViewById(R.id.form_button_floating);
            if (label != null) {
                // A row with form_edit is a text field; otherwise it is a button row such as the
                // date, time or file picker.
                out.add((row.findViewById(R.id.form_edit) != null ? "edit " : "button ") + label.getHint());
            } else if (row.findViewById(R.id.form_title) != null) {
                // A row with form_title holds a radio or checkbox group. Its first two children
                // are skipped, and every later child is one option, read through its form_text.
                StringBuilder options = new StringBuilder(row.findViewById(R.id.form_radio) != null ? "radio " : "checkbox ");
                options.append(text(row, R.id.form_title)).append(":");
                for (int i = 2; i < ((ViewGroup) row).getChildCount(); i++) options.append(" ").append(text(((ViewGroup) row).getChildAt(i), R.id.form_text));
                out.add(options.toString());
            } else if (row.findViewById(R.id.form_checkbox) != null) {
                // A checkbox row without a group title is the consent row.
                out.add("gdpr " + text(row, R.id.form_text));
            } else if (row.findViewById(R.id.form_text) != null) {
                Spanned html = (Spanned) ((TextView) row.findViewById(R.id.form_text)).getText();
                ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
                // A text row with an ImageSpan is named by the image's source; otherwise it is
                // named by its trimmed text.
                out.add(images.length > 0 ? "image " + images[0].getSource() : "text " + html.toString().trim());
            } else {
                // Anything else is the submit row, named by its button text.
                out.add("submit " + text(row, R.id.form_button));
            }
        }
        return out;
    }

    @Test
    public void theContactTabShowsEveryFieldKindWithDateAndTimePickers() {
        openContactTab();
        assertEquals("Kontakt zum Betriebsrat", text(phone.find("forms_title"), R.id.forms_title));
        assertEquals(Arrays.asList(
                "text Schreiben Sie uns, wir antworten vertraulich.",
                "image " + Phone.backend().baseUrl() + "bild/E2001A.png?w=48&h=16",
                "edit Name *", "edit E-Mail *", "edit Telefon *", "edit Nachricht *", "button Anhang",
                "radio Anrede: Frau Herr Divers", "checkbox Themen: Arbeitszeit Gehalt Urlaub",
                "button Wunschtermin", "button Uhrzeit",
                "radio Rückruf gewünscht?: Ja Nein", "checkbox Antwort per: E-Mail Telefon",
                "gdpr Ich stimme der Datenschutzerklärung zu.", "submit Absenden"), describe());

        row("Wunschtermin").performClick();
        // Clicking the row opens a DatePickerDialog. Months are zero-based, so month 0 appears as
        // 01 in the day.month.year text.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, 0, 7);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the picked value reaches the row before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("07.01.2025", text(row("Wunschtermin"), R.id.form_button_text));
        // Once a value is set, the row shows its delete button.
        assertTrue(row("Wunschtermin").findViewById(R.id.form_delete_button).isShown());

        row("Uhrzeit").performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 appear zero-padded as 09:05.
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:05", text(row("Uhrzeit"), R.id.form_button_text));
    }

    @Test
    public void submitShowsTheMessageOfEachFailedCheckThenSendsTheFormAndItLoadsAsSubmitted() {
        openContactTab();
        // Compared against its value at the start, so only this test's own submit is counted.
        long sentBefore = submits();
        // With everything empty, the first submit raises no toast. No submit before consent sends
        // anything, as the count check after the last of them shows.
        assertNull(submit("Absenden"));
        type("Name *", "Max Muster");
        String email = "Bitte geben Sie im Feld „E-Mail“ eine gültige E-Mail-Adresse ein.";
        assertEquals(email, submit("Absenden"));
        // max@example, which has no dot after the @, is still refused with the same message.
        type("E-Mail *", "max@example");
        assertEquals(email, submit("Absenden"));
        type("E-Mail *", "max@example.at");
        type("Telefon *", "Telefon");
        // Letters alone fail the phone check, while +43 732 123456, with a plus and spaces,
        // passes.
        assertEquals("Bitte geben Sie im Feld „Telefon“ eine gültige Telefonnummer ein.", submit("Absenden"));
        type("Telefon *", "+43 732 123456");
        assertEquals("Bitte füllen Sie das Feld „Nachricht“ aus.", submit("Absenden"));
        type("Nachricht *", "Bitte um Rückruf.");
        assertEquals("Bitte stimmen Sie der Datenschutzerklärung zu.", submit("Absenden"));
        assertEquals(sentBefore, submits());

        // Index 13 is the consent row, the 14th entry of describe's list.
        rows().get(13).findViewById(R.id.form_checkbox).performClick();
        // With consent given, no toast appears, and the thank-you text then replaces the form.
        assertNull(submit("Absenden"));
        waitFor(() -> shows("Danke! Wir melden uns in Kürze."));
        assertEquals(sentBefore + 1, submits());
        // Only form_id and the filled text fields are sent, each key mapped to a one-element list.
        // The untouched radios, checkboxes and pickers send nothing.
        assertEquals(List.of(Map.of("form_id", List.of("300"), "name", List.of("Max Muster"), "email", List.of("max@example.at"),
                "telefon", List.of("+43 732 123456"), "nachricht", List.of("Bitte um Rückruf."))), Phone.backend().submissions("101", "300"));

        // Reopened from the drawer, the form shows SUBMITTED and no submit button.
        openFromDrawer("Kontaktformular");
        assertTrue(shows(SUBMITTED));
        assertFalse(shows("Absenden"));
    }

    @Test
    public void aPollKeepsToMaxOptionsAsksForTheFreeTextThenSendsItsChoicesAndLoadsAsSubmitted() {
        openCouncil();
        openFromDrawer("Umfrage Kantine");
        tap("Vegetarisch");
        tap("Salatbar");
        ShadowToast.reset();
        // With Vegetarisch and Salatbar ticked, a third tick is refused with the toast naming the
        // limit of 2. Unticking Salatbar then frees the slot taken by Anderes.
        tap("Suppe");
        assertEquals("Sie können höchstens 2 Optionen auswählen.", ShadowToast.getTextOfLatestToast());
        tap("Salatbar");
        tap("Anderes");
        // Ticking Anderes makes its free-text field required.
        assertEquals("Bitte füllen Sie das Feld „Anderes“ aus.", submit("Abstimmen"));
        ((EditText) ((View) phone.find("Anderes").getParent().getParent()).findViewById(R.id.form_edit)).setText("Pizza");
        tap("Ja");
        assertNull(submit("Abstimmen"));
        waitFor(() -> shows("Danke für Ihre Teilnahme!"));

        // Ja is sent under option[], and the ticked choices under indexed keys, with the free text
        // Pizza sent in place of Anderes.
        assertEquals(List.of(Map.of("poll_id", List.of("310"), "user_id", List.of(SessionManager.getInstance().getPollUserId()),
                "option[]", List.of("Ja"), "option[0]", List.of("Vegetarisch"), "option[1]", List.of("Pizza"))),
                Phone.backend().submissions("101", "310"));
        // Each sent choice is counted once in the poll's votes.
        assertEquals(Map.of("Ja", 1, "Vegetarisch", 1, "Pizza", 1), Phone.backend().pollVotes("101", "310"));

        phone.back();
        // Leaves the poll screen and switches to another tab before reopening the poll, which must
        // then load as submitted.
        tap("TERMINE");
        openFromDrawer("Umfrage Kantine");
        assertTrue(shows(SUBMITTED));
        assertFalse(shows("Abstimmen"));
    }

    @Test
    public void aPickedFileIsCopiedShownRefusedWhenTooBigAndSentWithTheForm() throws Exception {
        // 3 MiB gets the "too big" toast; 300 KiB is accepted.
        document("gross.pdf", 3 * 1024 * 1024);
        document("brief.pdf", 300 * 1024);
        openContactTab();
        View file = row("Anhang");
        file.performClick();
        phone.waitMs(100);
        // The last intent the app started: a chooser wrapping an ACTION_GET_CONTENT intent limited
        // to images and PDFs.
        Intent chooser = phone.started.get(phone.started.size() - 1);
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(List.of("image/*", "application/pdf"), Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));

        ShadowToast.reset();
        pick("gross.pdf");
        assertEquals("Die Datei ist zu groß.", ShadowToast.getTextOfLatestToast());
        // A refused file leaves the row empty and shows no delete button.
        assertEquals("", text(file, R.id.form_button_text));
        assertFalse(file.findViewById(R.id.form_delete_button).isShown());

        file.performClick();
        pick("brief.pdf");
        // 300 KiB is 307200 bytes, and 307200 / 1048576 ≈ 0.293, shown with two decimals as 0.29
        // MB.
        assertEquals("brief.pdf - 0.29 MB", text(file, R.id.form_button_text));
        assertTrue(file.findViewById(R.id.form_delete_button).isShown());
        assertFalse(file.findViewById(R.id.form_button_icon).isShown());
        // The picked file is copied, under its own name, into the activity's cache directory.
        assertEquals(300 * 1024, new File(phone.activity().getCacheDir(), "brief.pdf").length());

        List<String> sent = sendWithAttachment();
        // Sent under a 36-character name of hex digits and dashes that keeps the .pdf extension,
        // followed by the byte count.
        assertTrue(String.valueOf(sent), sent.get(0).matches("[0-9a-f-]{36}\\.pdf \\(307200 Bytes\\)"));
    }

    /** Fills in the contact form's required fields, agrees, sends it and returns the attachment it sent. */
    private List<String> sendWithAttachment() {
        type("Name *", "Max Muster");
        type("E-Mail *", "max@example.at");
        type("Telefon *", "0732 123456");
        type("Nachricht *", "Im Anhang.");
        rows().get(13).findViewById(R.id.form_checkbox).performClick();
        assertNull(submit("Absenden"));
        waitFor(() -> shows("Danke! Wir melden uns in Kürze."));
        // Attachments are sent under the key anhang. Submissions of 300 are dropped after each
        // test, so index 0 is this test's submission.
        return Phone.backend().submissions("101", "300").get(0).get("anhang");
    }

    @Test
    public void onOlderSdksTheFilePickerStandInPicksAndTheSizeRuleStillHolds() throws Exception {
        document("gross.pdf", 3 * 1024 * 1024);
        document("brief.pdf", 300 * 1024);
        openContactTab();
        shadowOf(phone.activity().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to P for the older-SDK branch. The finally restores it, because the
        // static field would otherwise stay lowered for later tests in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            View file = row("Anhang");
            file.performClick();
            phone.waitMs(100);
            Intent picker = phone.started.get(phone.started.size() - 1);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // The default of true makes this fail if the extra is missing, so it must be present
            // and false; on this SDK the picker is started directly, with no chooser.
            assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

            ShadowToast.reset();
            pick("gross.pdf");
            assertEquals("Die Datei ist zu groß.", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(file, R.id.form_button_text));

            file.performClick();
            pick("brief.pdf");
            assertEquals("brief.pdf - 0.29 MB", text(file, R.id.form_button_text));
            assertTrue(file.findViewById(R.id.form_delete_button).isShown());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void untickingAnOptionKeepsTheFreeTextThatNamesIt() {
        openCouncil();
        openFromDrawer("Umfrage Kantine");
        tap("Anderes");
        ((EditText) ((View) phone.find("Anderes").getParent().getParent()).findViewById(R.id.form_edit)).setText("Suppe mit Brot");
        // Ticks and then unticks Suppe. The free text containing that word must survive and be the
        // only value of option[0].
        tap("Suppe");
        tap("Suppe");
        tap("Ja");
        assertNull(submit("Abstimmen"));
        waitFor(() -> shows("Danke für Ihre Teilnahme!"));
        assertEquals(List.of("Suppe mit Brot"), Phone.backend().submissions("101", "310").get(0).get("option[0]"));
    }

    @Test
    public void aPickedFileWithoutExtensionIsSentWithTheForm() throws Exception {
        // A name without a dot, so the sent name is expected with no extension at all.
        document("Lohnzettel", 1000);
        openContactTab();
        row("Anhang").performClick();
        pick("Lohnzettel");
        List<String> sent = sendWithAttachment();
        assertTrue(String.valueOf(sent), sent.get(0).matches("[0-9a-f-]{36} \\(1000 Bytes\\)"));
    }

    @Test
    public void onOlderSdksThePickerTakesAPdfWithAnUpperCaseExtension() throws Exception {
        // Upper-case extension, which the older-SDK picker must still accept as a PDF.
        document("SCAN.PDF", 300 * 1024);
        openContactTab();
        shadowOf(phone.activity().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            View file = row("Anhang");
            file.performClick();
            pick("SCAN.PDF");
            assertEquals("SCAN.PDF - 0.29 MB", text(file, R.id.form_button_text));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A form or poll that names no upload limit gets the 32 MiB one, as when it has no settings. */
    @Test
    public void aFormOrPollWithoutAnUploadLimitTakesTheDefault() {
        // FormLoader is driven directly, without the UI, with parseResponse called through
        // reflection.
        FormLoader loader = new FormLoader((AppApplication) RuntimeEnvironment.getApplication());
        for (String kind : new String[]{"form", "poll"}) {
            // Each JSON has a form or poll section holding only submit-message and no size limit;
            // the object ids 9form and 9poll keep the two results apart.
            ReflectionHelpers.callInstanceMethod(loader, "parseResponse", ClassParameter.from(String.class,
                    "{\"object_id\": \"9" + kind + "\", \"post_type\": \"" + kind + "\", \"title\": \"Anfrage\", \""
                            + kind + "\": {\"submit-message\": \"Danke!\"}, \"content\": []}"));
            // 32 × 1024 × 1024 = 33554432 bytes, read back through MenuRepository, where
            // parseResponse stored the parsed form.
            assertEquals(Integer.valueOf(32 * 1024 * 1024), MenuRepository.getInstance().getForm("9" + kind).getMaxFileSize());
        }
    }
}
