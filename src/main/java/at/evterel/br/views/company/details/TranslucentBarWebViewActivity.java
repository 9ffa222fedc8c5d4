/*
 * Shows one web page from the intent's "webLink" extra under a transparent action bar, with a
 * progress bar that hides once loading reaches 100. Tapped links other than the start page open in
 * external apps unless "isAllLinkInApp" is set. A PDF link leaves the app even when it is the
 * start page, except with that flag. loadData uses the WebView found in initData, and the page
 * title fills the bar only when no title extra was given.
 */
package at.evterel.br.views.company.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import at.evterel.br.R;

import ui.base.BaseSimpleActivity;

import app.util.Logger2;

public class TranslucentBarWebViewActivity extends BaseSimpleActivity {

    public String title = "";
    private String webLink = "";
    /**
     * When true, every tapped link, PDFs included, stays inside this WebView.
     */
    private boolean isAllLinkInApp = false;

    public WebView webView;
    private ProgressBar progressBar;


    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translucent_web_view;
    }

    @Override
    protected void initData() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_view_progressbar);
    }


    private void loadWebLink(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void makeBarTransparent() {
        if (actionBar != null) {
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.title = intent.getStringExtra("title");
            this.webLink = intent.getStringExtra("webLink");
            this.isAllLinkInApp = intent.getBooleanExtra("isAllLinkInApp", false);
        }

        Logger2.e("webLink:" + webLink);

        if (!TextUtils.isEmpty(title)) {
            this.setTitleText(title);
        }

        makeBarTransparent();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView load the URL itself. Example:
                // tapping the start URL again stays in the page, but the start URL ending in
                // ".pdf" goes to the external chooser.
                if ((url.equals(webLink) && !url.contains(".pdf")) || isAllLinkInApp) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    openExternalLink(url);
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden, and nothing here makes it visible again for later page
                // loads.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An explicit title from the intent is never replaced by the page's title.
                if (TextUtils.isEmpty(TranslucentBarWebViewActivity.this.title)) {
                    setTitleText(title);
                }

            }
        });

        loadWebLink(webLink);
    }


    /**
     * PDFs get an explicit MIME type and an app chooser, and both cases start in a new task. When
     * no app can handle the intent, a short toast is shown instead of an exception.
     */
    private void openExternalLink(String url) {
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
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }
}
