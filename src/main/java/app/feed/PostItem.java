/*
 * Turns one JSON feed entry into a display-ready item. The constructor reads the shared fields
 * first: ids, type, plain-text title and preview, millisecond timestamps, image, self link, HTML
 * content wrapped into a full page, tracking and icon. It then dispatches on post_type to exactly
 * one parser that fills the type-specific fields. Event entries get location text and formatted
 * start and end strings, person entries get a full name plus contact lists and joined multi-line
 * texts, and most other types get dd.MM.yyyy dates. All derived strings are built once during
 * construction; the getters return the stored values, and getDateTimeRange joins two of them.
 */
package app.feed;

import android.text.Html;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.ui.UiUtils;
import app.util.DateUtils;

import at.evterel.br.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String fields start as empty strings, and the timestamp fields start at -1, so an absent JSON
 * key leaves a value that the later isEmpty and > 0 checks treat as missing.
 */
public class PostItem {

    /**
     * Stays null unless the entry holds a "tracking" object, so callers of getTracking must handle
     * null.
     */
    TrackingInfo tracking = null;

    private String linksText = "";
    /**
     * Not read from the JSON; it starts true and changes only through setEnabled.
     */
    boolean enabled = true;
    private String preview = "";
    private String previewHtml = "";
    private String selfLink = "";
    private String content = "";
    private String eventInfo = "";
    private String startDate = "";
    private String endDate = "";
    /**
     * Event display strings, filled only by parseEvent. startDateTime and endTime are the two
     * halves that getDateTimeRange joins.
     */
    private String day = "", month = "", startText = "", endText = "", startDateTime = "", endTime = "";
    private String personTitle = "", personFunction = "", firstname = "", lastname = "", fullName = "", nameAdd = "", position = "";
    /**
     * The *Lines lists hold "title: value" display lines. For emails and phones they skip the
     * first array entry, which is kept separately in email1Text and phone1Text; for links they
     * take every entry. addressBlocks holds the multi-line form of each address.
     */
    private ArrayList<String> emailLines = new ArrayList<>();
    private ArrayList<String> linkLines = new ArrayList<>();
    private ArrayList<String> phoneLines = new ArrayList<>();
    private ArrayList<String> addressBlocks = new ArrayList<>();
    /**
     * Raw values: every non-empty email, link url and phone number, including the first one. The
     * addresses list holds the one-line, comma-joined form of each address.
     */
    private ArrayList<String> emails = new ArrayList<>();
    private ArrayList<String> linkUrls = new ArrayList<>();
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> addresses = new ArrayList<>();
    private String addressesText = "", emailsText = "", phonesText = "";
    private String email1Text = "", phone1Text = "";
    private String email1 = "", phone1 = "";
    private String title = "";
    private String postType = "";
    private String icon = "";
    /**
     * The fallback resource; it is kept whenever the icon name matches no case in the
     * constructor's switch.
     */
    private int iconRes = R.mipmap.icon_default_tab_icon_active;
    private String iconUrl = "";
    protected String objectId = "";
    private JSONObject json = null;
    /**
     * -1 means absent. After the constructor's conversion, a present value is in milliseconds.
     */
    private long date = -1;
    private long datePublic = -1;
    private String imageUrl = "";
    private String imageCaption = "";
    /**
     * Read raw from the "event" object; parseEvent converts positive second values to milliseconds
     * before formatting them.
     */
    private long eventStart = -1;
    private long eventEnd = -1;
    private String locationName = "";
    private String locationStreet = "";
    private String locationZip = "";
    private String linkTitle = "";
    private String linkUrl = "";
    private boolean linkBlank = false;

    /**
     * hasForm is set by the mere presence of a "form" key on a "post" entry; formEnabled needs the
     * value "1" as well.
     */
    private boolean hasForm = false;
    private boolean formEnabled = false;

