/*
 * Start screen that lists businesses with a search filter. Picking one selects it in
 * SessionManager, finishes older screens, loads its menu and registers the push token. onStart
 * registers on the event bus and requests the company list, and onStop unregisters, so results are
 * handled only while the screen is started. A successful menu load saves or deletes the splash
 * image and then replaces this screen with the splash. A 401 prompts for a key and retries, and
 * other failures show an error and reset the selection. The footer buttons open fixed pages in an
 * in-app web view, and collapsing the app bar fades the title.
 */
package at.evterel.br;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.br.events.EventCompanyListLoaded;
import at.evterel.br.events.EventMenuLoaded;
import at.evterel.br.views.company.details.TranslucentBarWebViewActivity;
import at.evterel.br.views.splash.SplashActivity;

import app.ui.ImageFileUtil;
import app.ui.InputKeyDialog;

import callback.spec.InputKeyCallback;
import callback.spec.OnItemClickListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import ui.base.BaseSimpleActivity;

import org.greenrobot.eventbus.ThreadMode;

import app.util.EventBusHelper;
import app.util.GeneralUtils;
import app.util.Logger2;
import app.util.ToastHelper;

import adapter.BusinessListAdapter;

import app.session.RequestLauncher;
import app.session.SessionManager;

import app.feed.Brand;

import app.repository.MenuRepository;

public class MainActivity extends BaseSimpleActivity implements AppBarLayout.OnOffsetChangedListener {
    private AppBarLayout appBar;

    /**
     * Created once and kept across list reloads, so the click listener and the current filter stay
     * with it.
     */
    private BusinessListAdapter adapter = null;
    private TextView appBarTitle;
    private EditText searchEdit;
    private TextView searchClearButton;
    private RecyclerView businessList;
    private TextView contactButton;
    private TextView helpButton;
    private TextView wantAppButton;


