/*
 * Base for activities drawn under a transparent status bar. onCreate makes the window draw system
 * bar backgrounds with a transparent status bar colour and, from API 23, dark status bar icons
 * with the layout extended behind the bar. It then runs beforeLayout, setContentView, initViews,
 * setupActionBar, initData and loadData in that order. Unlike BaseActivity it has no event bus or
 * push dialog, and the action bar keeps its layout background.
 */
package ui.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import at.evterel.br.R;

import app.util.GeneralUtils;

import loading.LoadingHelper;

public abstract class BaseSimpleActivity extends AppCompatActivity {

    protected View actionBar = null; //actionBar
    protected TextView titleView = null; //标题
    protected ImageView backButton = null; //返回按钮
    protected ImageView toolButton = null; //工具按钮
    private LoadingHelper progressHelper;

    protected abstract void initData();

    protected abstract String getTitleText();

    protected abstract int getLayoutId();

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

        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Drawing system bar backgrounds lets setStatusBarColor take effect, and the translucent
        // flag is cleared so it does not override the colour.
        getWindow().setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(), R.color.TRANSPARENT));
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the check; on older
        // versions the icons stay light over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        beforeLayout();
        setContentView(getLayoutId());

        initViews();
        setupActionBar();
        // initData runs after setupActionBar, so titleView and the buttons are already looked up,
        // and loadData comes last.
        initData();

        loadData();
    }


    @Override
    protected void onStop() {
        // Releases the loading indicator only if setProgressVisible created it.
        if (progressHelper != null) {
            progressHelper.release();
        }
        super.onStop();
    }

    protected void initViews() {

    }

    protected void setupActionBar() {
        actionBar = findViewById(R.id.activity_actionbar);
        if (actionBar != null) {
            titleView = actionBar.findViewById(R.id.view_actionbar_title);
            this.backButton = actionBar.findViewById(R.id.view_actionbar_back_btn);
            toolButton = actionBar.findViewById(R.id.view_actionbar_tool_btn);
            if (titleView != null) {
                String title = getTitleText();
                // A null or empty title leaves the layout's text unchanged.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(TextUtils.isEmpty(title) ? "" : title.toUpperCase());
                }
            }
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that isRapidClick flags are dropped before onBackClicked, which by
                        // default runs onBackPressed and the slide exit animation.
                        if (GeneralUtils.isRapidClick()) return;
                        onBackClicked();
                    }
                });
            }
        }
    }

    protected abstract void loadData();

    protected void setTitleText(String text) {
        if (titleView != null) {
            // Unlike the title set in setupActionBar, an empty text here clears the view.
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
