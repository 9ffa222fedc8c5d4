/*
 * Shows a splash screen, then opens MainActivity when no company is selected in the session, or
 * CompanyActivity with any apiLink that came with the launching intent. onCreate picks the layout
 * (company image or name, or a one-shot GIF), resets the session's pending menu and level, and
 * reads the apiLink. onStart either asks RequestLauncher for the menu, when a company is selected
 * and the custom CSS or script is empty, or starts the 3.5 s countdown directly. On the menu path,
 * the two event handlers take over: they show a key dialog for a 401 and otherwise call
 * proceedAfterDelay. onStop cancels the countdown and unregisters from the event bus.
 */
package at.evterel.br.views.splash;

import org.greenrobot.eventbus.Subscribe;

import loading.LoadingHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.evterel.br.MainActivity;
import at.evterel.br.R;
import at.evterel.br.events.EventLastTimeCachedLoaded;
import at.evterel.br.events.EventMenuLoaded;
import at.evterel.br.views.company.CompanyActivity;

import app.ui.InputKeyDialog;
import app.ui.AppConstants;
import callback.spec.InputKeyCallback;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.greenrobot.eventbus.ThreadMode;

import app.session.RequestLauncher;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.Logger2;
import app.util.ToastHelper;

import push.PushLogStore;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds at most one running countdown; proceedAfterDelay creates it only while this is null,
     * and onStart and onStop cancel and clear it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Milliseconds left as reported by the countdown's ticks; -1 means no countdown has run since
     * the last reset in onStart.
     */
    private long remainingMillis = -1;
    private ImageView backgroundImage = null;
    private TextView companyText = null;
    private LoadingHelper loadingHelper;
    /**
     * Set by either event handler so the delayed check in onStart does not show the loading
     * indicator once a reply has arrived.
     */
    private boolean eventReceived = false;
    /**
     * Forwarded to CompanyActivity; read from the launching intent's "apiLink" extra, or its
     * "api_link" extra as a fallback.
     */
    private String apiLink = null;

    /**
     * Runs only when the debug boolean resource is true; failed tasks and empty tokens are
     * ignored.
     */
    private void logPushToken() {
        if (!getResources().getBoolean(R.bool.debug)) {
            return;
        }
        // Log the FCM token in debug builds
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult();

                if (!TextUtils.isEmpty(token)) {
                    Logger2.e("push token: "+token);
                }
            }
        });
    }

    /**
     * finish() removes the splash from the back stack, so Back from the next screen does not
     * return here.
     */
    private void openCompanyScreen() {
        Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
        i.putExtra("apiLink", apiLink);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    private void openMainScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
    }

    /**
     * Starts a 3500 ms countdown with one-second ticks. When it ends, the screen switches to
     * MainActivity if no company is selected and to CompanyActivity otherwise. A timer that is
     * already running is left alone, so calls from several events neither restart nor duplicate
     * it.
     */
    private void proceedAfterDelay() {
        int delayInMillis = 3500;
        long intervalMillis = 1000;
        if (remainingMillis == -1) {
            this.remainingMillis = delayInMillis;
        }

        Logger2.e("millisUntilFinished: "+remainingMillis);

        if (this.remainingMillis > delayInMillis) {
            if (!this.isFinishing()) {
                setLoadingVisible(false);
                if (SessionManager.getInstance().getSelectedCompany() == null) {
                    openMainScreen();
                } else {
                    openCompanyScreen();
                }
            }
            return;
        }

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(delayInMillis, intervalMillis) {
                @Override
                public void onFinish() {
                    // Skips navigation when the activity is already finishing.
                    if (!isFinishing()) {
                        setLoadingVisible(false);
                        if (SessionManager.getInstance().getSelectedCompany() == null) {
                            openMainScreen();
                        } else {
                            openCompanyScreen();
                        }
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick stores the time left, which the next proceedAfterDelay call logs.
                    remainingMillis = millisUntilFinished;
                }
            }.start();
        }
    }

    /**
     * Creates the helper on first use and only shows or dismisses it when its state differs, so
     * repeated calls with the same value do nothing.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this);
        }
        try {
            if (visible) {
                if (!loadingHelper.isShowing()) {
                    loadingHelper.show();
                }
            } else {
                if (loadingHelper.isShowing()) {
                    loadingHelper.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws behind a transparent status bar; dark status bar icons are requested only on API
        // 23 and later, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(ContextCompat
                .getColor(getApplicationContext(), R.color.TRANSPARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // A selected company gets its own splash layout; otherwise the animated GIF layout is
        // used.
        if (SessionManager.getInstance().getSelectedCompany() != null) {
            setContentView(R.layout.activity_splash);
            backgroundImage = findViewById(R.id.splash_bg_image);
            companyText = findViewById(R.id.splash_bg_company_text);

            File splashImageFile = new File(getFilesDir(), AppConstants.splashImageName);
            // The stored image is used only when the company names a splash screen and the file
            // exists, and the company name text is then hidden. The fallback shows the bundled
            // image with the company name.
            if (!TextUtils.isEmpty(SessionManager.getInstance().getSelectedCompany().getSplashscreen()) && splashImageFile.exists()) {
                // Memory and disk caching are skipped so Glide reads the current file on each
                // launch, even if it was replaced.
                RequestOptions options = new RequestOptions()
                        .centerCrop().placeholder(R.mipmap.img_splash_bg)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(getApplicationContext())
                        .load(splashImageFile.getAbsolutePath())
                        .apply(options)
                        .into(backgroundImage);

                companyText.setVisibility(View.GONE);
            } else {
                backgroundImage.setImageResource(R.mipmap.img_splash_bg);
                companyText.setVisibility(View.VISIBLE);
                companyText.setText(SessionManager.getInstance().getSelectedCompany().getName());
            }
        } else {
            setContentView(R.layout.activity_splash_anim);
            GifImageView gifImageView = findViewById(R.id.splash_bg_image_anim);
            GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();

            // The GIF plays once instead of looping.
            gifDrawable.setLoopCount(1);
            Logger2.e("start play gif");
        }

        // Clears pending navigation state and returns the menu level to 0 before any menu loads.
        SessionManager.getInstance().setPendingMenu(null);
        SessionManager.getInstance().setPendingMenuWithContent(null, null);
        SessionManager.getInstance().setLevel(0);

        Intent intent = getIntent();

        if (intent != null) {
            apiLink = intent.getStringExtra("apiLink");
            Logger2.e("has push apiLink: "+apiLink);
            // Falls back to the "api_link" key in the extras bundle when the "apiLink" extra is
            // absent.
            if (apiLink == null) {
                Bundle bundle = intent.getExtras();
                Logger2.e("bundle: "+bundle);
                if (bundle != null) {
                    apiLink = bundle.getString("api_link");
                    Logger2.e("has push apiLink from bundle: "+apiLink);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventLastTimeCachedLoaded event) {
        eventReceived = true;
        setLoadingVisible(false);
        // 401: the message holds the dialog title and text separated by "####"
        if ("401".equals(event.code)) {
            String message = event.message;
            String title = "";
            String content = "";
            if (message.contains("####")) {
                // Limit -1 keeps trailing empty parts, so "Title####" gives ["Title", ""] and
                // index 1 exists. For "A####B####C" the title is A, the content is B and C is
                // dropped. Without the separator, both stay empty.
                String[] arrOfStr = message.split("####", -1);
                title = arrOfStr[0];
                content = arrOfStr[1];
            }

            InputKeyDialog dialog = new InputKeyDialog();
            dialog.show(this, title, content, new InputKeyCallback() {
                @Override
                public void onCancel() {
                    // Cancelling drops the selected company and pending menu state, so the
                    // countdown that follows opens MainActivity.
                    SessionManager.getInstance().setSelectedCompany(null);
                    SessionManager.getInstance().setPendingMenu(null);
                    SessionManager.getInstance().setPendingMenuWithContent(null, null);
                    SessionManager.getInstance().setLevel(0);
                    proceedAfterDelay();
                }

                @Override
                public void onConfirm() {
                    // Confirming shows the loading indicator and asks RequestLauncher for the menu
                    // again; no countdown starts here.
                    setLoadingVisible(true);
                    RequestLauncher.getInstance().loadMenu();
                }
            });
        } else {
            // Any code other than "success" clears the selected company and pending state and
            // shows the message. The countdown runs in both cases, so the screen it opens depends
            // on whether this reset happened.
            if (!event.code.equals("success")) {
                SessionManager.getInstance().setSelectedCompany(null);
                SessionManager.getInstance().setPendingMenu(null);
                SessionManager.getInstance().setPendingMenuWithContent(null, null);
                SessionManager.getInstance().setLevel(0);
                ToastHelper.showErrorToast(getApplicationContext(), event.message);
            }
            proceedAfterDelay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuLoaded event) {
        eventReceived = true;
        setLoadingVisible(false);
        if ("401".equals(event.code)) {
            String message = event.message;
            String title = "";
            String content = "";
            if (message.contains("####")) {
                String[] arrOfStr = message.split("####", -1);
                title = arrOfStr[0];
                content = arrOfStr[1];
            }

            InputKeyDialog dialog = new InputKeyDialog();
            dialog.show(this, title, content, new InputKeyCallback() {
                @Override
                public void onCancel() {
                    SessionManager.getInstance().setSelectedCompany(null);
                    SessionManager.getInstance().setPendingMenu(null);
                    SessionManager.getInstance().setPendingMenuWithContent(null, null);
                    SessionManager.getInstance().setLevel(0);
                    proceedAfterDelay();
                }

                @Override
                public void onConfirm() {
                    setLoadingVisible(true);
                    RequestLauncher.getInstance().loadMenu();
                }
            });
        } else {
            if (!"success".equals(event.code)) {
                ToastHelper.showErrorToast(getApplicationContext(), event.message);
            }
            proceedAfterDelay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events arrive only while the activity is
        // started.
        EventBusHelper.registerIfAbsent(this);


        logPushToken();
        if (SessionManager.getInstance().getSelectedCompany() != null) {
            // With a company selected and either the custom CSS or script empty, the menu is
            // requested and the countdown waits for an event handler to call proceedAfterDelay.
            if (TextUtils.isEmpty(AppConstants.customCss) || TextUtils.isEmpty(AppConstants.customScript)) {
                if (backgroundImage != null) {
                    // If no event has arrived 3000 ms later, the loading indicator appears. The
                    // check is posted only when backgroundImage exists, which is only in the
                    // company layout.
                    backgroundImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!eventReceived) {
                                setLoadingVisible(true);
                            }
                        }
                    }, 3000);
                }
                RequestLauncher.getInstance().loadMenu();
                return;
            }
        }

        // Any earlier countdown is cancelled and its state reset, so a fresh 3500 ms wait starts
        // each time the screen starts again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = null;
        remainingMillis = -1;
        proceedAfterDelay();

        // Only this path clears the push log; the menu path returns before reaching it.
        PushLogStore.clear();
    }

    @Override
    protected void onStop() {
        // Cancelling stops a pending onFinish from opening the next screen while the splash is
        // stopped; onStart creates a new countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }
}
