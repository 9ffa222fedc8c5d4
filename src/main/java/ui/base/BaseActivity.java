/*
 * Base for the app's activities: onCreate runs a fixed sequence (status bar colour, beforeLayout,
 * layout, initViews, setupActionBar, setupContent, loadData) that subclasses fill in through
 * hooks. Between onStart and onStop the activity is registered on the event bus. A push message
 * with a non-empty link shows a single "read now / later" dialog. Reading now clears the session's
 * push data, closes the other activities and posts a details event. Action bar views are looked up
 * by fixed ids and stay null when the layout lacks them, and a lazily created loading indicator is
 * released on stop.
 */
package ui.base;

import org.greenrobot.eventbus.Subscribe;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import at.evterel.br.AppApplication;
import at.evterel.br.R;
import at.evterel.br.events.EventPushMessage;
import at.evterel.br.events.EventShowPushMessageDetails;

import app.session.RequestLauncher;
import app.session.SessionManager;
import app.util.EventBusHelper;
import app.util.GeneralUtils;

import loading.LoadingHelper;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the layout id, title, status bar colour, content setup and data loading; back
 * and finishWithTransition both play the slide exit animation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected View actionBar = null; //actionBar
    protected TextView titleView = null; //标题
    protected ImageView backButton = null; //返回按钮
    protected ImageView toolButton = null; //工具按钮
    protected TextView badgeView = null; //推送消息提示标识
    /**
     * Created on the first setProgressVisible call and released in onStop.
     */
    private LoadingHelper progressHelper;

    private void onReadNowClicked(String code, String message, String apiLink, DialogInterface dialog, int which) {
        SessionManager.getInstance().setPushData(null);

        dialog.dismiss();

        AppApplication app = (AppApplication) getApplication();
        // Only the root activity is left open before the details event is posted.
        app.finishAllButRoot();
        EventBusHelper.postSticky(new EventShowPushMessageDetails(code, message, apiLink));
    }

    private static void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private AlertDialog alertDialog;
    private void showPushDialog(String code, String message, String apiLink) {
        // Only one dialog exists at a time: while one is set, a new push message reuses it,
        // keeping the first message's title, text and link.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(code)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.str_now_read, (dialog, which) -> onReadNowClicked(code, message, apiLink, dialog, which))
                    .setNegativeButton(R.string.str_later, (dialog, which) -> BaseActivity.onLaterClicked(dialog, which))
                    .setOnDismissListener(this::clearAlertDialog)
                    .create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void clearAlertDialog(DialogInterface dialog) {
        // Runs on every dismissal, from either button or from cancelling, so the next push message
        // builds a fresh dialog with its own text.
        alertDialog = null;
    }

    protected abstract void setupContent();

    protected void finishWithTransition() {
        finish();
        // overridePendingTransition comes after finish, the order Android uses to apply an exit
        // transition.
        playExitAnimation();
    }

    protected abstract String getTitleText();

    protected abstract int getLayoutId();

    protected abstract @ColorInt int getStatusBarColor();

    /**
     * 主按钮事件处理
     */
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playExitAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏颜色
        getWindow().setStatusBarColor(getStatusBarColor());
        beforeLayout();
        setContentView(getLayoutId());

        initViews();
        setupActionBar();
        // setupContent runs after setupActionBar, so the action bar fields are already looked up,
        // and loadData runs last.
        setupContent();

        loadData();
    }

    /**
     * 接收到EventPushMessage时候
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPushMessage event) {
        // Messages without a link are ignored entirely: no badge, no menu reload and no dialog.
        if (event.getApiLink() != null && !event.getApiLink().isEmpty()) {
            // The badge is touched only when a subclass overrides isBadgeEnabled to return true.
            if (isBadgeEnabled()) {
                badgeView.setVisibility(View.VISIBLE); //显示推送消息标识
            }

            RequestLauncher.getInstance().reloadTabMenu();

            showPushDialog(event.code, event.message, event.getApiLink());
        }
    }

    public boolean isBadgeEnabled() {
        return false; //默认false
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered while started and unregistered in onStop, so push messages reach only a
        // started activity.
        EventBusHelper.registerIfAbsent(this);
    }

    @Override
    protected void onStop() {
        if (progressHelper != null) {
            progressHelper.release();
        }
        EventBusHelper.unregisterIfRegistered(this);

        super.onStop();
    }

    protected void initViews() {

    }

    protected void setupActionBar() {
        actionBar = findViewById(R.id.activity_actionbar);
        if (actionBar != null) {
            actionBar.setBackgroundColor(getStatusBarColor());
            titleView = actionBar.findViewById(R.id.view_actionbar_title);
            backButton = actionBar.findViewById(R.id.view_actionbar_back_btn);
            toolButton = actionBar.findViewById(R.id.view_actionbar_tool_btn);
            badgeView = actionBar.findViewById(R.id.view_actionbar_badge);
            if (titleView != null) {
                String title = getTitleText();
                // A null or empty title leaves the layout's own text in place; otherwise it is
                // shown upper-cased.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(TextUtils.isEmpty(title) ? "" : title.toUpperCase());
                }
            }
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that isRapidClick flags are dropped, so a quick double tap does not
                        // trigger back twice.
                        if (GeneralUtils.isRapidClick()) return;
                        onBackClicked();
                    }
                });
            }
        }
    }

    protected abstract void loadData();

    // Starts the intent; a toast says so when no app on the phone takes it.
    protected void startOrShowNoApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }

    protected void setTitleText(String text) {
        // Unlike the title set in setupActionBar, an empty text here clears the view; nothing
        // happens if no title view was found.
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(text) ? "" : text.toUpperCase());
        }
    }

    protected void playExitAnimation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void beforeLayout() {

    }

    protected void setProgressVisible(boolean visible) {
        if (progressHelper == null) {
            // Created once and kept; show and dismiss are called only when they change the current
            // state.
            progressHelper = new LoadingHelper(this);
        }
        if (visible) {
            if (!progressHelper.isShowing()) {
                progressHelper.show();
            }
        } else {
            if (progressHelper.isShowing()) {
                progressHelper.dismiss();
            }
        }
    }
}
