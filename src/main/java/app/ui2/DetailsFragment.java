/*
 * Renders one post's HTML in a WebView and turns link taps inside it into further content
 * requests, mail, phone, detail or browser intents. loadData takes the menu and post from
 * SessionManager and shows them at once. The first onStart then requests fresh content through
 * RequestLauncher, tagged with this instance's random viewId. Results come back as
 * EventMenuContentLoaded, and the handler drops those with another viewId before opening a form, a
 * contact card or a new DetailsActivity, or re-rendering in place. Events reach the fragment only
 * between onStart and onStop.
 */
package app.ui2;

import org.greenrobot.eventbus.Subscribe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.evterel.br.R;
import at.evterel.br.events.EventMenuContentLoaded;
import at.evterel.br.views.company.details.ContactDetailsActivity;
import at.evterel.br.views.company.details.DetailsActivity;
import at.evterel.br.views.company.details.FormsActivity;

import app.feed.JsonForm;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.ThemeConfig;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui.AppConstants;
import app.ui.DetailsWebChromeClient;
import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.util.ToastHelper;
import ui.base.BaseFragment;
import app.repository.MenuRepository;
import types.SingleType;

import org.greenrobot.eventbus.ThreadMode;

public class DetailsFragment extends BaseFragment {

    private NavItem menu = null;
    private PostItem content = null;
    private ThemeConfig theme = null;
    private ImageView imageView;

    /**
     * The id taken from the last single link tapped in the page. While it is set, loaded results
     * with a different form id are dropped.
     */
    private String reloadMenuId = null;
    /**
     * Limits the content request to the first onStart, so returning from another screen does not
     * fetch again.
     */
    private boolean started = false;
    /**
     * Random for each instance and sent with every request, so this fragment's responses can be
     * told apart from those of other DetailsFragments on the same event bus.
     */
    private final String viewId = GeneralUtils.newRandomId();

    private TextView dateView;
    private TextView postTitleView;
    private WebView descriptionView;
    private TextView imageCopyrightView;
    private View separatorView;
    private View topSpaceView;
    private TextView addressView;
    private TextView eventLinkTextView;
    private TextView eventLinkTitleView;

    // Open the contact details view
    private void openContactDetails(NavItem menu, PostItem content) {
        SessionManager.getInstance().setPendingMenuWithContent(menu, content);

        Intent intent = new Intent(getAppContext(), ContactDetailsActivity.class);
        requireActivity().startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Start intern activity for dial number
    private void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The WebView passes a full tel: URI, so it is parsed unchanged.
        intent.setData(Uri.parse(number));
        startOrShowNoApp(intent);
    }

    public static DetailsFragment newInstance() {
        return new DetailsFragment();
    }

    // Open a mailto link in an external app
    private void openMail(String url) {
        // The URL is already a mailto: URI from the WebView and is used as is.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startOrShowNoApp(i);
    }

    // shows the content of an menu item
    private void showContent() {
        // Nothing is rendered without a post. A later successful in-place load sets content and
        // calls this again.
        if (content == null) {
            return;
        }

        // Every header view is hidden, so the WebView body is the only visible content.
        imageView.setVisibility(View.GONE);
        topSpaceView.setVisibility(View.GONE);
        imageCopyrightView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        eventLinkTitleView.setVisibility(View.GONE);
        eventLinkTextView.setVisibility(View.GONE);
        postTitleView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);

        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        descriptionView.getSettings().setJavaScriptEnabled(true);

        // Caching is off and the cache is cleared on each render, so every call loads the HTML
        // fresh.
        descriptionView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        descriptionView.clearCache(true);

