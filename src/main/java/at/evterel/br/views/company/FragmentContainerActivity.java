/*
 * Hosts a right-side navigation drawer with an expandable menu built from MenuRepository's
 * sections, and a header that shows the app version, the selected company and a button for picking
 * another company. BaseActivity's setupContent binds the views. loadData then reads the theme from
 * SessionManager, builds the drawer and the header (which builds the menu), takes the pending menu
 * as currentItem for the title, and applies the theme last. A tapped menu entry is matched by
 * object id against MenuRepository's top-level nav items. On a match its index becomes the session
 * level and the activity finishes; otherwise the entry's title is shown here.
 */
package at.evterel.br.views.company;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.NavItem;
import app.feed.ThemeConfig;
import app.feed.adapter.ExpandableMenuAdapter;
import app.session.SessionManager;
import app.util.GeneralUtils;
import app.util.ImageLoader;
import app.util.Logger2;

import at.evterel.br.MainActivity;
import at.evterel.br.R;

import com.google.android.material.navigation.NavigationView;

import callback.spec.ProgressListener;

import callback.spec.OnItemClickListener;

import java.util.ArrayList;

import ui.base.BaseActivity;

import app.repository.MenuRepository;

@Deprecated
public class FragmentContainerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Drawn on toolButton; onDrawerSlide copies the drawer's slide offset into its progress, so
     * the icon changes as the drawer moves.
     */
    private DrawerArrowDrawable drawerArrow = null;
    private FrameLayout fragmentContainer = null;
    /**
     * Loaded from SessionManager settings in loadData; setupDrawer reads it without a null check,
     * while applyTheme checks it first.
     */
    private ThemeConfig colorTheme = null;

    private TextView designText;
    private TextView versionText;
    private TextView supportText;
    private ImageView supportLogo;
    private LinearLayout otherCompanyButton;
    private View navigationSeparator;
    private View bottomSeparator;
    private TextView otherCompanyText;
    private ImageView otherCompanyChevron;
    private RecyclerView menuList;
    /**
     * Created once by setupMenuAdapter and reused; its click and progress listeners drive all menu
     * navigation.
     */
    private ExpandableMenuAdapter menuAdapter;

    // current menu item
    private NavItem currentItem = null;

    /**
     * Initialize menu adapter
     */
    private void setupMenuAdapter() {
        // The adapter is built only on the first call, so its listeners are registered once; later
        // calls only reattach it.
        if (menuAdapter == null) {
            menuAdapter = new ExpandableMenuAdapter(new ArrayList<>());
            menuAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // pos is a row in the visible list, so it is resolved through getVisibleItems
                    // rather than the section list.
                    NavItem item = menuAdapter.getVisibleItems().get(pos);
                    // Only entries without children act on a tap here; a parent entry leaves the
                    // drawer open.
                    if (item.getChildren().size() == 0) {
                        drawerLayout.closeDrawers();

                        // check with current items
                        String objectId = item.getObjectId();
                        // Linear search for the first top-level nav item with the same object id;
                        // currentPos stays -1 when none matches. The tapped item's id must be
                        // non-null because equals is called on it. Example: ids [a, b, c] and a
                        // tap on b give currentPos 1.
                        ArrayList<NavItem> navItems = MenuRepository.getInstance().getNavItems();
                        int currentPos = -1;
                        for (int i = 0; i < navItems.size(); i++) {
                            if (objectId.equals(navItems.get(i).getObjectId())) {
                                currentPos = i;
                                break;
                            }
                        }

                        // A found index always lies inside the list, so this is true exactly when
                        // a match exists. The index is stored as the session level before the
                        // activity finishes.
                        if (currentPos >= 0 && currentPos < navItems.size() ) {
                            SessionManager.getInstance().setLevel(currentPos);

                            finishWithTransition();
                        } else {
                            // Without a match the activity stays open and is retitled with the
                            // tapped entry's title.
                            setTitleText(item.getTitle());

                            if ("home".equals(currentItem.getObjectType())) {

                            } else if ("single".equals(currentItem.getObjectType())) {

                            } else if ("category".equals(currentItem.getObjectType())) {

                            }
                        }
                    }
                }
            });

            // Child rows arrive as a section index and a child index, resolved against
            // MenuRepository's current sections; both must be in range or the get calls throw.
            // Example: group 1, child 0 is the first child of the second section. The drawer
            // closes before the lookup, and the rest follows the item click path.
            menuAdapter.setOnProgressListener(new ProgressListener() {
                @Override
                public void onProgress(int group, int child) {
                    drawerLayout.closeDrawers();

                    NavItem parentItem = MenuRepository.getInstance().getSections().get(group);
                    NavItem item = parentItem.getChildren().get(child);

                    // check with current items
                    String objectId = item.getObjectId();
                    ArrayList<NavItem> navItems = MenuRepository.getInstance().getNavItems();
                    int currentPos = -1;
                    for (int i = 0; i < navItems.size(); i++) {
                        if (objectId.equals(navItems.get(i).getObjectId())) {
                            currentPos = i;
                            break;
                        }
                    }

                    if (currentPos >= 0 && currentPos < navItems.size() ) {
                        SessionManager.getInstance().setLevel(currentPos);

                        finishWithTransition();
                    } else {
                        setTitleText(item.getTitle());

                        if ("home".equals(currentItem.getObjectType())) {

                        } else if ("single".equals(currentItem.getObjectType())) {

                        } else if ("category".equals(currentItem.getObjectType())) {

                        }
                    }

                }
            });

            // add menus
            menuAdapter.setItems(MenuRepository.getInstance().getSections());
        }

        // Checked separately from creation, so a repeat call attaches the existing adapter only
        // when the list has none.
        if (menuList.getAdapter() == null) {
            menuList.setAdapter(menuAdapter);
        }
    }

    /**
     * Initialize header
     * */
    private void setupHeader() {
        // Formatted from the version name, the version code and the selected company's name, so a
        // selected company must already be in the session.
        versionText.setText(getString(R.string.str_app_version,
                GeneralUtils.getVersionName(), GeneralUtils.getVersionCode(),
                SessionManager.getInstance().getSelectedCompany().getName()));

        otherCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log("choose other company");
                // When isRapidClick reports a rapid repeat the tap is dropped, so quick double
                // taps do not start several MainActivity screens.
                if (GeneralUtils.isRapidClick()) {
                    return;
                }

                openCompanyPicker();
            }
        });

        // menu items
        menuList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The layout manager is set on the line above, before this call attaches the adapter.
        setupMenuAdapter();
    }

    /**
     * Update side menu drawer
     */
    private void setupDrawer() {
        // Points right to match the drawer on the END side; its color reads colorTheme without a
        // null check, so settings must be loaded before this runs.
        drawerArrow = new DrawerArrowDrawable(this);
        drawerArrow.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_RIGHT);
        drawerArrow.setColor(colorTheme.getTopbarTextColor());

        // toolButton comes from BaseActivity and may be null, so both uses of it are guarded.
        if (toolButton != null) {
            toolButton.setImageDrawable(drawerArrow);
        }

        // create drawer open / close animation
        // animate transition on drawer slide
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.str_drawer_open, R.string.str_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            // Passes each slide offset, from 0 when closed to 1 when fully open, to the arrow, so
            // it animates while the drawer is dragged and not only when it opens or closes.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                if (drawerArrow != null) {
                    drawerArrow.setProgress(slideOffset);
                }
            }
        };

        if (toolButton != null) {
            toolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.log("mainMenuBtn onclick");
                    if (drawerLayout != null) {
                        // Toggles the END drawer: closes it when open and opens it otherwise.
                        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                            drawerLayout.closeDrawers();

                            Logger2.log("mainMenuBtn close");
                        } else {
                            drawerLayout.openDrawer(GravityCompat.END);

                            Logger2.log("mainMenuBtn open");
                        }
                    }
                }
            });
        }

        // The toggle gets slide, open and close callbacks only after it is registered as a drawer
        // listener.
        drawerLayout.addDrawerListener(drawerToggle);

        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * Update UI after configuration loaded
     */
    private void applyTheme() {
        // Without settings, every view keeps the colors from its layout.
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

        if (navigationView != null) {
            navigationView.setBackgroundColor(colorTheme.getMenuBgColor());
        }

        if (navigationSeparator != null) {
            navigationSeparator.setBackgroundColor(colorTheme.getMenuHrColor());
        }

        if (bottomSeparator != null) {
            bottomSeparator.setBackgroundColor(colorTheme.getMenuHrColor());
        }

        if (otherCompanyText != null) {
            otherCompanyText.setTextColor(colorTheme.getMenuTextColor());
        }

        if (otherCompanyChevron != null) {
            otherCompanyChevron.setColorFilter(colorTheme.getMenuTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        if (designText != null) {
            designText.setTextColor(colorTheme.getMenuTextColor());
        }

        if (versionText != null) {
            versionText.setTextColor(colorTheme.getMenuTextColor());
        }

        if (supportText != null) {
            supportText.setTextColor(colorTheme.getMenuTextColor());
        }

        if (supportLogo != null) {
            // Loads the selected company's logo into the support image, passing img_placeholder as
            // the placeholder.
            ImageLoader.loadImage(getApplicationContext(),
                    SessionManager.getInstance().getSelectedCompany().getLogo(),
                    R.mipmap.img_placeholder, supportLogo);
        }
    }

    /**
     * Go back and choose other company
     */
    private void openCompanyPicker() {
        // MainActivity is started on top and this activity is not finished; the new screen slides
        // up while this one uses the no_animation exit.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    /**************************************************************************
     * BaseActivity methods
     **************************************************************************/

    @Override
    protected void setupContent() {
        // Binds every view the setup methods use. loadData uses drawerLayout, menuList,
        // fragmentContainer and otherCompanyButton without null checks, so these lookups must
        // succeed before it runs.
        drawerLayout = findViewById(R.id.view_main_drawer_layout);
        navigationView = findViewById(R.id.view_main_navigation_view);
        fragmentContainer = findViewById(R.id.fragment_container);
        designText = findViewById(R.id.slide_menu_design_text);
        versionText = findViewById(R.id.slide_menu_version_text);
        supportText = findViewById(R.id.slide_menu_support_text);
        supportLogo = findViewById(R.id.slide_menu_support_logo_image);
        otherCompanyButton = findViewById(R.id.slide_menu_other_company_btn);
        navigationSeparator = findViewById(R.id.view_main_navigation_separator);
        bottomSeparator = findViewById(R.id.view_main_navigation_bottom_separator);
        otherCompanyText = findViewById(R.id.slide_menu_other_company_text);
        otherCompanyChevron = findViewById(R.id.slide_menu_other_company_chevron_img);
        menuList = findViewById(R.id.view_main_navigation_view_menu_list);
    }

    @Override
    protected String getTitleText() {
        // Blank here; loadData sets the real title from the pending menu.
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected int getStatusBarColor() {
        // Red comes from resources here; when settings exist, applyTheme later sets the window's
        // status bar color from the theme.
        return ContextCompat.getColor(getApplicationContext(), R.color.app_gradient_red);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open END drawer; default back handling runs only when the drawer is
        // closed.
        if (null != drawerLayout && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();

            Logger2.log("mainMenuBtn close");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void loadData() {
        // Order matters: colorTheme must be set before setupDrawer reads it, and setupHeader
        // builds the menu adapter, whose listeners close drawerLayout.
        colorTheme = SessionManager.getInstance().getSettings();
        setupDrawer();
        setupHeader();

        // The pending menu must be non-null, because its title is read at once.
        currentItem = SessionManager.getInstance().getPendingMenu();
        setTitleText(currentItem.getTitle());

        // post queues the type check on the UI thread, so it runs after loadData returns rather
        // than during setup.
        fragmentContainer.post(new Runnable() {
            @Override
            public void run() {
                if ("home".equals(currentItem.getObjectType())) {

                } else if ("single".equals(currentItem.getObjectType())) {

                } else if ("category".equals(currentItem.getObjectType())) {

                }
            }
        });

        // Runs last, so the theme colors are applied to views already set up above.
        applyTheme();
    }
}
