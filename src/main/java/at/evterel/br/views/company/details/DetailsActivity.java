/*
 * Shows one content item on a themed screen. loadData takes the title, menu id, nav type, API link
 * and an optional serialized post from the launching intent. When the intent has no menu id, it
 * takes the pending menu and content held by SessionManager instead. For "single" items with a
 * link it asks RequestLauncher to load content tagged with this screen's random viewId, and
 * onMessageEvent takes the matching EventMenuContentLoaded result on the main thread. That result
 * is rendered in place or opens a form, poll, contact or new details screen, and showContent
 * routes taps on WebView links to reloads, other screens or external apps.
 */
package at.evterel.br.views.company.details;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.evterel.atlibrary.ZoomWebView;
import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.events.EventMenuContentLoaded;

import app.ui.AppConstants;
import app.ui.DetailsWebChromeClient;

import app.feed.JsonForm;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.ThemeConfig;

import app.session.RequestLauncher;
import app.session.SessionManager;

import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.util.ToastHelper;

import ui.base.BaseActivity;

import app.repository.MenuRepository;

import types.SingleType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {

    /**
     * Filled from the intent, or from the pending menu when no menu id came in; navType "single"
     * with a non-empty apiLink makes loadData fetch content instead of rendering at once.
     */
    private String title = "";
    private String menuId = "";
    private String navType = "";
    private String apiLink = "";

    /**
     * Passed to every content request; set only from SessionManager's pending menu, so it stays
     * null when the intent already carries a menu id.
     */
    private NavItem menu = null;
    /**
     * The post being shown: parsed from the "jsonContent" extra, taken from the pending content,
     * or replaced by a result marked showInSameView.
     */
    private PostItem jsonContent = null;

    /**
     * Read from SessionManager settings in loadData; applyTheme uses it for the status bar, action
     * bar, title and back button colours.
     */
    private ThemeConfig theme = null;

    /**
     * Last path segment of a tapped single-content link; once set, onMessageEvent drops every
     * result whose derived id differs from it.
     */
    private String reloadMenuId = null;

    private View topSpace;
    private ImageView detailsImage;
    private TextView imageCopyrightMark;

    private TextView dateText;
    private TextView titleText;
    private View separatorLine;
    private TextView addressText;
    private ZoomWebView descriptionWebView;
    private TextView eventLinkTitle;
    private TextView eventLinkText;

    /**
     * Makes the content reload in onStart run once per activity instance rather than on every
     * return to the foreground.
     */
    private boolean started = false;

    /**
     * Sent with each load request; events carrying any other viewId belong to another screen and
     * are ignored.
     */
    private final String viewId = GeneralUtils.newRandomId();


    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.details_activity;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.app_gradient_red);
    }

    @Override
    protected void setupContent() {
        detailsImage = findViewById(R.id.details_image);
        imageCopyrightMark = findViewById(R.id.details_image_copyright_mark);
        topSpace = findViewById(R.id.details_top_space);
        dateText = findViewById(R.id.details_date);
        titleText = findViewById(R.id.details_title);
        separatorLine = findViewById(R.id.details_separator_line);
        addressText = findViewById(R.id.details_address);
        descriptionWebView = findViewById(R.id.details_description);
        eventLinkTitle = findViewById(R.id.details_event_link_title);
        eventLinkText = findViewById(R.id.details_event_link_text);
    }


    /**
     * Does nothing until a theme is loaded; each bar view from the base class is skipped when
     * null.
     */
    private void applyTheme() {
        if (theme == null) {
            return;
        }

        getWindow().setStatusBarColor(theme.getTopbarBgColor());

        if(actionBar != null) {
            actionBar.setBackgroundColor(theme.getTopbarBgColor());
        }
        if(titleView != null) {
            titleView.setTextColor(theme.getTopbarTextColor());
        }
        if(backButton != null) {
            backButton.setColorFilter(theme.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentLoaded event) {
        Logger2.e("event.code: " + event.code);

        // Results requested by the main view or by another screen instance are not for this
        // screen.
        if (event.fromMainView || !viewId.equals(event.viewId)) {
            return;
        }

        // A failed load stops the progress indicator and shows the server message, without any id
        // check.
        if (!"success".equals(event.code)) {
            setProgressVisible(false);
            ToastHelper.showErrorToast(getApplicationContext(), event.message);
            return;
        }

        String eventFormId = event.formId;
        NavItem eventMenu = event.menu;
        String eventMenuId = null;
        if (eventMenu != null) {
            eventMenuId = eventMenu.getNavItemId();
        }
        PostItem eventContent = event.jsonContent;
        String eventContentId = null;
        if (eventContent != null) {
            eventContentId = eventContent.getObjectId();
        }
        // Form id wins; otherwise the menu id, swapped for the content id when this screen's menu
        // has that same id; otherwise the content id. Example: no form id, event menu "12",
        // content "34", current menu "12" gives "34", which passes only if reloadMenuId is null or
        // "34".
        String resultId = null;
        if (!TextUtils.isEmpty(eventFormId)) {
            resultId = eventFormId;
        } else if (eventMenuId != null && !eventMenuId.isEmpty()) {
            resultId = eventMenuId;
            if (eventContentId != null && !eventContentId.isEmpty() && menu.getNavItemId().equals(resultId)) {
                resultId = eventContentId;
            }
        } else if (eventContentId != null && !eventContentId.isEmpty()) {
            resultId = eventContentId;
        }
        // ignore results that do not belong to the pending reload
        if (reloadMenuId != null && !Objects.equals(resultId, reloadMenuId)) {
            return;
        }

        // Progress is hidden only after the result passes the reload filter, so a stray result
        // does not end the wait.
        setProgressVisible(false);

        if (event.code.equals("success")) {
            Logger2.e("event.singleType: " + event.singleType);
            // Forms and polls both hand the repository's form to FormsActivity as the current form
            // and differ only in the title shown.
            if (event.singleType == SingleType.FORM) {
                Logger2.e("start form######################");

                JsonForm form = MenuRepository.getInstance().getForm(event.formId);
                MenuRepository.getInstance().setCurrentForm(form);
                Intent intent = new Intent(getApplicationContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_form));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (event.singleType == SingleType.POLL) {
                JsonForm form = MenuRepository.getInstance().getForm(event.formId);
                MenuRepository.getInstance().setCurrentForm(form);
                Intent intent = new Intent(getApplicationContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_pool));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (event.singleType == SingleType.TEAM) {
                // Contact details open only when the event's menu id equals this screen's menuId;
                // this screen's own menu is passed along with the event content.
                NavItem currentMenu = event.menu;
                if (currentMenu != null) {
                    Logger2.e("menuID: " + menuId + "; event.menuID:" + currentMenu.getNavItemId());
                    if (menuId.equals(currentMenu.getNavItemId())) {
                        openContactDetails(menu, event.jsonContent);
                    }
                }
            } else {
                NavItem currentMenu = event.menu;
                if (currentMenu != null) {
                    Logger2.e("menuID: " + menuId + "; event.menuID:" + currentMenu.getNavItemId());
                }

                // In-place results replace the shown post and re-render. Otherwise a new
                // DetailsActivity gets the serialized post with Integer.MAX_VALUE as menu id, a
                // non-empty id that makes its loadData skip the pending menu.
                if (event.showInSameView) {
                    jsonContent = event.jsonContent;
                    showContent();
                } else {
                    openJsonDetails(event.jsonContent.getTitle(), String.valueOf(Integer.MAX_VALUE), event.jsonContent);
                }
            }
        } else {
            ToastHelper.showErrorToast(getApplicationContext(), event.message);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // registerIfAbsent keeps repeated starts from registering twice.
        EventBusHelper.registerIfAbsent(this);

        if (!started) {
            started = true;

            // Uses whatever content and menu hold at this point: the post's self link is
            // preferred, and the menu's self link is used only when the post has none.
            PostItem content = jsonContent;
            if (content != null && !TextUtils.isEmpty(content.getSelfLink())) {
                setProgressVisible(true);
                RequestLauncher.getInstance().loadMenuContent(menu, content.getSelfLink(), viewId, false, true, false);
                return;
            }
            if (menu != null && !TextUtils.isEmpty(menu.getSelfLink())) {
                setProgressVisible(true);
                RequestLauncher.getInstance().loadMenuContent(menu, menu.getSelfLink(), viewId, false, true, false);
            }
        }
    }


    @Override
    public void onStop() {
        // Unregistered before super.onStop, so results posted while the screen is stopped are not
        // delivered here.
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }


    @Override
    protected void loadData() {
        this.theme = SessionManager.getInstance().getSettings();

        String jsonContentStr = "";
        Intent intent = getIntent();
        if (intent != null) {
            this.title = intent.getStringExtra("title");
            this.menuId = intent.getStringExtra("menuID");
            this.navType = intent.getStringExtra("navType");
            this.apiLink = intent.getStringExtra("apiLink");
            jsonContentStr = intent.getStringExtra("jsonContent");
            Logger2.e("jsonContentStr: " + jsonContentStr);
            // Malformed JSON is only logged, leaving jsonContent null unless pending content
            // replaces it below.
            if (!TextUtils.isEmpty(jsonContentStr)) {
                try {
                    this.jsonContent = new PostItem(new JSONObject(jsonContentStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger2.e("menuID:" + menuId + "; navType:" + navType + "; apiLink:" + apiLink);

        // Without a menu id, the pending menu overrides the intent values, and a pending post's
        // title then wins over the menu title.
        if (TextUtils.isEmpty(menuId)) {
            this.menu = SessionManager.getInstance().getPendingMenu();
            this.jsonContent = SessionManager.getInstance().getPendingContent();
            if (this.menu != null) {
                this.title = this.menu.getTitle();
                this.menuId = this.menu.getNavItemId();
                this.navType = this.menu.getObjectType();
                this.apiLink = this.menu.getSelfLink();
            }
            if (this.jsonContent != null) {
                this.title = this.jsonContent.getTitle();
            }
            Logger2.e("currentMenuID:" + menuId + "; navType:" + navType + "; apiLink:" + apiLink);
        }

        this.applyTheme();

        this.setTitleText(title);

        // Only "single" items with a link are fetched; everything else is rendered right away from
        // what was passed in.
        if ("single".equals(this.navType) && !TextUtils.isEmpty(apiLink)) {
            setProgressVisible(true);
            RequestLauncher.getInstance().loadMenuContent(this.menu, apiLink, viewId, false, true, false);
        } else {
            this.showContent();
        }
    }


    private void showContent() {
        // Without a post nothing changes, so the screen keeps its previous content.
        if (jsonContent == null) {
            return;
        }

        AppApplication appInstance = (AppApplication) getApplication();
        appInstance.sendTrack(jsonContent.getTracking());
        // The post title fills the bar only when neither the intent nor the pending menu gave a
        // title.
        if (TextUtils.isEmpty(title)) {
            this.setTitleText(jsonContent.getTitle());
        }

        Logger2.e("content type:" + jsonContent.getPostType());

        // All header views are hidden, so the WebView alone shows the content.
        detailsImage.setVisibility(View.GONE);
        topSpace.setVisibility(View.GONE);
        imageCopyrightMark.setVisibility(View.GONE);

        dateText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);

        eventLinkTitle.setVisibility(View.GONE);
        eventLinkText.setVisibility(View.GONE);

        titleText.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);

        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        descriptionWebView.clearCache(true);
        descriptionWebView.getSettings().setSupportZoom(true);
        descriptionWebView.getSettings().setBuiltInZoomControls(true);
        descriptionWebView.getSettings().setDisplayZoomControls(false);
        descriptionWebView.getSettings().setUseWideViewPort(false);
        descriptionWebView.getSettings().setLoadWithOverviewMode(false);
        descriptionWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        descriptionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        descriptionWebView.getSettings().setDefaultFontSize(14);

        // With mixed content never allowed, an https page will not load http subresources.
        descriptionWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Checks run top to bottom and the first match wins. Every branch returns true, so the
            // WebView never follows a tapped link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.e("url:" + url);

                // Single-content links reload in place. Example: ".../single/57/" loses its
                // trailing slash and sets reloadMenuId to "57", which onMessageEvent then requires
                // of the result.
                if (url.contains("/wp-json/meinbr/v2/single/")) {
                    setProgressVisible(true);
                    String link = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                    reloadMenuId = link.substring(link.lastIndexOf('/') + 1);
                    Logger2.e("reloadMenuId: " + reloadMenuId);
                    RequestLauncher.getInstance().loadMenuContent(menu, url, viewId, false, false, false);

                    return true;
                } else if (url.contains("youtube")) {
                    // open links in system browser
                    openInBrowser(url);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    openEmail(url);
                    return true;
                } else if (url.startsWith("tel:")) {
                    dialPhone(url);
                    return true;
                } else if (url.contains("portal.example/wp-json")) {
                    openAppLink(title, String.valueOf(Integer.MAX_VALUE), "single", url);
                    return true;
                } else if (url.contains(".pdf")) {
                    openInBrowser(url);
                    return true;
                }

                // open links in system browser
                openInBrowser(url);
                return true;
            }
        });
        descriptionWebView.setWebChromeClient(new DetailsWebChromeClient(this));
        descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        descriptionWebView.setVerticalScrollBarEnabled(false);
        descriptionWebView.setHorizontalScrollBarEnabled(false);

        if ("post".equals(jsonContent.getPostType()) && jsonContent.hasForm()) {
            Map<String, String> extraHeaders = new HashMap<>();
            String webLink = jsonContent.getLinkUrl();

            String login_key = SessionManager.getInstance().getUserKey();
            if (!TextUtils.isEmpty(login_key)) {
                extraHeaders.put("key", login_key);
                webLink = webLink.contains("?") ? (webLink + "&key=" + login_key) : (webLink + "?key=" + login_key);
            }
            if (!webLink.contains("hideHeader")) {
                webLink = webLink.contains("?") ? (webLink + "&hideHeader=true") : (webLink + "?hideHeader=true");
            }
            if (jsonContent.hasForm() && !webLink.contains("form=1")) {
                webLink = webLink.contains("?") ? (webLink + "&form=1") : (webLink + "?form=1");
            }
            // The user key is masked before logging.
            Logger2.e("webLink:" + (TextUtils.isEmpty(login_key) ? webLink : webLink.replace(login_key, "***")));

            if (descriptionWebView != null) {
                descriptionWebView.loadUrl(webLink, extraHeaders);
            }
        } else {

            // Any other content is wrapped in the default header and closing tags when they are
            // missing.
            final StringBuilder html = new StringBuilder();
            if (!jsonContent.getContent().contains("<html><head>")) {
                html.append(AppConstants.htmlHeaderDefault);
            }
            html.append(jsonContent.getContent());
            if (!jsonContent.getContent().contains("</body></html>")) {
                html.append("</body></html>");
            }

            Logger2.e("show in webview: " + jsonContent.getContent());
            if (descriptionWebView != null) {
                // Loading is queued on the view; AppConstants.assetBaseUrl is the base that
                // relative references in the HTML resolve against.
                descriptionWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        descriptionWebView.loadDataWithBaseURL(AppConstants.assetBaseUrl, html.toString(), "text/html", "utf-8", null);
                    }
                });
            }
        }
    }

    /**
     * Opens the dialer with the number filled in and hands the intent to startOrShowNoApp.
     */
    private void dialPhone(String url) {
        Intent intent = null;
        intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        startOrShowNoApp(intent);
    }

    private void openEmail(String url) {
        startOrShowNoApp(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * PDFs get an explicit MIME type and an app chooser; other URLs go to the default viewer. Both
     * start in a new task.
     */
    private void openInBrowser(String url) {
        Logger2.e("jump to system web browser: " + url);

        Intent intent;
        if (url.contains(".pdf")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/pdf");
            intent = Intent.createChooser(intent, getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startOrShowNoApp(intent);
    }

    /**
     * Starts a new details screen that fetches apiLink itself, because navType is "single".
     */
    private void openAppLink(String title, String menuID, String navType, String apiLink) {
        Logger2.e("start details activity with app link: " + apiLink);

        Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuID);
        intent.putExtra("navType", navType);
        intent.putExtra("apiLink", apiLink);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Serializes the post into the intent so the new screen renders it without fetching.
     */
    private void openJsonDetails(String title, String menuID, PostItem jsonContent) {
        Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuID);
        intent.putExtra("jsonContent", jsonContent.getJson().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Menu and content reach the contact screen through SessionManager's pending slot, not through
     * intent extras.
     */
    private void openContactDetails(NavItem menu, PostItem jsonContent) {
        SessionManager.getInstance().setPendingMenuWithContent(menu, jsonContent);
        startActivity(new Intent(getApplicationContext(), ContactDetailsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