        descriptionView.getSettings().setSupportZoom(true);
        descriptionView.getSettings().setBuiltInZoomControls(true);
        descriptionView.getSettings().setDisplayZoomControls(false);
        descriptionView.getSettings().setUseWideViewPort(true);
        descriptionView.getSettings().setLoadWithOverviewMode(false);
        descriptionView.getSettings().setPluginState(WebSettings.PluginState.ON);
        descriptionView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        descriptionView.getSettings().setDefaultFontSize(14);
        descriptionView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        descriptionView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.e("url:" + url);
                // The branches are tested in order. An API "single" link that also matches a later
                // test always takes this in-place request.
                if (url.contains("/wp-json/meinbr/v2/single/")) {
                    // Load menu item content
                    setProgressVisible(true);
                    // This keeps the text after the last slash, so ".../single/42" and
                    // ".../single/42/" give "42".
                    String link = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                    reloadMenuId = link.substring(link.lastIndexOf('/') + 1);
                    Logger2.e("reloadMenuId: " + reloadMenuId);
                    // viewId is attached so the result passes this fragment's filter.
                    // reloadMenuId, set just above, then limits which form ids are accepted.
                    RequestLauncher.getInstance().loadMenuContent(menu, url, viewId, false, false, false);
                } else if (url.startsWith("mailto:")) {
                    // Open mail app
                    openMail(url);
                } else if (url.startsWith("tel:")) {
                    // Open phone app
                    dialNumber(url);
                } else if (url.contains("portal.example/wp-json")) {
                    // Open details
                    openDetails(menu.getTitle(), String.valueOf(Integer.MAX_VALUE), "single", url);
                } else {
                    openInBrowser(url);
                }
                // Returning true for every URL keeps the WebView on the rendered post; all
                // navigation goes through the branches above.
                return true;
            }
        });

        descriptionView.setWebChromeClient(new DetailsWebChromeClient(requireActivity()));
        descriptionView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        descriptionView.setVerticalScrollBarEnabled(false);
        descriptionView.setHorizontalScrollBarEnabled(false);

        StringBuilder builder = new StringBuilder();
        // The body is wrapped only where its own markers are missing. "<p>Hi</p>" becomes the
        // default header, the body and a closing "</body></html>", while content already holding
        // both exact markers passes through unchanged.
        if (!content.getContent().contains("<html><head>")) {
            builder.append(AppConstants.htmlHeaderDefault);
        }
        builder.append(content.getContent());
        if (!content.getContent().contains("</body></html>")) {
            builder.append("</body></html>");
        }

        final StringBuilder html = builder;
        Logger2.e("content html: " + html);
        if (descriptionView != null) {
            // Loading is posted to the view's message queue. Relative references in the HTML
            // resolve against AppConstants.assetBaseUrl.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    descriptionView.loadDataWithBaseURL(AppConstants.assetBaseUrl, html.toString(), "text/html", "utf-8", null);
                }
            });
        }
    }

    // Open the link in an external app
    private void openInBrowser(String url) {
        Logger2.e("jump to system web browser: " + url);

        Intent intent;
        // ".pdf" anywhere in the URL selects a chooser with the PDF type. Unlike the dial and mail
        // paths, a missing app is caught here and reported with a toast.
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
            requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getAppContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }

    // Open details ui for this menu item
    private void openDetails(String title, String menuId, String type, String url) {
        // DetailsActivity gets everything here as extras, including Integer.MAX_VALUE as the menu
        // id text "2147483647".
        Intent intent = new Intent(getAppContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuId);
        intent.putExtra("navType", type);
        intent.putExtra("apiLink", url);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openDetailsWithJson(String title, String menuId, PostItem content) {
        Intent intent = new Intent(getAppContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuId);
        // Only the post's serialized JSON text goes into the intent, not the object itself.
        intent.putExtra("jsonContent", content.getJson().toString());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void setupViews() {
        imageView = (ImageView) findViewById(R.id.details_image);
        imageCopyrightView = (TextView) findViewById(R.id.details_image_copyright_mark);
        topSpaceView = findViewById(R.id.details_top_space);
        dateView = (TextView) findViewById(R.id.details_date);
        postTitleView = (TextView) findViewById(R.id.details_title);
        separatorView = findViewById(R.id.details_separator_line);
        addressView = (TextView) findViewById(R.id.details_address);
        descriptionView = (WebView) findViewById(R.id.details_description);
        eventLinkTitleView = (TextView) findViewById(R.id.details_event_link_title);
        eventLinkTextView = (TextView) findViewById(R.id.details_event_link_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.details_fragment;
    }

    // first loaded
    @Override
    protected void loadData() {
        // The session values are set by whoever created this fragment, for example
        // CategoryFragment before it replaces itself. Showing them at once gives a page before the
        // fresh request in onStart returns.
        theme = SessionManager.getInstance().getSettings();
        menu = SessionManager.getInstance().getNextMenu();
        content = SessionManager.getInstance().getNextContent();
        showContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentLoaded event) {
        Logger2.e("event.code: " + event.code);
        // Failures of this fragment's own requests are shown here; those of other screens fall
        // through to the viewId filter below.
        if (!"success".equals(event.code) && viewId.equals(event.viewId)) {
            setProgressVisible(false);
            ToastHelper.showErrorToast(getAppContext(), event.message);
            return;
        }

        // Results marked as coming from the main view are never handled here.
        if (event.fromMainView) {
            return;
        }

        if (!viewId.equals(event.viewId)) {
            return;
        }

        // Once a single link has been tapped, a result with a different form id is dropped.
        // Results without a form id still pass.
        if (reloadMenuId != null && !TextUtils.isEmpty(event.formId) && !event.formId.equals(reloadMenuId)) {
            // don't process forms which are not containing to this menuItem
            return;
        }

        setProgressVisible(false);
        if (event.code.equals("success")) {
            Logger2.e("event.singleType: " + event.singleType);
            // FORM and POLL share one path: the form is looked up by id and stored as the current
            // form for FormsActivity, and only the title differs.
            if (event.singleType == SingleType.FORM) {
                Logger2.e("start form------------------------");
                JsonForm form = MenuRepository.getInstance().getForm(event.formId);
                MenuRepository.getInstance().setCurrentForm(form);
                Intent intent = new Intent(getAppContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_form));
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (event.singleType == SingleType.POLL) {
                JsonForm jsonForm = MenuRepository.getInstance().getForm(event.formId);
                MenuRepository.getInstance().setCurrentForm(jsonForm);
                Intent intent = new Intent(getAppContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_pool));
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (event.singleType == SingleType.TEAM) {
                // Team results open the contact card only for this fragment's own menu.
                if (this.menu != null && this.menu.getNavItemId().equals(event.menu.getNavItemId())) {
                    openContactDetails(menu, event.jsonContent);
                }
            } else {
                if (menu == null || !menu.getNavItemId().equals(event.menu.getNavItemId())) {
                    return;
                }

                // With showInSameView the shown post is replaced and rendered again. Otherwise the
                // result opens in a new DetailsActivity under the menu title.
                if (event.showInSameView) {
                    content = event.jsonContent;
                    showContent();
                } else {
                    openDetailsWithJson(menu.getTitle(), String.valueOf(Integer.MAX_VALUE), event.jsonContent);
                }
            }
        } else {
            ToastHelper.showErrorToast(getAppContext(), event.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration runs on every start so results reach a visible fragment, while the started
        // flag below keeps the request to the first start.
        EventBusHelper.registerIfAbsent(this);

        if (started) {
            return;
        }
        started = true;

        // The post's own self link is preferred, and the menu's self link is used only when there
        // is no post or it has no self link. With neither, no request is made and no progress is
        // shown.
        if (this.content != null && !TextUtils.isEmpty(this.content.getSelfLink())) {
            // If we have a post layout
            setProgressVisible(true);
            Logger2.e("onStart - load content:" + this.content.getSelfLink());
            RequestLauncher.getInstance().loadMenuContent(menu, content.getSelfLink(), viewId, false, true, false);

        } else if (this.menu != null && !TextUtils.isEmpty(this.menu.getSelfLink())) {
            // if we have a menu item
            setProgressVisible(true);
            Logger2.e("onStart - load menu:" + this.menu.getSelfLink());
            RequestLauncher.getInstance().loadMenuContent(menu, menu.getSelfLink(), viewId, false, true, false);
        }
    }

    @Override
    public void onStop() {
        Logger2.e("----------- Details Fragment  onStop  -------------");
        // Results that arrive while the fragment is stopped are not delivered to it.
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }
}
