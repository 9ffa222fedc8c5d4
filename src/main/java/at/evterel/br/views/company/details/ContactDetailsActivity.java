/*
 * Shows one team member's contact card. loadData takes the member from the intent's JSON extra, or
 * else from SessionManager's pending menu and content, and applies the theme. onStart then
 * requests the member again through RequestLauncher, using the member's self link or else the
 * menu's. The main-thread event handler stores the returned member and calls populateMember, which
 * fills the fields, hides empty ones together with their titles and loads the HTML description
 * into a WebView. The views are filled only from that handler, and link taps in the WebView open
 * either DetailsActivity or an external viewer.
 */
package at.evterel.br.views.company.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.ThemeConfig;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.util.ImageLoader;
import app.util.Logger2;
import app.util.ToastHelper;

import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.events.EventMenuContentLoaded;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import ui.base.BaseActivity;

public class ContactDetailsActivity extends BaseActivity {

    private ImageView photo;
    private TextView positionText;
    private TextView nameText;
    private TextView functionText;
    private TextView phoneText;
    private TextView emailText;
    private TextView otherPhoneTitle;
    private TextView otherPhoneText;
    private TextView otherEmailTitle;
    private TextView otherEmailText;
    private TextView linkTitle;
    private TextView linkText;
    private TextView addressTitle;
    private TextView addressText;
    private WebView description;

    private NavItem menu = null;
    /**
     * Parsed in loadData and replaced by each successful content event; populateMember shows it
     * only when its post type matches.
     */
    private PostItem member = null;

    private ThemeConfig colorTheme = null;

    /**
     * Update UI after configuration loaded
     */
    private void applyTheme() {
        if (colorTheme == null) {
            return;
        }

        Window window = this.getWindow();
        window.setStatusBarColor(colorTheme.getTopbarBgColor());

        if (actionBar != null) {
            actionBar.setBackgroundColor(colorTheme.getTopbarBgColor());
        }

        if (titleView != null) {
            titleView.setTextColor(colorTheme.getTopbarTextColor());
        }

        if (backButton != null) {
            backButton.setColorFilter(colorTheme.getTopbarTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    private void populateMember() {
        // Only members whose post type is exactly teammitglied are shown; a null member or any
        // other type leaves the views as they are. getPostType must be non-null because equals is
        // called on it.
        if (member != null && member.getPostType().equals("teammitglied")) {
            AppApplication app = (AppApplication)getApplication();
            // A tracking call is sent on every populate, so each successful reload is tracked
            // again.
            app.sendTrack(member.getTracking());

            ImageLoader.loadImage(getApplicationContext(), member.getImageUrl(), R.mipmap.icon_avatar, photo);
            positionText.setText(member.getPosition());
            nameText.setText(member.getFullName());
            functionText.setText(member.getPersonFunction());

            // Each field is hidden when its text is null or empty. VISIBLE is set explicitly
            // because an earlier populate may have hidden the field.
            if (TextUtils.isEmpty(member.getPhone1Text())) {
                phoneText.setVisibility(View.GONE);
            } else {
                phoneText.setText(member.getPhone1Text());
                phoneText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(member.getEmail1Text())) {
                emailText.setVisibility(View.GONE);
            } else {
                emailText.setText(member.getEmail1Text());
                emailText.setVisibility(View.VISIBLE);
            }

            // Title and value are hidden together, so no heading appears without its text.
            if (TextUtils.isEmpty(member.getPhonesText())) {
                otherPhoneTitle.setVisibility(View.GONE);
                otherPhoneText.setVisibility(View.GONE);
            } else {
                otherPhoneText.setText(member.getPhonesText());
                otherPhoneTitle.setVisibility(View.VISIBLE);
                otherPhoneText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(member.getEmailsText())) {
                otherEmailTitle.setVisibility(View.GONE);
                otherEmailText.setVisibility(View.GONE);
            } else {
                otherEmailText.setText(member.getEmailsText());
                otherEmailTitle.setVisibility(View.VISIBLE);
                otherEmailText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(member.getLinksText())) {
                linkTitle.setVisibility(View.GONE);
                linkText.setVisibility(View.GONE);
            } else {
                linkText.setText(member.getLinksText());
                linkTitle.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(member.getAddressesText())) {
                addressTitle.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);
            } else {
                addressText.setText(member.getAddressesText());
                addressTitle.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
            }

            // Transparent, so the screen's background shows behind the description.
            description.setBackgroundColor(Color.TRANSPARENT);
            description.getSettings().setJavaScriptEnabled(true);
            // No-cache mode plus clearCache(true), which also removes disk files, makes each load
            // fetch its resources again.
            description.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            description.clearCache(true);

            // Pinch zoom is on, while the on-screen zoom buttons stay hidden.
            description.getSettings().setSupportZoom(true);
            description.getSettings().setBuiltInZoomControls(true);
            description.getSettings().setDisplayZoomControls(false);

            // With wide viewport and overview mode off, the page is laid out to the view's width
            // at normal scale instead of being zoomed out to fit.
            description.getSettings().setUseWideViewPort(false);
            description.getSettings().setLoadWithOverviewMode(false);
            description.getSettings().setDefaultFontSize(14);
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking all of them.
            description.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            description.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("portal.example/wp-json")) {
                        // open detail
                        openDetails("", String.valueOf(Integer.MAX_VALUE), "single", url);
                    } else {
                        openLink(url);
                    }

                    return true;
                }
            });