    private void setupBusinessList() {
        if (adapter == null) {
            adapter = new BusinessListAdapter();
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Progress stays visible until the EventMenuLoaded handler hides it.
                    setProgressVisible(true);
                    SessionManager.getInstance().setUserKey("");

                    // Captured before setSelectedCompany overwrites it, so switchCompany receives
                    // both IDs; empty when no company was selected yet.
                    String oldCompanyId = SessionManager.getInstance().getSelectedCompany() != null ? SessionManager.getInstance().getSelectedCompany().getId() : "";

                    Brand brand = adapter.getItem(position);
                    if (brand == null) return;
                    SessionManager.getInstance().setSelectedCompany(brand);
                    AppApplication app = (AppApplication) getApplication();
                    // Finishes every tracked activity except the most recently created one.
                    app.finishAllButTop();

                    RequestLauncher.getInstance().loadMenu();
                    uploadPushToken(brand.getId());
                    RequestLauncher.getInstance().switchCompany(oldCompanyId, brand.getId());
                }
            });
        }

        // Attached only once, so a later call does not reset the list's adapter.
        if (businessList.getAdapter() == null) businessList.setAdapter(adapter);
    }

    private void uploadPushToken(String newCompanyId) {
        // The token arrives asynchronously; a failed task or an empty token sends nothing.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult();
                if (!TextUtils.isEmpty(token))
                    RequestLauncher.getInstance().sendPushToken(newCompanyId, token);
            }
        });
    }

    /**
     * Opens the page with the button's text as title and forces every link to stay in-app, sliding
     * in from the right.
     */
    private void openInAppWebView(String title, String link) {
        Logger2.log("url:" + link);
        Intent intent = new Intent(getApplicationContext(), TranslucentBarWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("webLink", link);
        intent.putExtra("isAllLinkInApp", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//和主页切换成webView页面
    }

    /**
     * Clears the tag, the pending menu and content and the tab level, but keeps the brand. Then it
     * replaces this screen with the splash.
     */
    private void goToSplash() {
        // reset data
        SessionManager.getInstance().setCurrentTag("");
        SessionManager.getInstance().setPendingMenu(null);
        SessionManager.getInstance().setPendingMenuWithContent(null, null);
        SessionManager.getInstance().setLevel(0);

        Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(splashIntent);
        // Finishing after the start removes this screen from the stack, and the transition
        // override then applies to the swap.
        finish();
        overridePendingTransition(R.anim.alpha_in_long, R.anim.no_animation_long);
    }


    @Override
    protected void initData() {
        appBar = findViewById(R.id.app_bar);
        appBarTitle = findViewById(R.id.view_actionbar_title);
        searchEdit = findViewById(R.id.view_actionbar_search_edit);
        searchClearButton = findViewById(R.id.view_actionbar_search_clean_btn);
        businessList = findViewById(R.id.business_list);
        contactButton = findViewById(R.id.contact_btn);
        helpButton = findViewById(R.id.help_btn);
        wantAppButton = findViewById(R.id.want_app_btn);


    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void loadData() {
        // Registered here and removed in onDestroy.
        appBar.addOnOffsetChangedListener(this);
        businessList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setupBusinessList();

        // listeners
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change. The clear button is hidden for empty text and shown
                // otherwise; the early return skips setting it visible again.
                if (adapter != null) adapter.filter(s.toString());
                if (s.length() == 0) searchClearButton.setVisibility(View.GONE);
                else if (searchClearButton.getVisibility() == View.VISIBLE) return;
                else searchClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged, which clears the filter and hides this
                // button.
                searchEdit.setText("");
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops clicks that come too soon after a previous one, so one tap opens at most
                // one web view.
                if (GeneralUtils.isRapidClick()) return;
                openInAppWebView(contactButton.getText().toString(), "https://start.portal.example/kontakt/?hideHeader");
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralUtils.isRapidClick()) return;
                openInAppWebView(helpButton.getText().toString(), "https://start.portal.example/hilfe/?hideHeader");
            }
        });
        wantAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralUtils.isRapidClick()) return;
                openInAppWebView(wantAppButton.getText().toString(), "https://start.portal.example/ich-will-eine-app/?hideHeader");
            }
        });
    }

    @Override
    protected void playExitAnimation() {
        overridePendingTransition(R.anim.no_animation_long, R.anim.slide_out_down);
    }


    @Override
    protected void onDestroy() {
        // appBar is bound only in initData, so it may still be null here.
        if (appBar != null) appBar.removeOnOffsetChangedListener(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCompanyListLoaded ev) {
        setProgressVisible(false);

        if (ev.code.equals("success")) {
            // Ensures the adapter exists and is attached before the data is set.
            setupBusinessList();
            adapter.setData(MenuRepository.getInstance().getCompanyList());
        } else {
            ToastHelper.showErrorToast(getApplicationContext(), ev.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuLoaded ev) {
        setProgressVisible(false);

        // An empty splash URL deletes the stored image; otherwise the image is downloaded. Success
        // and failure of the download both lead to the splash, so a failed download does not block
        // the switch.
        if (ev.code.equals("success")) {
            String imageUrl = SessionManager.getInstance().getSelectedCompany().getSplashscreen();
            Logger2.log("imageUrl:" + imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                ImageFileUtil.deleteSavedImage(getApplicationContext());
                goToSplash();
            } else {
                ImageFileUtil.downloadAndSave(getApplicationContext(), imageUrl, new ImageFileUtil.ImageSaveCallback() {
                    @Override
                    public void onSuccess() {
                        goToSplash();
                    }

                    @Override
                    public void onFailure() {
                        goToSplash();
                    }
                });
            }
        } else if ("401".equals(ev.code)) {
            String title = "";
            String content = "";

            // The message may carry title and content joined by "####": "Key####Enter it" gives
            // title "Key" and content "Enter it". The -1 limit keeps a trailing empty part, so
            // "Key####" still yields arr[1] as "". Without the separator, both stay empty.
            String errorMsg = ev.message;
            if(errorMsg.contains("####")) {
                String[] arr= errorMsg.split("####", -1);
                title= arr[0];
                content= arr[1];
            }

            InputKeyDialog dialog = new InputKeyDialog();
            dialog.show(this, title, content, new InputKeyCallback() {
                @Override
                public void onCancel() {
                    // Cancelling the key prompt applies the same reset as the failure branch
                    // below.
                    SessionManager.getInstance().setSelectedCompany(null);
                    SessionManager.getInstance().setPendingMenu(null);
                    SessionManager.getInstance().setPendingMenuWithContent(null, null);
                    SessionManager.getInstance().setLevel(0);
                }

                @Override
                public void onConfirm() {
                    // Confirming shows progress again and repeats the menu load.
                    setProgressVisible(true);
                    RequestLauncher.getInstance().loadMenu();
                }
            });
        } else {
            // Any other code shows the message and drops the selection, so no half-switched
            // company remains.
            ToastHelper.showErrorToast(getApplicationContext(), ev.message);
            SessionManager.getInstance().setSelectedCompany(null);
            SessionManager.getInstance().setPendingMenu(null);
            SessionManager.getInstance().setPendingMenuWithContent(null, null);
            SessionManager.getInstance().setLevel(0);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 when expanded to -maxScroll when collapsed. With maxScroll 200
        // and verticalOffset -50, rate = 1 - 50/200 = 0.75.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float rate = 1.0f - (float) Math.abs(verticalOffset) / maxScroll * 1.0f;

        appBarTitle.setAlpha(rate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only registers if not already registered, so each onStart adds at most one subscription.
        EventBusHelper.registerIfAbsent(this);

        // Hands the application to SessionManager again on every start.
        SessionManager.getInstance().setApplication((AppApplication) getApplication());

        // The list is reloaded on every start; EventCompanyListLoaded hides the progress.
        setProgressVisible(true);
        RequestLauncher.getInstance().loadCompanyList();
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, so no event handler runs once the screen is stopped.
        EventBusHelper.unregisterIfRegistered(this);

        super.onStop();
    }


}
