/*
 * Shows one push message in a zoomable WebView and routes the links inside it. loadData takes the
 * message link from the "apiLink" extra, or else the repository's post item at the "index" extra.
 * onStart then requests the content once through RequestLauncher. The reply arrives as an
 * EventMenuContentLoaded. Push content is bound in place by bindContent, while forms, polls, team
 * entries and other content open FormsActivity, ContactDetailsActivity or DetailsActivity. Tapping
 * a single-item link stores its id in reloadMenuId, and later events must match that id. The
 * activity is on the event bus only between onStart and onStop.
 */
package at.evterel.br.views.company.details

import push.PushLogStore
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.feed.JsonForm
import app.feed.NavItem
import app.feed.PostItem
import app.feed.ThemeConfig
import app.session.RequestLauncher
import app.session.SessionManager
import app.ui.AppConstants
import app.ui.DetailsWebChromeClient
import app.util.EventBusHelper
import app.util.Logger2
import app.util.ToastHelper
import at.evterel.atlibrary.ZoomWebView
import at.evterel.br.AppApplication
import at.evterel.br.R
import at.evterel.br.events.EventMenuContentLoaded
import at.evterel.br.events.EventMenuContentRead
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import ui.base.BaseActivity
import app.repository.MenuRepository
import types.SingleType

class PushMessageDetailsActivity : BaseActivity() {

    private lateinit var messageTitleView: TextView
    private lateinit var dateView: TextView
    private lateinit var descriptionView: ZoomWebView

    private var colorTheme: ThemeConfig? = null
    /**
     * initialContent is the post item picked in loadData. content is what is actually shown; it is
     * null until the first bindContent or a loaded push event sets it.
     */
    private var initialContent: PostItem? = null
    private var content: PostItem? = null
    private var apiLink: String? = null
    /**
     * started makes onStart request content only once per activity instance. launched lets each
     * start open at most one follow-up screen from events.
     */
    private var started: Boolean = false
    private var launched: Boolean = false
    private var reloadMenuId: String? = null

    private fun dialPhone(url: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(url)
        startOrShowNoApp(intent)
    }

