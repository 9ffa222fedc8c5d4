/*
 * Shows a form screen. It colors the action bar from the session settings, picks a title, and then
 * places a FormsFragment into the container. The title starts as the "title" extra. It is replaced
 * by the current form's title, or by the title of the form found through the pending menu's
 * objectId. A later successful EventFormLoaded replaces it again. The activity listens on the
 * event bus from onCreate until onDestroy.
 */
package at.evterel.br.views.company.details

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.feed.ThemeConfig
import app.forms.FormsFragment
import app.session.SessionManager
import app.ui.UiUtils
import app.util.EventBusHelper
import app.util.GeneralUtils
import app.util.Logger2
import app.util.ToastHelper
import at.evterel.br.R
import at.evterel.br.events.EventFormLoaded
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.repository.MenuRepository

class FormsActivity : AppCompatActivity() {
    private lateinit var formsFragment: FormsFragment

    private var actionBar: View? = null
    private var titleView: TextView? = null
    private var backButton: ImageView? = null

    private var colorTheme: ThemeConfig? = null
    private lateinit var title: String

    /**
     * Looks up the action bar views and tints them with the theme colors. initTitle needs the
     * titleView found here, so this must run first. The status bar color set here replaces the red
     * that onCreate set a moment earlier.
     */
    private fun applyTheme() {
        colorTheme = SessionManager.getInstance().settings
        this.window.statusBarColor = colorTheme!!.topbarBgColor

        actionBar = findViewById(R.id.activity_actionbar)
        if (actionBar != null) {
            titleView = actionBar!!.findViewById<View>(R.id.view_actionbar_title) as TextView
            backButton = actionBar!!.findViewById<View>(R.id.view_actionbar_back_btn) as ImageView
            backButton!!.setOnClickListener { view -> onBackClicked(view) }
            if (actionBar != null && colorTheme != null) {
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

    /**
     * Goes back through onBackPressed, except when GeneralUtils.isRapidClick flags the tap as a
     * rapid click.
     */
    private fun onBackClicked(view: View) {
        if (GeneralUtils.isRapidClick())
            return

        onBackPressed()
    }

    private fun showFormsFragment() {
        // Each call builds a new fragment and replaces whatever the container holds. It is called
        // only after the title has been chosen.
        formsFragment = FormsFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction()
        transaction!!.replace(R.id.fragment_container, formsFragment)
        transaction.commit()
        Logger2.log("commit form fragment!")
    }

    private fun initTitle() {
        title = intent.getStringExtra("title") ?: ""
        // Shows the extra's title at once. setActionBarTitle below overwrites it if a form title
        // is found.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView!!.text = UiUtils.toUpperCasePreservingSpans(Html.fromHtml(title))
        }
        // A form title wins over the extra. For example, the extra "Form" with a current form
        // titled "Survey" shows "Survey". When neither lookup gives a title, the extra stays, and
        // an empty extra leaves the bar text unchanged.
        var form = MenuRepository.getInstance().getCurrentForm()
        // When the current form has no title, looks the form up by the pending menu's objectId
        // instead.
        if (form?.title == null) {
            val pendingMenu = SessionManager.getInstance().getPendingMenu()
            form = MenuRepository.getInstance().getForm(pendingMenu.objectId)
        }
        if (form?.title != null) {
            title = form.title!!
        }
        setActionBarTitle(title)
        showFormsFragment()
    }

    private fun setActionBarTitle(title: String) {
        Logger2.log("set actionbar title: $title")
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView!!.text = UiUtils.toUpperCasePreservingSpans(Html.fromHtml(title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers before initTitle adds the fragment. onDestroy undoes this.
        EventBusHelper.registerIfAbsent(this)
        this.window.statusBarColor =
            ContextCompat.getColor(applicationContext, R.color.app_gradient_red)
        setContentView(R.layout.activity_forms)
        applyTheme()
        initTitle()
    }

    override fun onDestroy() {
        EventBusHelper.unregisterIfRegistered(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread so it can touch titleView. A "success" code retitles the bar with
     * the loaded form's title; a null title becomes "", which setActionBarTitle ignores. Any other
     * code shows event.message as an error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventFormLoaded) {
        Logger2.log("EventFormLoaded!")
        if ("success" == event.code) {
            setActionBarTitle(event.jsonForm.title ?: "")
        } else {
            ToastHelper.showErrorToast(
                applicationContext,
                event.message
            )
        }
    }
}
