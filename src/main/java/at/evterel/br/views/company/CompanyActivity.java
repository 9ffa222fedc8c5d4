/*
 * Drives a company's main screen. Content tabs are built from the tab menus, capped at four, and a
 * fixed last tab opens a right-hand drawer that holds an expandable menu list. Each menu's
 * fragment is added to one container once, tagged with its nav item id, and later only shown or
 * hidden. SessionManager holds the shared state: level (the selected tab index), the pending menu
 * and the next menu. Tab taps, drawer clicks and EventBus events all update that state before
 * fragments are swapped. A fragment tagged "push_center" is laid over the content, and while it
 * exists the toolbar switches from bell mode to back/overflow mode.
 */
package at.evterel.br.views.company;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.br.AppApplication;
import at.evterel.br.MainActivity;
import at.evterel.br.R;
import at.evterel.br.events.EventAllTabMenuReloaded;
import at.evterel.br.events.EventLastTimeCachedLoaded;
import at.evterel.br.events.EventMenuContentLoaded;
import at.evterel.br.events.EventMenuLoaded;
import at.evterel.br.events.EventOnEnterForeground;
import at.evterel.br.events.EventPushMessageAllRead;
import at.evterel.br.events.EventPushMessagesLoaded;
import at.evterel.br.events.EventReloadCategory;
import at.evterel.br.events.EventReloadedForm;
import at.evterel.br.events.EventShowPushMessageDetails;
import at.evterel.br.events.EventUpdateTabBadge;
import at.evterel.br.model.local.PushMessageLog;
import at.evterel.br.views.company.details.ContactDetailsActivity;
import at.evterel.br.views.company.details.FormsActivity;
import at.evterel.br.views.company.details.PushMessageDetailsActivity;

import app.ui.AppConstants;
import app.ui.LogFileManager;
import app.ui.UiUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import ui.base.BaseActivity;

import app.forms.FormsFragment;

import app.ui2.CategoryFragment;
import app.ui2.DetailsFragment;
import app.ui2.PushCenterFragment;
import app.ui2.WebFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import push.PushLogStore;
import app.repository.MenuRepository;
import types.SingleType;

import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.ImageLoader;
import app.util.Logger2;
import app.util.PreferenceHelper;
import app.util.ToastHelper;

import app.feed.adapter.ExpandableMenuAdapter;

import app.session.RequestLauncher;
import app.session.SessionManager;

import app.feed.Brand;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.ThemeConfig;

import app.net.PushLogWriter;

public class CompanyActivity extends BaseActivity {
    /**
     * Holds the side menu, which is always opened and checked at Gravity.END.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TabLayout tabLayout;

    private RelativeLayout navigationBody;
    private ImageView closeButton;
    private TextView designText, versionText, supportText;
    private ImageView supportLogo;
    private View navigationSeparator;
    private LinearLayout otherCompanyButton;
    private View bottomSeparator;
    private TextView otherCompanyText;
    private ImageView otherCompanyChevron;
    private LinearLayout activePushButton;
    private TextView activePushText;
    private SwitchCompat activePushSwitch;


    private RecyclerView menuRecycler;
    /**
     * Used both as the host view for fragments and as the handler that posts fragment work to run
     * after the current callback.
     */
    private FrameLayout fragmentContainer = null;
    /**
     * Assigned first in loadData; the tab builder, the tab listener and the toolbar mode switches
     * read it without a null check, so they must run after that assignment.
     */
    private ThemeConfig themeColors = null;

    /**
     * Created once in setupMenuList and reused afterwards; it is null until then.
     */
    private ExpandableMenuAdapter menuAdapter;

    /**
     * Fallback toolbar title used by showCurrentMenu when there is no pending menu; buildTabs
     * seeds it with the first tab's title and onTabSelected updates it.
     */
    private String currentTitle = "";


    /**
     * Last known system notification permission; it stays null until setupDrawerToggle or onResume
     * sets it, and onPushSwitchChanged compares the switch against it.
     */
    private Boolean notificationsEnabled = null;

    /**
     * Recolors the status bar, toolbar, badge, tab ripple and drawer widgets from themeColors;
     * each view is null-checked, so this works before or without any given widget.
     */
    private void applyThemeColors() {
        if (themeColors == null) {
            return;
        }


        // Writes the content highlight hex, uppercased, into the shared static HTML header, so a
        // value like ab12cd becomes AB12CD. Once the placeholder has been replaced it no longer
        // appears, so later calls leave the header unchanged.
        AppConstants.htmlHeader = AppConstants.htmlHeader.replace("XXXXXXXX", themeColors.getContentHighlightHex().toUpperCase());
        Logger2.e("color:" + themeColors.getContentHighlightHex() + "; header: " + AppConstants.htmlHeader);

        //setup title and action bar
        getWindow().setStatusBarColor(themeColors.getTopbarBgColor());

        // actionBar, titleView, toolButton and badgeView come from the base activity and may be
        // absent, hence the checks.
        if (actionBar != null){
            actionBar.setBackgroundColor(themeColors.getTopbarBgColor());
        }
        if (titleView != null){
            titleView.setTextColor(themeColors.getTopbarTextColor());
        }
        if (toolButton != null){
            toolButton.setColorFilter(themeColors.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        }

        if (badgeView != null){
            // The badge is a circle in the badge color, with text in the content background color
            // so it contrasts with the circle.
            badgeView.setBackground(UiUtils.createCircleDrawable(themeColors.getContentBadgeColor()));
            badgeView.setTextColor(themeColors.getContentBgColor());
        }


        if (tabLayout != null){
            // Only the selected state is listed, so the ripple uses the tab highlight color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[] { android.R.attr.state_selected }
                    },
                    new int[] {
                            themeColors.getTabbarHighlightColor()/*Selected*/
                    }
            );
            tabLayout.setTabRippleColor(colorStateList);
        }