    public PostItem(JSONObject src) {
        // A null source leaves every field at its default, with no dispatch and the default
        // iconRes.
        if (src == null) return;

        this.json = src;
        objectId = src.optString("object_id", "");
        postType = src.optString("post_type", "");

        String previewOrig = src.optString("preview", "");
        // Jsoup's text() drops all markup, so preview is plain text. An empty input skips the
        // parse and stays "".
        preview = (TextUtils.isEmpty(previewOrig) ? "" : Jsoup.parse(previewOrig).text());
        previewHtml = src.optString("preview_html", "");

        if (!TextUtils.isEmpty(previewHtml)) {
            // The globalCss placeholder is swapped for a style block built from the settings'
            // webview CSS plus a 16px bottom-padding rule. Only previewHtml gets that padding
            // rule.
            if (previewHtml.contains(AppConstants.globalCss)) {
                String css = SessionManager.getInstance().getSettings().getWebviewCss();
                css = "<style>" + css + "body { padding-bottom: 16px !important; }</style>";
                previewHtml = previewHtml.replace(AppConstants.globalCss, css);
            }
        }

        // Html.fromHtml decodes entities and drops tags, so the stored title is plain text.
        title = Html.fromHtml(src.optString("title", "")).toString();
        date = src.optLong("date", -1);

        // 10-digit timestamps are in seconds
        if (UiUtils.countDigits(date) == 10)
            date *= 1000;

        datePublic = src.optLong("date_public", -1);

        // Same seconds-to-milliseconds rule as for date. 1700000000 becomes 1700000000000, while a
        // 13-digit millisecond value is left unchanged.
        if (UiUtils.countDigits(datePublic) == 10)
            datePublic *= 1000;

        JSONObject img = src.optJSONObject("featured-image");
        if (img != null) {
            imageUrl = img.optString("url", "");
            imageCaption = img.optString("caption", "");
        }

        // selfLink comes from the "self" key inside "_links" and stays empty if either is missing.
        JSONObject links = src.optJSONObject("_links");
        if (links != null)
            selfLink = links.optString("self", "");

        content = src.optString("content", "");

        // The placeholder substitution runs on the received content before any header is
        // prepended. Unlike previewHtml, no padding rule is added here.
        if (content.contains(AppConstants.globalCss)) {
            String css = SessionManager.getInstance().getSettings().getWebviewCss();
            css = "<style>" + css + "</style>";
            content = content.replace(AppConstants.globalCss, css);
        }

        // Fragments are turned into a full page by prepending htmlHeaderDefault and closing the
        // body and html tags. Only the exact lowercase tag "<html>" counts as already complete.
        // Empty content stays empty, so callers can still test it with isEmpty.
        if (!TextUtils.isEmpty(content) && !content.contains("<html>")) {
            content = AppConstants.htmlHeaderDefault + content + "</body></html>";
        }

        JSONObject tr = src.optJSONObject("tracking");
        if (tr != null) {
            tracking = new TrackingInfo(tr);
        }

        icon = src.optString("icon", "");

        // An icon value starting with "http" is treated as a remote image. icon keeps the URL
        // itself, so the switch below falls to default and iconRes stays the fallback while
        // iconUrl is set.
        if (icon.startsWith("http")) {
            iconUrl = icon;
        } else {
            // Bare names get the prefix the switch expects: "news" becomes "icon_news". Names that
            // already carry it are kept as they are, and an empty value stays empty and maps to
            // the fallback.
            if (!TextUtils.isEmpty(icon) && !icon.startsWith("icon_")) {
                icon = "icon_" + icon;
            }
        }

        // Maps a prefixed icon name to its bundled mipmap resource. Any unknown name, including a
        // URL or an empty string, resets iconRes to the fallback.
        switch (icon) {
            case "icon_home":
                iconRes = R.mipmap.icon_home;
                break;

            case "icon_team":
                iconRes = R.mipmap.icon_team;
                break;

            case "icon_contact":
                iconRes = R.mipmap.icon_contact;
                break;

            case "icon_info":
                iconRes = R.mipmap.icon_info;
                break;

            case "icon_news":
                iconRes = R.mipmap.icon_news;
                break;

            case "icon_voucher":
                iconRes = R.mipmap.icon_voucher;
                break;

            case "icon_faq":
                iconRes = R.mipmap.icon_faq;
                break;

            case "icon_legal":
                iconRes = R.mipmap.icon_legal;
                break;

            case "icon_imprint":
                iconRes = R.mipmap.icon_imprint;
                break;

            case "icon_survey":
                iconRes = R.mipmap.icon_survey;
                break;

            case "icon_services":
                iconRes = R.mipmap.icon_services;
                break;

            case "icon_events":
                iconRes = R.mipmap.icon_events;
                break;

            case "icon_message":
                iconRes = R.mipmap.icon_message;
                break;

            case "icon_data_protection":
                iconRes = R.mipmap.icon_data_protection;
                break;

            case "icon_member":
                iconRes = R.mipmap.icon_member;
                break;

            case "icon_facebook":
                iconRes = R.mipmap.icon_facebook;
                break;

            case "icon_more":
                iconRes = R.mipmap.icon_more;
                break;

            default:
                iconRes = R.mipmap.icon_default_tab_icon_active;
        }

        // Runs last because the parsers read date, datePublic and other fields already set above,
        // in particular the millisecond-converted timestamps. Exactly one parser runs per entry.
        switch (postType) {
            case "veranstaltung":
                parseEvent(src);
                break;

            case "faq":
                parseFaq(src);
                break;

            case "sticky":
                parseSticky(src);
                break;

            case "news":
                parseNews(src);
                break;

            case "post":
                parsePost(src);
                break;

            case "notification":
                parseNotification(src);
                break;

            case "teammitglied":
                parsePerson(src);
                break;

            // Any other type, including an empty post_type, gets both dates formatted.
            default:
                parseDates(src);
                break;
        }
    }