            description.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });

            StringBuilder html = new StringBuilder();

            // Wraps the content only as needed: the default header is prepended when the exact
            // text "<html><head>" is missing, and "</body></html>" is appended when missing.
            // Example: content "<p>Hi</p>" becomes the default header, then
            // "<p>Hi</p></body></html>". Matching is case-sensitive, and getContent must be
            // non-null.
            if (!member.getContent().contains("<html><head>")) {
                html.append(AppConstants.htmlHeaderDefault);
            }

            html.append(member.getContent());

            if (!member.getContent().contains("</body></html>")) {
                html.append("</body></html>");
            }

            Logger2.log("content html: " + html.toString());

            if(description != null) {
                // The load is posted to the UI thread's queue; passing the asset base URL makes
                // relative references in the HTML resolve against it.
                description.post(new Runnable() {
                    @Override
                    public void run() {
                        description.loadDataWithBaseURL(AppConstants.assetBaseUrl, html.toString(), "text/html", "utf-8", null);
                    }
                });
            }
        }
    }

    private void openLink(String link) {
        Intent intent;

        // ".pdf" anywhere in the link, query included, sends it through a chooser with the PDF
        // MIME type; any other link gets a plain VIEW intent.
        if (link.contains(".pdf")) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(Uri.parse(link), "application/pdf");

            intent = Intent.createChooser(pdfIntent, getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        }

        // NEW_TASK is set on whichever intent is started, including the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }

    private void openDetails(String title, String menuId, String navType, String apiLink) {
        // Passes title, menu id, navigation type and API link as string extras; the new screen
        // slides in from the right as this one slides out to the left.
        Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuId);
        intent.putExtra("navType", navType);
        intent.putExtra("apiLink", apiLink);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**************************************************************************
     * BaseActivity methods
     **************************************************************************/

    @Override
    protected void setupContent() {
        photo = findViewById(R.id.team_member_image);
        positionText = findViewById(R.id.team_member_position);
        nameText = findViewById(R.id.team_member_name);
        functionText = findViewById(R.id.team_member_function);
        phoneText = findViewById(R.id.team_member_phone);
        emailText = findViewById(R.id.team_member_email);
        otherPhoneTitle = findViewById(R.id.team_member_other_phone_title);
        otherPhoneText = findViewById(R.id.team_member_other_phone);
        otherEmailTitle = findViewById(R.id.team_member_other_email_title);
        otherEmailText = findViewById(R.id.team_member_other_email);
        linkTitle = findViewById(R.id.team_member_link_title);
        linkText = findViewById(R.id.team_member_link);
        addressTitle = findViewById(R.id.team_member_address_title);
        addressText = findViewById(R.id.team_member_address);
        description = findViewById(R.id.team_member_description);
    }

    @Override
    protected String getTitleText() {
        // Blank here; loadData sets the title from the intent or the menu.
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.details_contact_view;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.app_gradient_red);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentLoaded event) {
        // Progress is hidden on both success and failure; event.code must be non-null because
        // equals is called on it.
        setProgressVisible(false);

        if (event.code.equals("success")) {
            // The loaded member replaces the current one before populating; on failure the event's
            // message is shown in an error toast.
            member = event.jsonContent;

            populateMember();

        } else {
            ToastHelper.showErrorToast(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The member's own self link takes precedence over the menu's. Both requests pass
        // menu, which is null when the member came from the intent.
        if (member != null && !TextUtils.isEmpty(member.getSelfLink())) {
            // Progress is shown only when a request is sent; the content event handler hides it
            // again.
            setProgressVisible(true);
            RequestLauncher.getInstance().loadMenuContent(menu, member.getSelfLink(), false, true, false);
        } else if (menu != null && !TextUtils.isEmpty(menu.getSelfLink())) {
            setProgressVisible(true);
            RequestLauncher.getInstance().loadMenuContent(menu, menu.getSelfLink(), false, true, false);
        }
    }

    @Override
    protected void loadData() {
        // Settings must be non-null: the link colors below read colorTheme without the null check
        // that applyTheme has.
        colorTheme = SessionManager.getInstance().getSettings();
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String jsonContentStr = intent.getStringExtra("jsonContent");

            Logger2.log("jsonContentStr: " + jsonContentStr);

            // The intent's title is used only when JSON content is present. A parse error is
            // printed and leaves member null, so the session fallback below takes over.
            if (!TextUtils.isEmpty(jsonContentStr)) {
                setTitleText(title);

                try {
                    member = new PostItem(new JSONObject(jsonContentStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // menu is only ever set on this fallback path.
        if (member == null) {
            menu = SessionManager.getInstance().getPendingMenu();
            // The pending content may itself be null; onStart then sends a request only if the
            // menu has a self link.
            member = SessionManager.getInstance().getPendingContent();
        }

        // The menu title overrides any title from the intent.
        if (menu != null) {
            setTitleText(menu.getTitle());
        }

        // set links color
        phoneText.setLinkTextColor(colorTheme.getContentHighlightColor());
        emailText.setLinkTextColor(colorTheme.getContentHighlightColor());
        otherPhoneText.setLinkTextColor(colorTheme.getContentHighlightColor());
        otherEmailText.setLinkTextColor(colorTheme.getContentHighlightColor());
        linkText.setLinkTextColor(colorTheme.getContentHighlightColor());

        // Top-bar and status-bar colors are applied after the link colors are set.
        applyTheme();
    }
}