        if (navigationView != null){
            navigationView.setBackgroundColor(themeColors.getMenuBgColor());
        }
        if (navigationSeparator != null){
            navigationSeparator.setBackgroundColor(themeColors.getMenuHrColor());
        }
        if (bottomSeparator != null){
            bottomSeparator.setBackgroundColor(themeColors.getMenuHrColor());
        }
        if (otherCompanyText != null){
            otherCompanyText.setTextColor(themeColors.getMenuTextColor());
        }
        if (otherCompanyChevron != null){
            otherCompanyChevron.setColorFilter(themeColors.getMenuTextColor(), PorterDuff.Mode.SRC_IN);
        }
        if (activePushText != null){
            activePushText.setTextColor(themeColors.getMenuTextColor());
        }
        if (activePushSwitch != null){

            // checked/unchecked colors together
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}, // checked
            };

            int[] thumbColors = new int[]{
                    themeColors.getMenuTextColor(),
                    Color.GREEN
            };
            Drawable thumbDrawable = DrawableCompat.wrap(activePushSwitch.getThumbDrawable()) ;
            DrawableCompat.setTintList(thumbDrawable,new ColorStateList(states, thumbColors)  );

            // The track has the same color in both states, so only the thumb color shows whether
            // the switch is on.
            int[] trackActiveColor = new int[]{
                    Color.DKGRAY,
                    Color.DKGRAY
            };
            Drawable trackDrawable = DrawableCompat.wrap(activePushSwitch.getTrackDrawable());
            DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackActiveColor));


        }
        if (closeButton != null){
            closeButton.setColorFilter(themeColors.getMenuTextColor(), PorterDuff.Mode.SRC_IN);
        }
        if (designText != null){
            designText.setTextColor(themeColors.getMenuTextColor());
        }
        if (versionText != null){
            versionText.setTextColor(themeColors.getMenuTextColor());
        }
        if (supportText != null){
            supportText.setTextColor(themeColors.getMenuTextColor());
        }

        if (supportLogo != null){

            // Picks the powered-by logo variant by menu background: a dark background keeps
            // getPoweredBy, a light one switches to getPoweredByW.
            String strImgLogo = SessionManager.getInstance().getSelectedCompany().getPoweredBy();
            boolean isWhiteBackground = !UiUtils.isDarkColor(themeColors.getMenuBgColor());
            if (isWhiteBackground) {
                strImgLogo = SessionManager.getInstance().getSelectedCompany().getPoweredByW();
            }
            ImageLoader.loadImage(getApplicationContext(), strImgLogo, R.mipmap.img_placeholder, supportLogo);

        }

    }

    /**
     * Sets the tab indicator and text colors, then registers a listener that recolors custom tab
     * views, stores the selection in SessionManager and opens the drawer for the last tab.
     */
    private void setupTabListener() {

        tabLayout.setSelectedTabIndicatorColor(themeColors.getTabbarHighlightColor());
        tabLayout.setTabTextColors(themeColors.getTabbarTextColor(), themeColors.getTabbarHighlightColor());

        //tab click listeners
        TabLayout.OnTabSelectedListener selectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // buildTabs is posted and runs after this listener is attached, so adding the
                // first tab auto-selects it while only one tab exists; this check ignores that
                // event and any others that arrive before a second tab is added.
                if (tabLayout.getTabCount() < 2){
                    return;
                }

                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView tabIcon = customView.findViewById(R.id.tab_img);
                    tabIcon.setColorFilter(themeColors.getTabbarHighlightColor(), PorterDuff.Mode.SRC_IN);
                    TextView tabTitle = customView.findViewById(R.id.tab_title);
                    tabTitle.setTextColor(themeColors.getTabbarHighlightColor());
                }


                int tabPosition = tab.getPosition();

                Logger2.e("OnTab Selected - pos: " + tabPosition + "; current shown:" + SessionManager.getInstance().getLevel() + "; tab size: " + tabLayout.getTabCount() );

                // Selecting the tab that is already stored as the level stops here. The drawer
                // branch below depends on this: it reselects the previous tab, and that second
                // call ends at this check.
                if (SessionManager.getInstance().getLevel() == tabPosition) {
                    return;
                }

                // The last tab is the menu tab, not content. For example, with three content tabs
                // plus the menu tab and level 1, tapping index 3 opens the drawer and reselects
                // tab 1, so the content view stays put.
                if (tabPosition == tabLayout.getTabCount() - 1) {
                    if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.END)) {
                        Logger2.e("open drawer");
                        drawerLayout.openDrawer(Gravity.END);
                        selectTab(SessionManager.getInstance().getLevel());
                    }

                } else {


                    //update the selected index to store
                    SessionManager.getInstance().setLevel(tabPosition);

                    // Content tab positions map one-to-one onto the start of the tab menu list,
                    // because buildTabs adds them in list order.
                    NavItem menu = MenuRepository.getInstance().getTabMenus().get(tabPosition);
                    currentTitle = menu.getTitle();
                    SessionManager.getInstance().setPendingMenu(menu);

                    //set the next go to menu
                    SessionManager.getInstance().setNextMenu(menu);


                    Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(menu.getNavItemId());
                    // An existing fragment is only shown again, not recreated, so forms and polls
                    // are told to reload their content by an event.
                    if (existingFragment != null) {
                        Logger2.e("menu.getObjectType: " + menu.getObjectType());
                        //for forms and polls need to reload the forms
                        if ("form".equals(menu.getObjectType()) || "poll".equals(menu.getObjectType())) {

                            EventBusHelper.post(new EventReloadedForm(menu.getObjectId()));
                        }

                    }

                    // Besides the title, this also closes the push center if it is open and posts
                    // showing the menu's fragment.
                    updateActionBarTitle();
                    return;

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if (tabLayout.getTabCount() < 2){
                    return;
                }


                // Restores the plain tab text color on the tab that lost selection.
                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView tabIcon = customView.findViewById(R.id.tab_img);
                    tabIcon.setColorFilter(themeColors.getTabbarTextColor(), PorterDuff.Mode.SRC_IN);
                    TextView tabTitle = customView.findViewById(R.id.tab_title);
                    tabTitle.setTextColor(themeColors.getTabbarTextColor());
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                Logger2.e("onTabReselected");

                if (tabLayout.getTabCount() < 2){
                    return;
                }

                // Tapping the current tab while the push center is open returns to the content
                // under it.
                if (isPushCenterShown()) {
                    showCurrentMenuAsync();
                }

                View customView = tab.getCustomView();
                if (customView != null) {
                    ImageView tabIcon = customView.findViewById(R.id.tab_img);
                    tabIcon.setColorFilter(themeColors.getTabbarHighlightColor(), PorterDuff.Mode.SRC_IN);
                    TextView tabTitle = customView.findViewById(R.id.tab_title);
                    tabTitle.setTextColor(themeColors.getTabbarHighlightColor());
                }

                int tabPosition = tab.getPosition();

                // Reselecting the menu tab happens when the level already points at it, for
                // example after showMenu opened a drawer-only menu; here it reopens the drawer.
                if (tabPosition == tabLayout.getTabCount() - 1) {
                    if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.END)) {
                        Logger2.e("open drawer");

                        drawerLayout.openDrawer(Gravity.END);
                    }

                }
            }
        };
        tabLayout.addOnTabSelectedListener(selectedListener);

    }

    /**
     * Relaunches with the same intent and no animation, so the whole screen is rebuilt from the
     * repository's freshly loaded menus.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    /**
     * With Google Play services present, logout waits for the token fetch in onPushTokenReceived;
     * without them it logs out at once.
     */
    private void refreshPushToken() {

        if (UiUtils.isGmsInstalled(getApplicationContext())) {

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onPushTokenReceived);

        } else {

            logout();
        }
    }

    /**
     * A negative level means the menu tab, which is always the last one. An index with no tab
     * yields null and nothing happens. select() fires the tab listener.
     */
    private void selectTab(int level) {

        TabLayout.Tab tabItem;
        if (level >= 0) {
            tabItem = tabLayout.getTabAt(level);
        } else {
            tabItem = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
        }
        if (tabItem != null) {
            tabItem.select();
        }

    }


    /**
     * Finds the tab whose menu has the same object id as selectedMenu. Only content tabs are
     * updated, so a menu beyond the four shown tabs, or one not in the list, is skipped. The badge
     * is only toggled visible or gone, while the count itself is stored on the menu.
     */
    private void setTabUnreadCount(NavItem selectedMenu, int size) {
        Logger2.e("setTabRead: " + selectedMenu.getTitle() + "; unreadCount: " + size);
        ArrayList<NavItem> tabList = MenuRepository.getInstance().getTabMenus();
        int index = -1;
        for (int i = 0; i < tabList.size(); i++) {
            NavItem tab = tabList.get(i);
            if (selectedMenu.getObjectId().equals(tab.getObjectId())) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index < tabLayout.getTabCount() - 1) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(index);
            if (tabItem != null) {
                selectedMenu.setNewCount(size);

                //update tab badge value
                View customView = tabItem.getCustomView();
                if (customView != null) {
                    TextView tabBadge = customView.findViewById(R.id.tab_badge);

                    if (size > 0) {
                        tabBadge.setVisibility(View.VISIBLE);
                    } else {
                        tabBadge.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Makes menu the pending menu and moves the tab bar to match, then hands over to
     * updateActionBarTitle to show its fragment.
     */
    private void showMenu(NavItem menu) {

        Logger2.e("current menu: " + menu.getTitle());


        SessionManager.getInstance().setPendingMenu(menu);

        String menuId = menu.getObjectId();
        int index = -1;
        ArrayList<NavItem> list = MenuRepository.getInstance().getTabMenus();
        for (int i = 0; i < list.size(); i++) {

            NavItem tab = list.get(i);
            if (menuId.equals(tab.getObjectId())) {
                index = i;
                break;
            }
        }


        // A menu that has a visible content tab selects that tab. Any other menu is shown under
        // the menu tab.
        if (index >= 0 && index < tabLayout.getTabCount() - 1) {
            selectTab(index);
        } else {

            // The level is set to the menu tab index before selecting it, so the listener stops at
            // its level check and does not reopen the drawer.
            SessionManager.getInstance().setLevel(tabLayout.getTabCount() - 1);

            selectTab(-1);
        }

        updateActionBarTitle();


    }

    /**
     * Both the push center close and the fragment show are posted rather than run at once, and the
     * close is queued first, so a menu chosen while the push center is open ends with the menu
     * visible.
     */
    private void updateActionBarTitle() {

        if (isPushCenterShown()) {
            showCurrentMenuAsync();
        }

        NavItem pendingMenu = SessionManager.getInstance().getPendingMenu();
        if (pendingMenu == null) {
            return;
        }
        Logger2.e("actionbar title: " + pendingMenu.getTitle());
        // Menu titles can hold HTML; they are parsed, uppercased with their spans kept, and
        // flattened to plain text for the toolbar.
        setTitleText(UiUtils.toUpperCasePreservingSpans(Html.fromHtml(pendingMenu.getTitle())).toString());

        fragmentContainer.post(() -> showMenuFragment(pendingMenu));

    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.black_80000000);
    }

    /**
     * Back is handled in priority order: close an open drawer, then leave the push center, and
     * only then finish the activity with a slide-down animation.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            Logger2.e("mainMenuBtn close");
        } else if (isPushCenterShown()) {
            showCurrentMenuAsync();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.no_animation, R.anim.slide_out_down);
        }
    }



    /**
     * The event is sticky, so one posted while this activity is unregistered, between onStop and
     * onStart, is still delivered on registration; removing it right away means it is handled
     * once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAllTabMenuReloaded event) {

        Logger2.e("got EventAllTabMenuReloaded");

        EventBusHelper.removeSticky(EventAllTabMenuReloaded.class);

        setProgressVisible(false);

        if (event.code.equals("success")) {


            updateTabBadges();

            //trigger reload of the current highlighted tab
            fragmentContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusHelper.post(new EventReloadCategory());
                }
            }, 800);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onMessageEvent(EventLastTimeCachedLoaded event) {
        // A 401 result sends the user to the start screen and lets the application object handle
        // the unauthorized session.
        if ("401".equals(event.code)) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
            AppApplication application = (AppApplication) getApplication();
            application.handleUnauthorized();
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentLoaded event) {

        // Content loads started elsewhere are ignored, so the drawer and progress here only react
        // to their own requests.
        if (!event.fromMainView) {
            return;
        }

        setProgressVisible(false);

        if (event.code.equals("success")) {


            Logger2.e("event.singleType: " + event.singleType);



            // The loaded type decides the route: forms and polls open FormsActivity with a title
            // string, teams open ContactDetailsActivity with the JSON, and anything else is shown
            // in place.
            if (event.singleType == SingleType.FORM) {


                Logger2.e("start form######################");

                SessionManager.getInstance().setPendingMenu(event.menu);
                Intent intent = new Intent(getApplicationContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_form));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (event.singleType == SingleType.POLL) {

                SessionManager.getInstance().setPendingMenu(event.menu);
                Intent intent = new Intent(getApplicationContext(), FormsActivity.class);
                intent.putExtra("title", getString(R.string.str_pool));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (SingleType.TEAM == event.singleType) {

                //team
                SessionManager.getInstance().setPendingMenuWithContent(event.menu, event.jsonContent);
                Intent intent = new Intent(getApplicationContext(), ContactDetailsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else {

                if (event.menu != null) {
                    Logger2.e("showMenu!!!!");
                    // The loaded JSON is stored as the next content before showMenu, so a details
                    // fragment created for this menu can read it.
                    SessionManager.getInstance().setNextMenuWithContent(event.menu, event.jsonContent);


                    showMenu(event.menu);


                }
            }

            drawerLayout.closeDrawers();
        } else {
            ToastHelper.showErrorToast(getApplicationContext(), event.message);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuLoaded event) {
        // A successful full menu load restarts the activity, so tabs and drawer are rebuilt from
        // the new data.
        setProgressVisible(false);
        if (event.code.equals("success")) {

            restartActivity();

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOnEnterForeground event) {
        // This sticky event is removed as it is consumed, so returning to the foreground triggers
        // a single tab menu reload.
        EventBusHelper.removeSticky(EventOnEnterForeground.class);
        Logger2.e("EventOnEnterForeground!!!!!!");

        RequestLauncher.getInstance().reloadTabMenu();


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPushMessagesLoaded event) {

        Logger2.e("show notification badge");

        // The badge is left alone while the push center is open or being opened, and for loads not
        // started from this view.
        if (isPushCenterShown() || !event.fromMainView || pushCenterOpening) {
            return;
        }

        List<PostItem> pushMessages = MenuRepository.getInstance().getPushMessages();
        // A message whose isEnabled is false counts as unread. An empty list counts as all read
        // and hides the badge.
        boolean allRead = true;
        for (PostItem message : pushMessages) {
            if (!message.isEnabled()) {
                allRead = false;
                break;
            }
        }
        Logger2.e("allRead: " + allRead);

        if (allRead) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
    }






    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventShowPushMessageDetails event) {

        EventBusHelper.removeSticky(EventShowPushMessageDetails.class);


        // When the push center is already open, the first page of push messages is reloaded and
        // the details open on top of it. Otherwise the push center opens with the link and handles
        // it.
        if (isPushCenterShown()) {

            Log.e("CompanyActivity", "isPushCenterShown - start details - apiLink: " + event.getApiLink());

            RequestLauncher.getInstance().loadPushMessages(0, true);

            Intent intent = new Intent(this, PushMessageDetailsActivity.class);
            intent.putExtra("apiLink", event.getApiLink());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {

            openPushCenter(event.getApiLink());
        }

    }




    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventUpdateTabBadge event) {
        EventBusHelper.removeSticky(EventUpdateTabBadge.class);
        setTabUnreadCount(event.menu, event.count);

    }



    /**
     * A push tap that reaches the running activity with a non-empty apiLink opens the push center
     * for that link.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        String apiLink = intent.getStringExtra("apiLink");
        Logger2.e("apiLink: " + apiLink);
        if (apiLink != null && !apiLink.isEmpty()) {
            openPushCenter(apiLink);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Notification permission can change in system settings while the activity is away. The
        // stored value is updated before setChecked, so the switch listener sees matching values
        // and does not reopen settings.
        if (activePushSwitch != null) {
            boolean newIsEnabledValue = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
            notificationsEnabled = newIsEnabledValue;
            activePushSwitch.setChecked(newIsEnabledValue);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registering here delivers any pending sticky events, such as foreground, badge or push
        // details events.
        EventBusHelper.registerIfAbsent(this);


        checkMissingCount();

        // Skipped while the push center is open, because the push list reloads itself in that
        // case.
        if (!isPushCenterShown()) {
            Log.e("CompanyActivity", "Load push messages");
            RequestLauncher.getInstance().loadPushMessages(0, true);
        }

        // Clears this app's shown notifications whenever the screen becomes visible.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


    }

    @Override
    protected void onStop() {
        // Unregistering in onStop means events posted while the screen is hidden only arrive later
        // if they are sticky.
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }


    /**
     * Binds the drawer, tab bar, fragment container and drawer widgets. Everything else uses these
     * fields, so this must run before loadData.
     */
    @Override
    protected void setupContent() {


        drawerLayout = findViewById(R.id.view_main_drawer_layout);
        navigationView = findViewById(R.id.view_main_navigation_view);
        tabLayout = findViewById(R.id.company_tabs);
        fragmentContainer = findViewById(R.id.fragment_container);

        navigationBody = findViewById(R.id.view_main_navigation_view_body);
        closeButton = findViewById(R.id.slide_menu_close_btn);
        designText = findViewById(R.id.slide_menu_design_text);
        versionText = findViewById(R.id.slide_menu_version_text);
        supportText = findViewById(R.id.slide_menu_support_text);
        supportLogo = findViewById(R.id.slide_menu_support_logo_image);
        navigationSeparator = findViewById(R.id.view_main_navigation_separator);
        otherCompanyButton = findViewById(R.id.slide_menu_other_company_btn);
        bottomSeparator = findViewById(R.id.view_main_navigation_bottom_separator);
        otherCompanyText = findViewById(R.id.slide_menu_other_company_text);


        otherCompanyChevron = findViewById(R.id.slide_menu_other_company_chevron_img);
        activePushButton = findViewById(R.id.slide_menu_active_push_btn);
        activePushText = findViewById(R.id.slide_menu_active_push_text);
        activePushSwitch = findViewById(R.id.slide_menu_active_push_switch);


        menuRecycler = findViewById(R.id.view_main_navigation_view_menu_list);



    }

    @Override
    protected String getTitleText() {
        return getString(R.string.str_current);
    }


    private void setupDrawerToggle() {


        // The overrides only forward to super; the toggle keeps the drawer state in sync with the
        // layout.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.str_drawer_open, R.string.str_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();


        // The switch is set to the real permission state before its listener is attached, so this
        // first sync never opens settings.
        boolean newIsEnabledValue = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
        notificationsEnabled = newIsEnabledValue;
        activePushSwitch.setChecked(newIsEnabledValue);
        activePushSwitch.setOnCheckedChangeListener(this::onPushSwitchChanged);


    }

    /**
     * When the session has no missing count yet, a company switch request is sent for the selected
     * company to obtain it; with no selected company nothing is sent.
     */
    void checkMissingCount() {


        Logger2.e("[CompanyActivity] start check missing count");
        if (!SessionManager.getInstance().isMissingCountSet()) {
            Logger2.e("[CompanyActivity] sure miss count - load company");

            Brand company = SessionManager.getInstance().getSelectedCompany();
            if (company != null) {
                Logger2.e("[CompanyActivity] send missing count");
                RequestLauncher.getInstance().switchCompany("", company.getId());
            }
        }
    }

    private void setupDrawerContent() {


        // The version line combines the app version name and code with the selected company's
        // display identifier, so a selected company must exist here.
        String versionDetails = getString(R.string.str_app_version, GeneralUtils.getVersionName(), GeneralUtils.getVersionCode(), SessionManager.getInstance().getSelectedCompany().getDisplayIdentifier());

        versionText.setText(versionDetails);

        otherCompanyButton.setOnClickListener(this::onChooseCompany);
        closeButton.setOnClickListener(this::onCloseMenuClicked);
        navigationBody.setOnClickListener(this::onCloseDrawerClicked);

        //setup options menu list
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        menuRecycler.setLayoutManager(layoutManager);


        setupMenuList();

    }

    /**
     * The adapter is built and given the repository's menu groups only on the first call, and
     * attached only if the list has no adapter yet. Later calls do not refresh the menu data.
     */
    private void setupMenuList() {

        if (menuAdapter == null) {

            menuAdapter = new ExpandableMenuAdapter(new ArrayList<>());
            menuAdapter.setOnGroupItemClickListener(this::onGroupItemClicked);
            menuAdapter.setOnGroupClickListener(this::onGroupClicked);
            menuAdapter.setOnChildClickListener(this::onChildClicked);
            menuAdapter.setMenuItems(MenuRepository.getInstance().getMenuGroups());

        }

        if (menuRecycler.getAdapter() == null) {
            menuRecycler.setAdapter(menuAdapter);
        }
    }

    /**
     * Only groups without children act on a click. Checks run in a fixed order: link to the
     * browser, a self link containing "single" to a content load, a PDF link or self link to the
     * browser, and otherwise the menu is shown unless it is already the pending one.
     */
    private void onGroupClicked(int groupPosition) {

        Logger2.e("group pos:" + groupPosition);

        NavItem navGroup = menuAdapter.getMenuItems().get(groupPosition);
        if (navGroup == null) {
            return;
        }

        if (navGroup.getChildren() == null || navGroup.getChildren().size() == 0) {

            if (navGroup.getObjectType().equals("link")) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                openInBrowser(navGroup.getLink());
                return;
            }

            // The "single" check comes before the PDF checks, so a self link containing both loads
            // content. The result arrives later as EventMenuContentLoaded.
            if (navGroup.getSelfLink() != null && navGroup.getSelfLink().contains("single")) {
                setProgressVisible(true);

                RequestLauncher.getInstance().loadMenuContent(navGroup, navGroup.getSelfLink(), true, true, false);
                return;
            }

            if (!TextUtils.isEmpty(navGroup.getLink()) && navGroup.getLink().contains(".pdf")) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                openInBrowser(navGroup.getLink());
                return;
            }

            if (!TextUtils.isEmpty(navGroup.getSelfLink()) && navGroup.getSelfLink().contains(".pdf")) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                openInBrowser(navGroup.getSelfLink());
                return;
            }

            // Repeating the pending menu only closes the drawer, which avoids rebuilding the
            // current view.
            if (navGroup.getChildren().size() == 0) {
                if (navGroup.getNavItemId() != null && SessionManager.getInstance().getPendingMenu() != null && SessionManager.getInstance().getPendingMenu().getNavItemId() != null && navGroup.getNavItemId().equals(SessionManager.getInstance().getPendingMenu().getNavItemId())) {

                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    return;
                }
                showMenu(navGroup);
            }

            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }

        }

    }

    /**
     * Unlike a group click, the check for the already pending menu runs before the "single" load
     * here, so tapping the currently shown child only closes the drawer.
     */
    private void onChildClicked(int groupPosition, int childPosition) {

        Logger2.e("group pos:" + groupPosition + "; child pos:" + childPosition);

        ArrayList<NavItem> menuGroups = MenuRepository.getInstance().getMenuGroups();

        // The child is looked up in the repository's current menu groups by both positions.
        NavItem navItem = menuGroups.get(groupPosition).getChildren().get(childPosition);
        if (navItem == null) {
            return;
        }
        if (navItem.getObjectType().equals("link")) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            openInBrowser(navItem.getLink());
            return;
        }

        if (navItem.getNavItemId() != null && SessionManager.getInstance().getPendingMenu() != null && SessionManager.getInstance().getPendingMenu().getNavItemId() != null && navItem.getNavItemId().equals(SessionManager.getInstance().getPendingMenu().getNavItemId())) {

            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            return;
        }

        if (navItem.getSelfLink() != null && navItem.getSelfLink().contains("single")) {

            setProgressVisible(true);

            RequestLauncher.getInstance().loadMenuContent(navItem, navItem.getSelfLink(), true, true, false);

            return;
        }

        if (!TextUtils.isEmpty(navItem.getLink()) && navItem.getLink().contains(".pdf")) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            openInBrowser(navItem.getLink());
            return;
        }

        if (!TextUtils.isEmpty(navItem.getSelfLink()) && navItem.getSelfLink().contains(".pdf")) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            openInBrowser(navItem.getSelfLink());
            return;
        }
        showMenu(navItem);
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

    }

    /**
     * A group whose self link contains "single" and also appears as a content tab is reached by
     * selecting that tab; otherwise its content is loaded from the network.
     */
    private void onGroupItemClicked(int groupPosition) {


        NavItem menu = menuAdapter.getMenuItems().get(groupPosition);

        if (menu == null) {
            return;
        }

        // Logs the size of getChildren(), so this path expects a non-null children list.
        Logger2.e("[CompanyActivity] OnListGroupItemClicked: " + menu.getTitle() + "; child: " + menu.getChildren().size() + ": objectType: " + menu.getObjectType());


        if (menu.getObjectType().equals("link")) {

            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }

            openInBrowser(menu.getLink());
            return;
        }

        if (menu.getSelfLink() != null && menu.getSelfLink().contains("single")) {

            String menuId = menu.getObjectId();
            int index = -1;

            ArrayList<NavItem> tabList = MenuRepository.getInstance().getTabMenus();
            for (int i = 0; i < tabList.size(); i++) {

                NavItem tab = tabList.get(i);
                if (menuId.equals(tab.getObjectId())) {
                    index = i;
                    break;
                }
            }


            if (index >= 0 && index < tabLayout.getTabCount() - 1) {
                selectTab(index);

                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }

            } else {

                Logger2.e("start load menu content");

                setProgressVisible(true);

                RequestLauncher.getInstance().loadMenuContent(menu, menu.getSelfLink(), true, true, false);
            }
            return;


        }

        if (!TextUtils.isEmpty(menu.getLink()) && menu.getLink().contains(".pdf")) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            openInBrowser(menu.getLink());
            return;
        }


        if (!TextUtils.isEmpty(menu.getSelfLink()) && menu.getSelfLink().contains(".pdf")) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            openInBrowser(menu.getSelfLink());
            return;
        }


        // already showing this menu: just close the drawer
        if (menu.getNavItemId() != null && SessionManager.getInstance().getPendingMenu() != null && SessionManager.getInstance().getPendingMenu().getNavItemId() != null && menu.getNavItemId().equals(SessionManager.getInstance().getPendingMenu().getNavItemId())) {

            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            return;
        }


        showMenu(menu);


        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

    }


    /**
     * PDFs open through an app chooser with an explicit PDF MIME type; any other URL opens with a
     * plain view intent. If no app can handle it, a toast is shown instead.
     */
    private void openInBrowser(String url) {


        Logger2.e("jump to system web browser: " + url);

        Intent intent;
        if (url.contains(".pdf")) {


            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.parse(url), "application/pdf");

            intent = Intent.createChooser(target, getString(R.string.str_open_with));

        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }


        // Set on the intent actually launched, which is the chooser itself when the URL is a PDF.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(getApplicationContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Ends the company session: push data, user key, selected company, pending menus, level,
     * timestamps and logs are cleared, then the company selection screen opens and this activity
     * finishes.
     */
    private void logout() {

        PushLogStore.clearPushMessages();
        PushLogStore.clearPushLogs();
        SessionManager.getInstance().setUserKey("");


        // The company id is saved as the current tag before the selected company is cleared,
        // because it can no longer be read afterwards.
        Brand company = SessionManager.getInstance().getSelectedCompany();
        if (company != null) {
            SessionManager.getInstance().setCurrentTag(company.getId());
        }


        SessionManager.getInstance().setSelectedCompany(null);

        SessionManager.getInstance().setPendingMenu(null);

        SessionManager.getInstance().setPendingMenuWithContent(null, null);

        SessionManager.getInstance().setLevel(0);

        SessionManager.getInstance().clearLastLinkTimestamp();
        SessionManager.getInstance().clearLastPushTimestamp();

        LogFileManager.getInstance().clearLogs();

        //return to company select screen
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);


    }

    /**
     * Refreshes the badge visibility of each content tab from the size of its menu's new ids.
     */
    private void updateTabBadges() {

        //update tabs
        ArrayList<NavItem> tabList = MenuRepository.getInstance().getTabMenus();
        // Bounded by both the tab menu count and the content tab count, which is the tab count
        // minus the menu tab, so the menu tab is never touched.
        for (int i = 0; i < tabList.size() && i < tabLayout.getTabCount() - 1; i++) {

            Logger2.e("tab menu: " + tabList.get(i).getTitle() + "; unread: " + tabList.get(i).getNewIds());
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            if (tabItem != null) {

                View customView = tabItem.getCustomView();


                if (customView != null) {
                    int unReadCount = tabList.get(i).getNewIds().size();
                    TextView tabBadge = customView.findViewById(R.id.tab_badge);


                    if (unReadCount > 0) {
                        tabBadge.setVisibility(View.VISIBLE);
                    } else {
                        tabBadge.setVisibility(View.GONE);
                    }
                }

            }
        }

    }


    /**
     * Builds up to four content tabs plus a final menu tab, so six tab menus give five tabs with
     * the menu tab at index 4. Each tab is then styled, and the stored selection is restored once
     * the tab bar has settled.
     */
    private void buildTabs(ArrayList tabList) {

        //new a TAB
        for (int i = 0; i < tabList.size() && i < 4; i++) {

            NavItem tab = (NavItem) tabList.get(i);

            if (i == 0) {
                currentTitle = tab.getTitle();
            }


            TabLayout.Tab tabItem = tabLayout.newTab();


            // Create a custom tab item
            View customTabItem = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);

            // Set the icon and title for the tab
            ((ImageView) customTabItem.findViewById(R.id.tab_img)).setImageResource(tab.getIconRes());
            ((TextView) customTabItem.findViewById(R.id.tab_title)).setText(UiUtils.toUpperCasePreservingSpans(Html.fromHtml(tab.getTitle())));
            (customTabItem.findViewById(R.id.tab_badge)).setBackground(UiUtils.createCircleDrawable(themeColors.getTabbarBadgeColor()));
            ((TextView) customTabItem.findViewById(R.id.tab_badge)).setTextColor(themeColors.getContentTextColor());


            // show badge only when there are unread items
            if (tab.getNewIds().size() > 0) {
                ((TextView) customTabItem.findViewById(R.id.tab_badge)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) customTabItem.findViewById(R.id.tab_badge)).setVisibility(View.GONE);
            }


            // Set the custom view for the tab
            tabItem.setCustomView(customTabItem);
            tabLayout.addTab(tabItem);
        }


        //add the fixed menu tab at the last position
        {
            // The menu tab is always added last, and every position check elsewhere depends on it
            // being at getTabCount() minus one.
            TabLayout.Tab tabItem = tabLayout.newTab();


            // Create a custom tab item
            View customTabItem = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);

            // Set the icon and title for the tab
            ((ImageView) customTabItem.findViewById(R.id.tab_img)).setImageResource(R.mipmap.icon_menu);
            ((TextView) customTabItem.findViewById(R.id.tab_title)).setText(getString(R.string.str_menu));

            ((TextView) customTabItem.findViewById(R.id.tab_badge)).setVisibility(View.GONE);


            // Set the custom view for the tab
            tabItem.setCustomView(customTabItem);
            tabLayout.addTab(tabItem);
        }


        // Set the custom background for the tabs
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        // The TabLayout's first child holds one view per tab in order; each is flipped vertically
        // and given the tab bar background for both its selected and default states.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = slidingTabStrip.getChildAt(i);

            //vertical reverting
            tabView.setScaleY(-1);


            // Set the custom background for each tab
            StateListDrawable tabBackground = new StateListDrawable();
            tabBackground.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(themeColors.getTabbarBgColor()));
            tabBackground.addState(new int[]{}, new ColorDrawable(themeColors.getTabbarBgColor()));
            tabView.setBackground(tabBackground);

            //set color
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);

            if (tabItem != null) {
                View customView = tabItem.getCustomView();
                // Icons and titles are set again, and the stored level decides which tab is drawn
                // highlighted before any selection event arrives.
                if (i < tabList.size() && i < 4) {
                    if (customView != null) {
                        ((ImageView) customView.findViewById(R.id.tab_img)).setImageResource(((NavItem) tabList.get(i)).getIconRes());
                        ((TextView) customView.findViewById(R.id.tab_title)).setText(UiUtils.toUpperCasePreservingSpans(Html.fromHtml(((NavItem) tabList.get(i)).getTitle())));

                    }
                } else {
                    if (customView != null) {
                        ((ImageView) customView.findViewById(R.id.tab_img)).setImageResource(R.mipmap.icon_menu);
                        ((TextView) customView.findViewById(R.id.tab_title)).setText(getString(R.string.str_menu));
                    }
                }

                if (SessionManager.getInstance().getLevel() == i) {
                    if (customView != null) {
                        ((ImageView) customView.findViewById(R.id.tab_img)).setColorFilter(themeColors.getTabbarHighlightColor(), PorterDuff.Mode.SRC_IN);
                        ((TextView) customView.findViewById(R.id.tab_title)).setTextColor(themeColors.getTabbarHighlightColor());
                    }
                } else {
                    if (customView != null) {
                        ((ImageView) customView.findViewById(R.id.tab_img)).setColorFilter(themeColors.getTabbarTextColor(), PorterDuff.Mode.SRC_IN);
                        ((TextView) customView.findViewById(R.id.tab_title)).setTextColor(themeColors.getTabbarTextColor());
                    }
                }
            }
        }

        // Runs after the tabs have been laid out; selecting a tab then fires the listener with at
        // least two tabs present.
        tabLayout.postDelayed(this::restoreSelectedTab, 200);


    }

    /**
     * If the stored level is one of the content tabs, that tab is selected and its menu
     * becomes the pending menu. Any other level selects the menu tab and keeps the existing
     * pending menu. An empty tab list does nothing.
     */
    private void restoreSelectedTab() {
        Logger2.e("on tab init");

        ArrayList<NavItem> tabList = MenuRepository.getInstance().getTabMenus();
        if (tabList.size() > 0) {

            int level = SessionManager.getInstance().getLevel();

            // With three tab menus the tab count is 4: level 2 selects content tab 2, while level
            // 3 selects the menu tab. The listener stops early when the level equals the position,
            // so updateActionBarTitle is called here explicitly.
            if (level < tabLayout.getTabCount() - 1) {
                NavItem tab = tabList.get(level);
                SessionManager.getInstance().setPendingMenu(tab);
                selectTab(level);
            } else {

                selectTab(-1);
            }

            updateActionBarTitle();


        }
    }

    /**
     * Rapid repeat clicks are ignored. Choosing another company goes through the push token step
     * and then logs out.
     */
    private void onChooseCompany(View view) {
        Logger2.e("choose other company");

        if (GeneralUtils.isRapidClick()) {
            return;
        }

        refreshPushToken();
    }

    private void onCloseMenuClicked(View view) {
        if (GeneralUtils.isRapidClick()) {
            return;
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    private void onCloseDrawerClicked(View view) {
        if (GeneralUtils.isRapidClick()) {
            return;
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }


    /**
     * Apps cannot change notification permission themselves, so a switch change that differs from
     * the known state opens the app's system settings. onResume then syncs the switch with
     * whatever the user chose there.
     */
    private void onPushSwitchChanged(CompoundButton compoundButton, boolean isChecked) {

        // Assumes notificationsEnabled is non-null, which holds because setupDrawerToggle sets it
        // before attaching this listener.
        if (!notificationsEnabled.equals(Boolean.valueOf(isChecked))) {

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }


    }

    private void onBellClicked(View view) {
        openPushCenter(null);
    }

    /**
     * Posting defers the switch back to the menu until the current callback and any earlier posted
     * work have run.
     */
    private void showCurrentMenuAsync() {
        fragmentContainer.post(this::showCurrentMenu);
    }

    /**
     * Switches the toolbar back to bell mode, recomputes the badge, removes the push center and
     * shows the current menu's cached fragment. With no pending menu, only the push center is
     * removed and the title falls back to currentTitle.
     */
    private void showCurrentMenu() {
        NavItem menu = SessionManager.getInstance().getPendingMenu();

        Logger2.e("currentShownMenu: " + (menu == null ? "null" : menu.getTitle()));

        setTitleText(menu == null ? currentTitle:UiUtils.toUpperCasePreservingSpans(Html.fromHtml(menu.getTitle())).toString());



        // Hides the back button by giving it a transparent image and disabling it, which restores
        // bell mode.
        backButton.setEnabled(false);
        backButton.setImageResource(R.color.TRANSPARENT);
        backButton.setOnClickListener(null);


        toolButton.setImageResource(R.mipmap.ic_notifications_black_48dp);
        backButton.setColorFilter(themeColors.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        toolButton.setOnClickListener(this::onBellClicked);

        // Same unread rule as the push loaded handler: any message with isEnabled false shows the
        // badge.
        boolean allRead = true;
        for (PostItem message : MenuRepository.getInstance().getPushMessages()) {
            if (!message.isEnabled()) {
                allRead = false;
                break;
            }
        }

        if (allRead) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        //if Pushcenter opened, close it
        final Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(pushCenterTag);
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }


        if (menu == null) {
            // commitAllowingStateLoss is used because this runs from a posted callback that may
            // come after the activity state has been saved.
            ft.commitAllowingStateLoss();
            return;
        }


        setTitleText(UiUtils.toUpperCasePreservingSpans(Html.fromHtml(menu.getTitle())).toString());

        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(menu.getNavItemId());
        if (existingFragment != null) {
            Logger2.e("show created currentShownMenu: " + menu.getNavItemId() + "; tag: " + existingFragment.getTag() + "; fragment: " + existingFragment.toString());
            ft.show(existingFragment);
        }


        ft.commitAllowingStateLoss();
    }

    /**
     * Hidden debug toggle: it only counts taps on the toolbar while the push center is open.
     */
    private void onTitleTapped(View view) {

        if (!isPushCenterShown()) {
            return;
        }


        //first time tapping
        if (tapCount++ == 0) {
            firstTapTime = Calendar.getInstance().getTimeInMillis();
        }


        long now = Calendar.getInstance().getTimeInMillis();

        //tap not too fast
        if (now - firstTapTime > 600 && now - firstTapTime <= 4000) {
            if (tapCount >= 9) {
                //reset
                tapCount = 0;

                //tap enough times to toggle the debug log mode
                if (AppConstants.isLogActive) {
                    AppConstants.isLogActive = false;
                    ToastHelper.showSuccessFromResource(getApplicationContext(), R.string.str_debug_mode_deactived);
                } else {
                    AppConstants.isLogActive = true;

                    ToastHelper.showSuccessFromResource(getApplicationContext(), R.string.str_debug_mode_actived);

                }

                // The new debug mode is saved, so it persists beyond this screen.
                PreferenceHelper.putBoolean(getApplicationContext(), "IS_ACITVE_LOG", AppConstants.isLogActive);
            }
        } else if (now - firstTapTime > 4000) {
            //tap too slow, reset
            tapCount = 0;
            firstTapTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Fragment tag that marks the push center; isPushCenterShown tests for it and showCurrentMenu
     * removes it.
     */
    final String pushCenterTag = "push_center";
    private int tapCount = 0;
    private long firstTapTime = 0;

    /**
     * True from openPushCenter until the push center fragment is added, so badge updates during
     * that delay are skipped.
     */
    private boolean pushCenterOpening = false;

    /**
     * The fragment is added 300 ms later, and a null apiLink opens the list without a specific
     * message.
     */
    private void openPushCenter(String apiLink) {


        pushCenterOpening = true;

        Log.e("CompanyActivity", "showPushMessageCenter - apiLink: " + apiLink);

        fragmentContainer.postDelayed(() -> showPushCenterFragment(apiLink), 300);


    }

    /**
     * No unread badge is reported while the push center is on screen.
     */
    @Override
    public boolean isBadgeEnabled() {
        return !isPushCenterShown();
    }

    private void showPushPopupMenu(View view) {


        PopupMenu popup = new PopupMenu(CompanyActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        // The developer version of the menu, with the log sending item, is shown only while debug
        // logging is on.
        inflater.inflate(AppConstants.isLogActive ? R.menu.push_message_center_pop_menu_with_dev : R.menu.push_message_center_pop_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this::onPopupMenuItem);
        popup.show();
    }



    private void openPushCenterLink(String apiLink) {

        openPushCenter(apiLink);
    }


    /**
     * The send log item writes the stored push logs to a file, shares it through a FileProvider
     * URI in an email chooser with the company and time in the subject, and grants URI access to
     * each activity that resolves. Any other item marks all push messages as read through an
     * event. Returning true marks the click as consumed.
     */
    private boolean onPopupMenuItem(MenuItem item) {

        Logger2.e("itemId: " + item.getItemId());

        if (item.getItemId() == R.id.sendLog) {


            List<PushMessageLog> logs = PushLogStore.getPushLogs();

            PushLogWriter writer = new PushLogWriter();

            File logFile = writer.createLogFile().writeLogs(logs);

            Uri logUri = FileProvider.getUriForFile(getApplicationContext(), "at.evterel.br", logFile);

            Intent intent = new Intent(Intent.ACTION_SEND); // intent open the shareing dialog
            String[] to = {"service@company.example"};              // recipients
            intent.setType("vnd.android.cursor.dir/email");  // type of content shared
            intent.putExtra(Intent.EXTRA_EMAIL, to);         // recipients
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
            String companyName = SessionManager.getInstance().getSelectedCompany().getName();
            // The timestamp uses day.month.year and 24-hour time, such as 05.03.2024, 14:07.
            String time = new SimpleDateFormat("dd.MM.yyyy, HH:mm").format(Calendar.getInstance().getTime());
            intent.putExtra(Intent.EXTRA_SUBJECT, "APN logs - " + companyName + " - " + time); // subject line of email
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.str_debug_mode_email, companyName, time));    // preset content
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            Intent chooser = Intent.createChooser(intent, "Share File");

            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(packageName, logUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(chooser);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {

            EventBusHelper.post(new EventPushMessageAllRead());
        }

        return true;
    }

    /**
     * Checks only whether a fragment with the push center tag exists. A just-committed add is not
     * found until the transaction runs, and pushCenterOpening covers the delay before the add is
     * issued.
     */
    private boolean isPushCenterShown() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(pushCenterTag);
        return currentFragment != null;
    }




    private void onBackClicked(View view) {


        showCurrentMenuAsync();

    }

    /**
     * Puts the toolbar in push center mode, with a back arrow, an overflow button and no badge,
     * then adds the push center over the current content rather than replacing it.
     */
    private void showPushCenterFragment(String apiLink) {



        setTitleText(getString(R.string.str_push_message));


        backButton.setEnabled(true);
        backButton.setImageResource(R.mipmap.icon_back);
        backButton.setColorFilter(themeColors.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        backButton.setOnClickListener(this::onBackClicked);


        toolButton.setImageResource(R.mipmap.ic_more_vert_black_48dp);
        backButton.setColorFilter(themeColors.getTopbarTextColor(), PorterDuff.Mode.SRC_IN);
        toolButton.setOnClickListener(this::showPushPopupMenu);


        badgeView.setVisibility(View.GONE);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment pushCenterFragment = new PushCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apiLink", apiLink);
        pushCenterFragment.setArguments(bundle);
        ft.add(R.id.fragment_container, pushCenterFragment, pushCenterTag).commitAllowingStateLoss();


        // Cleared only after the add is committed, so badge updates stay suppressed through the
        // whole opening.
        pushCenterOpening = false;
    }

    /**
     * Hides every added fragment, then shows this menu's fragment, creating it once and tagging it
     * with the nav item id. Previously visited menus keep their state while hidden.
     */
    private void showMenuFragment(NavItem menu) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        //first hide all existing fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        Logger2.e("fragments.size: " + fragments.size());

        if (fragments.size() > 0) {

            for (Fragment fragment : fragments) {

                if (fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        }

        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(menu.getNavItemId());
        if (existingFragment != null) {

            ft.show(existingFragment);

        } else {

            Fragment fragment = null;

            // forms fragment
            if ("form".equals(menu.getObjectType()) || "poll".equals(menu.getObjectType())) {

                fragment = FormsFragment.Companion.newInstance();

            } else {

                // A non-empty link wins over the object type for every menu except forms and
                // polls, and shows a web page.
                if (!TextUtils.isEmpty(menu.getLink())) {

                    fragment = WebFragment.newInstance(menu.getTitle(), menu.getLink(), false);

                } else if ("home".equals(menu.getObjectType()) || "category".equals(menu.getObjectType())) {

                    fragment = CategoryFragment.newInstance(menu);


                } else if ("single".equals(menu.getObjectType())) {


                    // The details fragment reads the next menu and content, so this must
                    // be set before the fragment is created. No JSON is passed, which differs from
                    // the content-loaded path.
                    SessionManager.getInstance().setNextMenuWithContent(menu, null);


                    fragment = DetailsFragment.newInstance();

                } else {

                    fragment = CategoryFragment.newInstance(menu);

                }

            }

            // The nav item id tag is the only key for finding the fragment again, so menus sharing
            // an id would share one fragment.
            ft.add(R.id.fragment_container, fragment, menu.getNavItemId());
        }


        ft.commitAllowingStateLoss();
    }


    private void onPushBellClicked(View view) {


        openPushCenter(null);
    }


    /**
     * A failed token fetch returns early without logging out. A successful one sends a non-empty
     * token with the first argument "-1", and then logs out even if the token was empty.
     */
    private void onPushTokenReceived(Task<String> task) {

        if (!task.isSuccessful()) {
            return;
        }

        String token = task.getResult();

        if (!TextUtils.isEmpty(token)) {

            RequestLauncher.getInstance().sendPushToken("-1", token);
        }

        CompanyActivity.this.logout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company;
    }

    /**
     * Order matters here: the theme is read first because the drawer, tab and color setup all use
     * it. The tab listener is attached before the posted tab build runs.
     */
    @Override
    protected void loadData() {

        themeColors = SessionManager.getInstance().getSettings();

        backButton.setEnabled(false);
        backButton.setImageResource(R.color.TRANSPARENT);


        toolButton.setImageResource(R.mipmap.ic_notifications_black_48dp);
        toolButton.setOnClickListener(this::onPushBellClicked);


        // Tapping the title bar feeds the hidden debug tap counter.
        if (actionBar != null) {
            actionBar.setOnClickListener(this::onTitleTapped);
        }

        setupDrawerToggle();
        setupDrawerContent();


        populateTabsIfEmpty();


        setupTabListener();

        applyThemeColors();


        String apiLink = getIntent().getStringExtra("apiLink");
        Logger2.e("has push apiLink: " + apiLink);
        // A push link in the launch intent opens the push center after 500 ms, and openPushCenter
        // adds a further 300 ms before the fragment appears.
        if (apiLink != null && !apiLink.isEmpty()) {

            actionBar.postDelayed(() -> openPushCenterLink(apiLink), 500);

        }

    }

    /**
     * Builds tabs only on a fresh tab bar, and posts the build so it runs after loadData has
     * attached the tab listener. The menu list is read now, before the post.
     */
    private void populateTabsIfEmpty() {
        ArrayList tabList = MenuRepository.getInstance().getTabMenus();
        if (tabLayout.getTabCount() == 0) {
            tabLayout.post(() -> buildTabs(tabList));
        }
    }
}