    /**
     * Does nothing without a theme. Otherwise it colors the action bar views with the top bar
     * colors.
     */
    private fun applyTheme() {
        if (colorTheme != null) {
            if (actionBar != null) {
                actionBar!!.setBackgroundColor(colorTheme!!.topbarBgColor)
            }

            if (titleView != null && colorTheme != null) {
                titleView!!.setTextColor(colorTheme!!.topbarTextColor)
            }
            if (backButton != null && colorTheme != null) {
                backButton!!.setColorFilter(colorTheme!!.topbarTextColor, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun openUri(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startOrShowNoApp(intent)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun bindContent() {
        // A null content means the first display, so the item from loadData is used. A non-null
        // content was loaded from a tapped link, and the title and date views are hidden for it.
        if (content == null) {
            content = initialContent
        } else {
            messageTitleView.visibility = View.GONE
            dateView.visibility = View.GONE
        }
        val application: AppApplication = (application as AppApplication)
        // The title text and date come from whichever item is shown. The tracking value is sent on
        // every bind.
        application.sendTrack(content!!.tracking)
        messageTitleView.text = content!!.title
        setTitleText(content!!.title)
        dateView.text = content!!.startDate

        descriptionView.setBackgroundColor(Color.TRANSPARENT)
        descriptionView.settings.javaScriptEnabled = true
        descriptionView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        descriptionView.clearCache(true)

        descriptionView.settings.apply {
            this.setSupportZoom(true)
            this.builtInZoomControls = true
            this.displayZoomControls = false
            this.useWideViewPort = false
            this.loadWithOverviewMode = false
            this.defaultFontSize = 14
            this.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Every link is handled here and true is always returned, so the WebView itself never
        // navigates away from the message.
        descriptionView.webViewClient = object : WebViewClient() {
           override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger2.log("url:$url")
                // Single-item API links reload inside this screen. The progress indicator stays
                // visible until a matching EventMenuContentLoaded arrives.
                if (url.contains("/wp-json/meinbr/v2/single/")) {
                    setProgressVisible(true)
                    // The id is the last path segment, e.g. ".../single/123" or ".../single/123/"
                    // gives "123".
                    val pos = url.trimEnd('/').lastIndexOf('/')
                    if (pos < 0) {
                        return true
                    }
                    // Trimming before both the search and the substring keeps pos valid for the
                    // trimmed string. This id filters later events in onMessageEvent.
                    reloadMenuId = url.trimEnd('/').substring(pos + 1)
                    Logger2.log("reloadMenuId: $reloadMenuId")
                    val menus = MenuRepository.getInstance().getTabMenus()
                    // Only the first tab menu whose newIds holds the id is posted as read, as a
                    // sticky event.
                    for (menu in menus) {
                        if (menu.newIds.contains(reloadMenuId)) {
                            EventBusHelper.postSticky(EventMenuContentRead(menu, reloadMenuId))
                            break
                        }
                    }

                    // The menu is null here, so the reply has no menu; onMessageEvent then matches
                    // it by formId or by jsonContent objectId.
                    RequestLauncher.getInstance().loadMenuContent(null, url, false, false, false)

                } else if (url.startsWith("mailto:")) {
                    openUri(url)
                } else if (url.startsWith("tel:")) {
                    dialPhone(url)
                } else if (url.contains("portal.example/wp-json")) {
                    // Opens DetailsActivity with Integer.MAX_VALUE as its menu id and the URL as
                    // its API link, with no title.
                    openDetails("", "" + Integer.MAX_VALUE, "single", url)
                } else {
                    openExternalLink(url)
                }
                return true
            }
        }

        descriptionView.webChromeClient = DetailsWebChromeClient(this)

        descriptionView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        descriptionView.isVerticalScrollBarEnabled = false
        descriptionView.isHorizontalScrollBarEnabled = false

        // wrap the content in the default page header and footer unless it already has them
        val data = StringBuilder()
        // Adds the default header and closing tags only when those exact substrings are missing.
        // For example, "<p>Hi</p>" becomes the header, then "<p>Hi</p></body></html>".
        if (!content!!.content.contains("<html><head>")) {
            data.append(AppConstants.htmlHeaderDefault)
       }
        data.append(content!!.content)
        if (!content!!.content.contains("</body></html>")) {
            data.append("</body></html>")
        }

        Logger2.log("show in webview: " + content!!.content)
        // Posting defers the load to a later pass of the view's message queue, after the settings
        // above are in place.
        descriptionView.post { loadHtml(data) }

    }

    /**
     * The asset base URL lets relative links and resources in the HTML resolve against it. There
     * is no history URL.
     */
    private fun loadHtml(html: StringBuilder) {
        descriptionView.loadDataWithBaseURL(
            AppConstants.assetBaseUrl,
            html.toString(),
            "text/html",
            "utf-8",
            null
        )
    }

    private fun openExternalLink(link: String) {
        Logger2.log("jump to system web browser: $link")
        val intent: Intent
        // Any link containing ".pdf" is offered in a chooser as application/pdf and returns early.
        // Other links get a plain ACTION_VIEW. The new-task flag is set on the chooser or on the
        // view intent.
        if (link.contains(".pdf")) {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(link), "application/pdf")
            val chooser: Intent =
                Intent.createChooser(intent, getString(R.string.str_open_with))
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startOrShowNoApp(chooser)
            return
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(link)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startOrShowNoApp(intent)
    }

    private fun openDetails(title: String, id: String, type: String, apiLink: String?) {
        val intent = Intent(applicationContext, DetailsActivity::class.java)

        intent.putExtra("title", title)
        intent.putExtra("menuID", id)
        intent.putExtra("navType", type)
        intent.putExtra("apiLink", apiLink)

        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Passes the whole post item as JSON under "jsonContent", so DetailsActivity can show it
     * without fetching.
     */
    private fun openDetailsWithContent(title: String, id: String, contentObj: PostItem) {
        val intent = Intent(applicationContext, DetailsActivity::class.java)

        intent.putExtra("title", title)
        intent.putExtra("menuID", id)
        intent.putExtra("jsonContent", contentObj.json.toString())

        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun openContactDetails(menuId: String, title: String, contentObj: PostItem) {
        val intent = Intent(applicationContext, ContactDetailsActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("menuID", menuId)
        intent.putExtra("jsonContent", contentObj.json.toString())
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun setupContent() {
        messageTitleView = findViewById(R.id.details_title)
        dateView = findViewById(R.id.details_date)
        descriptionView = findViewById(R.id.details_description)
    }

    /**
     * Returns an empty title; bindContent sets the real title through setTitleText.
     */
    override fun getTitleText(): String? {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_push_message_details
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(applicationContext, R.color.black_80000000)
    }

    /**
     * Skips events meant for the main view. The id compared with reloadMenuId comes from the first
     * non-empty source: formId, then the menu's navItemId, then the jsonContent objectId. For
     * example, with formId "", navItemId "123" and reloadMenuId "123", the event matches. When
     * reloadMenuId is null, every remaining event is accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMenuContentLoaded) {
        if (event.fromMainView) {
            return
        }
        var isTargetEvent = false
        val eventFormId: String = event.formId
        var eventMenuId: String? = null
        if (event.menu != null) {
            eventMenuId = event.menu!!.navItemId
        }
        var eventJsonContentId: String? = null
        if (event.jsonContent != null) {
            eventJsonContentId = event.jsonContent!!.objectId
        }

        if (eventFormId.isNotEmpty()) {
            isTargetEvent = eventFormId.equals(reloadMenuId)
        } else if (eventMenuId != null && eventMenuId.isNotEmpty()) {
            isTargetEvent = eventMenuId.equals(reloadMenuId)
        } else if (eventJsonContentId != null && eventJsonContentId.isNotEmpty()) {
            isTargetEvent = eventJsonContentId.equals(reloadMenuId)
        }
        Logger2.log("event.formId: " + event.formId + "; reloadMenuId: " + reloadMenuId)
        if (reloadMenuId != null && !isTargetEvent) {
            return
        }
        setProgressVisible(false)
        //this is push message
        if (event.menu != null && event.menu!!.subsite == "push") {
            if (event.code == "success") {
                if (event.showInSameView) {
                    content = event.jsonContent!!
                    if (!PushLogStore.contains(content!!.objectId)) {
                        PushLogStore.add(content!!.objectId)
                    }
                    bindContent()
                }
            } else {
                ToastHelper.showErrorToast(
                    applicationContext,
                    event.message
                )
            }
        } else {
            // launched keeps several events from opening several screens. onStart resets it, so
            // returning to this screen allows one more.
            if (!launched) {
                launched = true
                val type: SingleType? = event.singleType
                // Forms and polls share the same path. The form found by formId becomes the
                // repository's current form, which FormsActivity reads; only the title extra
                // differs.
                if (type === SingleType.FORM) {
                    Logger2.log("start form------------------------")
                    val form: JsonForm? = MenuRepository.getInstance().getForm(event.formId)
                    MenuRepository.getInstance().setCurrentForm(form)
                    val intent = Intent(applicationContext, FormsActivity::class.java)
                    intent.putExtra("title", getString(R.string.str_form))
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else if (type === SingleType.POLL) {
                    val form: JsonForm? = MenuRepository.getInstance().getForm(event.formId)
                    MenuRepository.getInstance().setCurrentForm(form)
                    val intent = Intent(applicationContext, FormsActivity::class.java)
                    intent.putExtra("title", getString(R.string.str_pool))
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else if (type === SingleType.TEAM) {
                    if (event.menu != null) {
                        Logger2.log("reloadMenuId: $reloadMenuId; event.menuID:" + event.menu!!.navItemId)
                    }
                    // The contact screen gets reloadMenuId as its menu id, so this path expects a
                    // tapped link to have set it.
                    openContactDetails(
                        reloadMenuId!!,
                        event.jsonContent!!.title,
                        event.jsonContent!!
                    )
                } else {
                    openDetailsWithContent(
                        event.jsonContent!!.title,
                        "" + Integer.MAX_VALUE,
                        event.jsonContent!!
                    )
                }
            }
        }
    }

    /**
     * Registers on each start, matching the unregister in onStop. The first start requests the
     * content only when nothing is shown yet and a URL exists. It uses apiLink, or else
     * initialContent's selfLink when apiLink is null or empty. The request passes a NavItem with
     * subsite "push", so onMessageEvent takes the push branch for it.
     */
    override fun onStart() {
        super.onStart()

        EventBusHelper.registerIfAbsent(this)
        launched = false
        if (!started) {
            started = true
            var requestUrl = apiLink
            if (requestUrl == null || requestUrl.isEmpty()) {
                if (initialContent != null) {
                    requestUrl = initialContent!!.selfLink
                }
            }
            if (content == null && requestUrl != null) {
                setProgressVisible(true)
                RequestLauncher.getInstance().loadMenuContent(
                    NavItem(
                        JSONObject(),
                        "push"
                    ), requestUrl, false, true, false
                )
            }
        }
    }


    override fun onStop() {
        EventBusHelper.unregisterIfRegistered(this)
        super.onStop()
    }


    /**
     * A missing or empty "apiLink" extra falls back to the post item at the "index" extra, which
     * defaults to 0. The theme is applied here, once the settings are read.
     */
    override fun loadData() {
        apiLink = intent.getStringExtra("apiLink")
        if (apiLink == null) {
            val index = intent.getIntExtra("index", 0)
            initialContent = MenuRepository.getInstance().getPostItems().get(index)
        } else if (apiLink!!.isEmpty()) {
            val index = intent.getIntExtra("index", 0)
            initialContent = MenuRepository.getInstance().getPostItems().get(index)
        }
        colorTheme = SessionManager.getInstance().getSettings()
        applyTheme()
    }

}
