package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import at.evterel.br.R;
import at.evterel.br.views.company.details.DetailsActivity;

import app.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page inside the company screen, loaded the way WebViewActivity loads it: the user key
 * goes along as header and query, and the page is asked to hide its header. Only the page's own
 * link stays in the view, unless allLinksInApp keeps every link in it.
 */
public class WebFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private String webLink = "";
    private boolean allLinksInApp = false;

    public static WebFragment newInstance(String title, String url, boolean allLinksInApp) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("webLink", url);
        args.putBoolean("isAllLinkInApp", allLinksInApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        webView = new WebView(requireContext());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            webLink = getArguments().getString("webLink", "");
            allLinksInApp = getArguments().getBoolean("isAllLinkInApp", false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    try {
                        startActivity(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(requireContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if ((url.equals(webLink) && !url.contains(".pdf")) || allLinksInApp) {
                    return false;
                }
                // API links open in the details screen, everything else outside the app
                if (url.contains("app-portal.example/wp-json")) {
                    openDetails(url);
                } else {
                    openExternalLink(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        loadWebLink(webLink);
    }

    private void loadWebLink(String url) {
        if (TextUtils.isEmpty(url)) return;
        Map<String, String> reqHeaders = new HashMap<>();
        String key = SessionManager.getInstance().getUserKey();
        if (!TextUtils.isEmpty(key)) {
            reqHeaders.put("key", key);
            url = url + (url.contains("?") ? "&key=" : "?key=") + key;
        }
        if (!url.contains("hideHeader")) {
            url = url + (url.contains("?") ? "&hideHeader=true" : "?hideHeader=true");
        }
        webView.loadUrl(url, reqHeaders);
    }

    private void openDetails(String apiLink) {
        Intent i = new Intent(requireContext(), DetailsActivity.class);
        i.putExtra("title", "");
        i.putExtra("menuID", String.valueOf(Integer.MAX_VALUE));
        i.putExtra("navType", "single");
        i.putExtra("apiLink", apiLink);
        startActivity(i);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openExternalLink(String url) {
        Intent intent;
        if (url.contains(".pdf")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setDataAndType(Uri.parse(url), "application/pdf");
            intent = Intent.createChooser(browserIntent, getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }
}
