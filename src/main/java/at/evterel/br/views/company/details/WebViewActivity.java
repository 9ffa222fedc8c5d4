/*
 * Shows a web page inside the app and decides, link by link, whether navigation stays in the
 * WebView or leaves it. loadData reads the intent extras and the session settings, applies the
 * theme colours, configures the WebView and its two clients, then calls loadWebLink. loadWebLink
 * adds the session key and display flags to the URL before loading it. The WebViewClient routes
 * mailto and tel links to intents, keeps the starting link (or, with the in-app flag, every link)
 * in the view, and hands other links to DetailsActivity or an external app. The WebChromeClient
 * drives the progress bar and fills the title when none was passed.
 */
package at.evterel.br.views.company.details;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.evterel.br.R;

import app.util.Logger2;
import app.session.SessionManager;
import app.feed.ThemeConfig;
import ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    public WebView webView;
    private ProgressBar progressBar;
    private ThemeConfig colorScheme = null;
    /**
     * Title from the intent; when it is null or empty, the page's own title is shown instead
     * through onReceivedTitle.
     */
    public String title = "";
    private String webLink = "";
    /**
     * When true, every link stays in the WebView instead of being routed to other screens or apps.
     */
    private boolean allLinksInApp = false;

    /**
     * When true, loadWebLink appends form=1 unless the URL already holds it.
     */
    private boolean isForm = false;

    /**
     * Builds the final URL in three steps, each choosing '?' or '&' by whether the URL already has
     * a query. The user key is added when one exists, and it is also sent as a "key" request
     * header. hideHeader=true is added unless "hideHeader" appears anywhere, and form=1 is added
     * for forms. Example: "/page" with key K and isForm becomes
     * "/page?key=K&hideHeader=true&form=1".
     */
    private void loadWebLink(String url) {
        Map<String, String> reqHeaders = new HashMap<>();
        String key = SessionManager.getInstance().getUserKey();
        if (!TextUtils.isEmpty(key)) {
            reqHeaders.put("key", key);
            if (url.contains("?")) {
                url = url + "&key=" + key;
            } else {
                url = url + "?key=" + key;
            }
        }

        if (!url.contains("hideHeader")) {
            if (url.contains("?")) {
                url = url + "&hideHeader=true";
            } else {
                url = url + "?hideHeader=true";
            }
        }

        if (isForm) {
            if (!url.contains("form=1")) {
                if (url.contains("?")) {
                    url = url + "&form=1";
                } else {
                    url = url + "?form=1";
                }
            }
        }

        // The user key is masked so it does not end up in the log
        Logger2.e("webLink:" + (TextUtils.isEmpty(key) ? url : url.replace(key, "***")));
        // Loading is skipped when the view is null; setupContent assigns it.
        if (webView != null) {
            webView.loadUrl(url, reqHeaders);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void dialNumber(String numberUrl) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(numberUrl));
        startOrShowNoApp(callIntent);
    }

    /**
     * Colours the status bar and top bar with the settings' top bar background, and tints the
     * title and back icon with its text colour. SRC_IN keeps the icon's shape and replaces its
     * colour. Without settings, the layout's colours stay.
     */
    private void applyColorScheme() {
        if (colorScheme == null) {
            return;
        }
        getWindow().setStatusBarColor(colorScheme.getTopbarBgColor());
        if (actionBar != null) {
            actionBar.setBackgroundColor(colorScheme.getTopbarBgColor());
        }

        if (titleView != null) {
            titleView.setTextColor(colorScheme.getTopbarTextColor());
        }

        if (backButton != null) {
            backButton.setColorFilter(colorScheme.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        }
    }


    private void openMailto(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startOrShowNoApp(i);
    }

    /**
     * Any URL containing ".pdf" goes through a chooser with the PDF MIME type so the user picks a
     * viewer; other URLs open with a plain ACTION_VIEW.
     */
    private void openExternalLink(String url) {
        Intent intent;
        if (url.contains(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setDataAndType(Uri.parse(url), "application/pdf");
            intent = Intent.createChooser(browserIntent, getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        // setFlags replaces all flags on the intent; for PDFs that intent is the chooser itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startOrShowNoApp(intent);
    }

    /**
     * Opens DetailsActivity with the four values as string extras and a right-to-left slide.
     */
    private void openDetails(String title, String menuID, String navType, String apiLink) {
        Intent i = new Intent(getApplicationContext(), DetailsActivity.class);
        i.putExtra("title", title);
        i.putExtra("menuID", menuID);
        i.putExtra("navType", navType);
        i.putExtra("apiLink", apiLink);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void setupContent() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_view_progressbar);
    }

    @Override
    protected String getTitleText() {
        // Empty here; loadData later sets the title from the intent, or onReceivedTitle sets it
        // from the page.
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected int getStatusBarColor() {
        // applyColorScheme later replaces this colour when session settings exist.
        return ContextCompat
                .getColor(getApplicationContext(), R.color.app_gradient_red);
    }

    @Override
    protected void loadData() {
        // Read before applyColorScheme, which returns early when it is null.
        colorScheme = SessionManager.getInstance().getSettings();

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            webLink = intent.getStringExtra("webLink");
            allLinksInApp = intent.getBooleanExtra("isAllLinkInApp", false);
            isForm = intent.getBooleanExtra("isForm", false);
        }

        Logger2.e("webLink:"+webLink);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        applyColorScheme();

        webView.getSettings().setJavaScriptEnabled(true);
        // Cache is turned off and cleared, disk files included, so each visit fetches the page
        // fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // Pinch zoom works, while setDisplayZoomControls(false) hides the on-screen zoom buttons.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Mail and phone links never load in the WebView; they go to other apps.
                if (url.startsWith("mailto:")) {
                    openMailto(url);
                    return true;
                } else if (url.startsWith("tel:")) {
                    dialNumber(url);
                    return true;
                }

                // Returning the default result lets the WebView load the link itself. The check
                // compares against webLink as passed in the intent, without the key and flags that
                // loadWebLink adds. A starting link containing ".pdf" is still sent out unless all
                // links stay in the app.
                if ((url.equals(webLink) && !url.contains(".pdf")) || allLinksInApp) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // API links open in the details screen, everything else outside the app
                    if (url.contains("app-portal.example/wp-json")) {
                        // The menu ID passed is Integer.MAX_VALUE as text, "2147483647"; the
                        // clicked URL goes in as apiLink.
                        openDetails("", String.valueOf(Integer.MAX_VALUE), "single", url);
                    } else {
                        openExternalLink(url);
                    }
                    // True tells the WebView not to load the link itself.
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and nothing here shows it again, so
                // later page loads show no progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);
                // A title from the intent wins; the page title is used only when that was null or
                // empty.
                if (TextUtils.isEmpty(title)) {
                    setTitleText(webTitle);
                }
            }
        });

        loadWebLink(webLink);
    }
}