    /**
     * Formats date into startDate and datePublic into endDate as dd.MM.yyyy. A value of zero or
     * below leaves the matching string empty.
     */
    private void parseDates(JSONObject src) {
        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            startDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
        if (datePublic > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(datePublic);
            endDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
    }

    /**
     * Notifications get only startDate, produced by DateUtils.formatRelativeDate with dd.MM.yyyy
     * passed as its pattern; endDate stays empty.
     */
    private void parseNotification(JSONObject src) {
        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            startDate = DateUtils.formatRelativeDate(date, "dd.MM.yyyy");
        }
    }

    private void parsePost(JSONObject src) {
        // The key's presence alone marks a form, even when its value is "0". linkUrl is taken from
        // "permalink" only in this case.
        if (src.has("form")) {
            hasForm = true;

            String formValue = src.optString("form", "0");

            // Only the string "1" enables the form. A numeric 1 also reads as "1" through
            // optString, while any other value, such as true, leaves it disabled.
            if ("1".equals(formValue)) {
                formEnabled = true;
            }

            linkUrl = src.optString("permalink", "");
        }

        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            startDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }

        if (datePublic > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(datePublic);
            endDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
    }

    /**
     * Same date formatting as parseDates.
     */
    private void parseNews(JSONObject src) {
        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            startDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
        if (datePublic > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(datePublic);
            endDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
    }

    /**
     * Sticky entries keep only the shared fields, so startDate and endDate stay empty.
     */
    private void parseSticky(JSONObject src) {
    }

    /**
     * Same date formatting as parseDates.
     */
    private void parseFaq(JSONObject src) {
        if (date > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            startDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
        if (datePublic > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(datePublic);
            endDate = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy");
        }
    }

    /**
     * Reads the optional "event" object into start and end, location and link fields, then derives
     * eventInfo and the display strings. Without an "event" object, eventInfo becomes "" and the
     * bounds stay -1.
     */
    private void parseEvent(JSONObject src) {
        JSONObject ev = src.optJSONObject("event");
        if (ev != null) {
            eventStart = ev.optLong("start", -1);
            eventEnd = ev.optLong("end", -1);

            JSONObject loc = ev.optJSONObject("location");
            if (loc != null) {
                locationName = loc.optString("name", "");
                locationStreet = loc.optString("street", "");
                locationZip = loc.optString("zip", "");
            }

            JSONObject link = ev.optJSONObject("link");
            if (link != null) {
                linkTitle = link.optString("title", "");
                linkUrl = link.optString("url", "");
                linkBlank = link.optBoolean("blank", false);
            }
        }

        // Name goes on its own line, and street and zip are joined by ", ". For example, name
        // "Hall", street "Main St 1" and zip "1010" give "Hall\nMain St 1, 1010"; name plus zip
        // only gives "Hall\n1010". All three empty give "".
        if (!TextUtils.isEmpty(locationName) && !TextUtils.isEmpty(locationStreet) && !TextUtils.isEmpty(locationZip)) {
            eventInfo = locationName + "\n" + locationStreet + ", " + locationZip;
        } else if (!TextUtils.isEmpty(locationName) && TextUtils.isEmpty(locationStreet) && TextUtils.isEmpty(locationZip)) {
            eventInfo = locationName;
        } else if (TextUtils.isEmpty(locationName) && !TextUtils.isEmpty(locationStreet) && !TextUtils.isEmpty(locationZip)) {
            eventInfo = locationStreet + ", " + locationZip;
        } else if (TextUtils.isEmpty(locationName) && !TextUtils.isEmpty(locationStreet) && TextUtils.isEmpty(locationZip)) {
            eventInfo = locationStreet;
        } else if (TextUtils.isEmpty(locationName) && TextUtils.isEmpty(locationStreet) && !TextUtils.isEmpty(locationZip)) {
            eventInfo = locationZip;
        } else if (!TextUtils.isEmpty(locationName) && TextUtils.isEmpty(locationStreet) && !TextUtils.isEmpty(locationZip)) {
            eventInfo = locationName + "\n" + locationZip;
        } else if (!TextUtils.isEmpty(locationName) && !TextUtils.isEmpty(locationStreet) && TextUtils.isEmpty(locationZip)) {
            eventInfo = locationName + "\n" + locationStreet;
        } else {
            eventInfo = "";
        }

        // Conversion happens only for positive values, so -1 is never scaled. The three branches
        // cover both bounds, start only, and end only.
        if (eventStart > 0 && eventEnd > 0) {
            if (UiUtils.countDigits(eventStart) == 10)
                eventStart *= 1000;

            if (UiUtils.countDigits(eventEnd) == 10)
                eventEnd *= 1000;

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(eventStart);

            Calendar ce = Calendar.getInstance();
            ce.setTimeInMillis(eventEnd);

            // The day is zero-padded to two digits, so the 5th becomes "05". Calendar.MONTH is
            // 0-based and indexes the default-locale full month names.
            day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
            month = (new DateFormatSymbols()).getMonths()[c.get(Calendar.MONTH)];

            startText = DateUtils.formatDate(c.getTime(), "EEEE, d. MMMM yyyy HH:mm");
            // A time of exactly 00:00 is treated as "no time given", so removing " 00:00" leaves
            // only the date part.
            if (startText.contains(" 00:00")) {
                startText = startText.replace(" 00:00", "");
            }

            endText = DateUtils.formatDate(ce.getTime(), "EEEE, d. MMMM yyyy HH:mm");
            if (endText.contains(" 00:00")) {
                endText = endText.replace(" 00:00", "");
            }

            // Decides whether endTime repeats the date. On the same day only the end clock time is
            // kept; on different days the full end date is kept.
            boolean isSameDay = DateUtils.isSameDay(c, ce);

            startDateTime = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy HH:mm");
            boolean startTimeZero = startDateTime.contains(" 00:00");

            // Worked example: on the same day, 14:00 to 16:30 gives startDateTime "dd.MM.yyyy
            // 14:00" and endTime "16:30", so getDateTimeRange shows "dd.MM.yyyy 14:00 - 16:30". An
            // end at 00:00 leaves endTime empty, and the range shows only the start.
            if (isSameDay) {
                if (startTimeZero) {
                    startDateTime = startDateTime.replace(" 00:00", "");
                }

                endTime = DateUtils.formatDate(ce.getTime(), "HH:mm");
                if (endTime.contains("00:00")) {
                    endTime = endTime.replace("00:00", "");
                }
            } else {
                // On different days the end keeps its full dd.MM.yyyy date, with a midnight time
                // dropped the same way as the start's.
                if (startTimeZero) {
                    startDateTime = startDateTime.replace(" 00:00", "");
                }

                endTime = DateUtils.formatDate(ce.getTime(), "dd.MM.yyyy HH:mm");
                if (endTime.contains(" 00:00")) {
                    endTime = endTime.replace(" 00:00", "");
                }
            }

        } else if (eventStart > 0) {
            // Start-only events still get day, month, startText and a startDateTime with midnight
            // removed.
            if (UiUtils.countDigits(eventStart) == 10)
                eventStart *= 1000;

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(eventStart);

            day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
            month = (new DateFormatSymbols()).getMonths()[c.get(Calendar.MONTH)];
            startText = DateUtils.formatDate(c.getTime(), "EEEE, d. MMMM yyyy HH:mm");
            if (startText.contains(" 00:00")) {
                startText = startText.replace(" 00:00", "");
            }

            startDateTime = DateUtils.formatDate(c.getTime(), "dd.MM.yyyy HH:mm");
            if (startDateTime.contains(" 00:00")) {
                startDateTime = startDateTime.replace(" 00:00", "");
            }

            if (eventEnd > 0) {
                if (UiUtils.countDigits(eventEnd) == 10)
                    eventEnd *= 1000;

                Calendar ce = Calendar.getInstance();
                ce.setTimeInMillis(eventEnd);
                endText = DateUtils.formatDate(ce.getTime(), "EEEE, d. MMMM yyyy HH:mm");
                if (endText.contains(" 00:00")) {
                    endText = endText.replace(" 00:00", "");
                }

                endTime = DateUtils.formatDate(ce.getTime(), "dd.MM.yyyy HH:mm");
                if (endTime.contains(" 00:00")) {
                    endTime = endTime.replace(" 00:00", "");
                }
            }
        } else {
            // End-only events get only endText and endTime; day, month and the start strings stay
            // empty.
            if (eventEnd > 0) {
                if (UiUtils.countDigits(eventEnd) == 10)
                    eventEnd *= 1000;

                Calendar ce = Calendar.getInstance();
                ce.setTimeInMillis(eventEnd);
                endText = DateUtils.formatDate(ce.getTime(), "EEEE, d. MMMM yyyy HH:mm");
                if (endText.contains(" 00:00")) {
                    endText = endText.replace(" 00:00", "");
                }

                endTime = DateUtils.formatDate(ce.getTime(), "dd.MM.yyyy HH:mm");
                if (endTime.contains(" 00:00")) {
                    endTime = endTime.replace(" 00:00", "");
                }
            }
        }
    }

    /**
     * Builds the name and contact fields from the "person" object. Without that object every
     * person field stays empty.
     */
    private void parsePerson(JSONObject src) {
        JSONObject person = src.optJSONObject("person");
        if (person != null) {
            personTitle = person.optString("title", "");
            personFunction = person.optString("function", "");
            firstname = person.optString("firstname", "");
            lastname = person.optString("lastname", "");
            nameAdd = person.optString("nameadd", "");
            // The optional title and name suffix are each joined with a single space. Title "Dr."
            // with first name F and last name L gives "Dr. F L"; adding suffix S gives "Dr. F L
            // S".
            fullName = (TextUtils.isEmpty(personTitle) ? "" : personTitle + " ") + firstname + " " + lastname + (TextUtils.isEmpty(nameAdd) ? "" : " " + nameAdd);
            position = person.optString("position", "");

            JSONArray emailArray = person.optJSONArray("email");

            if (emailArray != null) {
                int count = emailArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject email = emailArray.optJSONObject(i);
                    if (email != null) {
                        String title = email.optString("title", "");
                        String value = email.optString("address", "");

                        if (!TextUtils.isEmpty(value)) {
                            emails.add(value);

                            boolean isTitleEmpty = TextUtils.isEmpty(title);

                            // The split uses the array index, not the count of accepted entries.
                            // If entry 0 has no address, email1 stays empty and every later
                            // address goes to emailLines.
                            if (i == 0) {
                                if (isTitleEmpty) {
                                    email1Text = value;
                                } else {
                                    // Collapses a doubled colon when the title already ends with
                                    // one: title "Mail:" gives "Mail:: x", which becomes "Mail:
                                    // x".
                                    String temp = title + ": " + value;
                                    if (temp.contains("::")) {
                                        temp = temp.replace("::", ":");
                                    }
                                    email1Text = temp;
                                }

                                email1 = value;
                            } else {
                                String temp = value;
                                if (!isTitleEmpty) {
                                    temp = title + ": " + value;
                                    if (temp.contains("::")) {
                                        temp = temp.replace("::", ":");
                                    }
                                }
                                emailLines.add(temp);
                            }
                        }
                    }
                }
            }

            // Joins emailLines with newlines, so emailsText excludes the first address, which is
            // shown through email1Text.
            StringBuilder emailsAll = new StringBuilder();

            for (String line : emailLines) {
                if (emailsAll.length() != 0) {
                    emailsAll.append("\n");
                }
                emailsAll.append(line);
            }
            emailsText = emailsAll.toString();

            // Unlike emails and phones, every link with a url goes into linkLines, so linksText
            // includes the first one.
            JSONArray linkArray = person.optJSONArray("link");

            if (linkArray != null) {
                int count = linkArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject link = linkArray.optJSONObject(i);
                    if (link != null) {
                        String title = link.optString("title", "");
                        String value = link.optString("url", "");

                        if (!TextUtils.isEmpty(value)) {
                            linkUrls.add(value);

                            String temp = value;
                            if (!TextUtils.isEmpty(title)) {
                                temp = title + ": " + value;
                                if (temp.contains("::")) {
                                    temp = temp.replace("::", ":");
                                }
                            }
                            linkLines.add(temp);
                        }
                    }
                }
            }

            StringBuilder linksAll = new StringBuilder();

            for (String line : linkLines) {
                if (linksAll.length() != 0) {
                    linksAll.append("\n");
                }
                linksAll.append(line);
            }
            linksText = linksAll.toString();

            // Mirrors the email handling: array entry 0 fills phone1 and phone1Text, and later
            // numbers go to phoneLines.
            JSONArray phoneArray = person.optJSONArray("phone");

            if (phoneArray != null) {
                int count = phoneArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject phone = phoneArray.optJSONObject(i);
                    if (phone != null) {
                        String title = phone.optString("title", "");
                        String value = phone.optString("number", "");

                        if (!TextUtils.isEmpty(value)) {
                            phones.add(value);

                            if (i == 0) {
                                if (TextUtils.isEmpty(title)) {
                                    phone1Text = value;
                                } else {
                                    String temp = title + ": " + value;
                                    if (temp.contains("::")) {
                                        temp = temp.replace("::", ":");
                                    }
                                    phone1Text = temp;
                                }
                                phone1 = value;
                            } else {
                                String temp = value;
                                if (!TextUtils.isEmpty(title)) {
                                    temp = title + ": " + value;
                                    if (temp.contains("::")) {
                                        temp = temp.replace("::", ":");
                                    }
                                }
                                phoneLines.add(temp);
                            }
                        }
                    }
                }
            }

            // phonesText therefore excludes the first number.
            StringBuilder phonesAll = new StringBuilder();

            for (String line : phoneLines) {
                if (phonesAll.length() != 0) {
                    phonesAll.append("\n");
                }
                phonesAll.append(line);
            }
            phonesText = phonesAll.toString();

            // Each address yields a multi-line block for addressesText and a one-line,
            // comma-joined form for the addresses list.
            JSONArray adrArray = person.optJSONArray("address");

            if (adrArray != null) {
                int count = adrArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject adr = adrArray.optJSONObject(i);
                    if (adr != null) {
                        String title = adr.optString("title", "");
                        String street = adr.optString("street", "");
                        String zip = adr.optString("zip-town", "");

                        boolean isTitle = !TextUtils.isEmpty(title);
                        boolean isStreet = !TextUtils.isEmpty(street);
                        boolean isZip = !TextUtils.isEmpty(zip);
                        // When title, street and "zip-town" are all present, the block is
                        // "title\nstreet, zip" and the flat form is "title, street, zip". The
                        // branches below handle the partial combinations.
                        boolean all = isTitle && isStreet && isZip;

                        if (!all) {
                            // An entry with all three fields empty matches none of these checks
                            // and adds nothing.
                            if (isTitle && !isStreet && !isZip) {
                                addressBlocks.add(title);
                                addresses.add(title);
                                continue;
                            }

                            if (!isTitle && isStreet && isZip) {
                                addressBlocks.add(street + ", " + zip);
                                addresses.add(street + ", " + zip);
                                continue;
                            }

                            if (!isTitle && !isStreet && isZip) {
                                addressBlocks.add(zip);
                                addresses.add(zip);
                                continue;
                            }

                            if (!isTitle && isStreet && !isZip) {
                                addressBlocks.add(street);
                                addresses.add(street);
                                continue;
                            }

                            // The title with only one of street and zip; the other one is empty.
                            if (isTitle && (isStreet || isZip)) {
                                // Plain concatenation works because exactly one of street and zip
                                // is non-empty here. Title "Office" with zip "1010" gives the
                                // block "Office\n1010" and the flat form "Office, 1010".
                                addressBlocks.add(title + "\n" + street + zip);
                                addresses.add(title + ", " + street + zip);
                                continue;
                            }
                        } else {
                            addressBlocks.add(title + "\n" + street + ", " + zip);
                            addresses.add(title + ", " + street + ", " + zip);
                        }
                    }
                }
            }

            // Blocks are separated by a blank line ("\n\n") because each one may already span two
            // lines.
            StringBuilder addressAll = new StringBuilder();

            for (String block : addressBlocks) {
                if (addressAll.length() != 0) {
                    addressAll.append("\n\n");
                }
                addressAll.append(block);
            }
            this.addressesText = addressAll.toString();
        }
    }

    /**
     * Returns the internal list, including the first number, so changes made by a caller affect
     * this item.
     */
    public ArrayList<String> getPhones() {
        return phones;
    }

    public String getPostType() {
        return postType;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The same source object the constructor received, or null if it got null.
     */
    public JSONObject getJson() {
        return json;
    }

    public String getEmailsText() {
        return emailsText;
    }

    public String getPosition() {
        return position;
    }

    public String getPreview() {
        return preview;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSelfLink() {
        return selfLink;
    }

    /**
     * Gives the start alone when endTime is empty, for example when a same-day event ends at
     * midnight. Otherwise it joins start and end with " - ".
     */
    public String getDateTimeRange() {
        if (TextUtils.isEmpty(endTime)) {
            return startDateTime;
        }
        return startDateTime + " - " + endTime;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAddressesText() {
        return addressesText;
    }

    public String getLinksText() {
        return linksText;
    }

    /**
     * The raw address from email array entry 0; it is empty when that entry had none.
     */
    public String getEmail1() {
        return email1;
    }

    public String getFirstname() {
        return firstname;
    }

    /**
     * Null when the entry carried no "tracking" object.
     */
    public TrackingInfo getTracking() {
        return tracking;
    }

    public String getEmail1Text() {
        return email1Text;
    }

    /**
     * True for "post" entries whose JSON has a "form" key, whatever its value.
     */
    public boolean hasForm() {
        return hasForm;
    }

    public boolean isFormEnabled() {
        return formEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * One-line address forms, one per entry with any non-empty field. This is the internal list
     * itself.
     */
    public ArrayList<String> getAddresses() {
        return addresses;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    /**
     * Either empty or a complete HTML page with the placeholder CSS substituted.
     */
    public String getContent() {
        return content;
    }

    /**
     * Set from the event link's url for event entries, or from "permalink" for post entries that
     * have a "form" key.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPersonFunction() {
        return personFunction;
    }

    /**
     * Two-digit day of month of the event start, or empty if the event has no positive start.
     */
    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    /**
     * Newline-joined phone lines for every number after the first.
     */
    public String getPhonesText() {
        return phonesText;
    }

    public String getPhone1Text() {
        return phone1Text;
    }

    /**
     * The raw number from phone array entry 0; it is empty when that entry had none.
     */
    public String getPhone1() {
        return phone1;
    }

    public String getLastname() {
        return lastname;
    }
}
