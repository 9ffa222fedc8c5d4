/*
 * Base for the app's fragments: onCreateView inflates the subclass layout into rootView, and
 * onViewCreated then runs setupActionBar, setupViews and loadData in that order. findViewById
 * searches only rootView and returns null before the view is inflated. When the layout has an
 * action bar, its title is set upper-cased in the regular font and its back button ignores rapid
 * taps. A loading indicator is created on first use and released on stop.
 */
package ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.evterel.br.R;

import app.util.FontUtils;
import app.util.GeneralUtils;

import loading.LoadingHelper;

public abstract class BaseFragment extends Fragment {

    protected View rootView = null;
    protected View actionBar = null; //actionBar
    protected TextView titleView = null; //标题
    protected ImageView backButton = null; //返回按钮
    protected ImageView toolButton = null; //工具按钮
    private LoadingHelper progressHelper = null;

    protected abstract void setupViews();

    protected View findViewById(@IdRes int id) {
        if (rootView == null) return null;
        return rootView.findViewById(id);
    }

    protected String getTitleText() {
        return "";
    }

    protected Context getAppContext() {
        // requireContext throws when the fragment is not attached, so this helper and
        // startOrShowNoApp need an attached fragment.
        return requireContext().getApplicationContext();
    }

    // Starts the intent; a toast says so when no app on the phone takes it.
    protected void startOrShowNoApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getAppContext(), "No application available to view this link", Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract int getLayoutId();

    /**
     * Does nothing by default, so the back button has no effect unless a subclass overrides this.
     */
    protected void onBackClicked() {

    }

    protected void setupActionBar() {
        actionBar = findViewById(R.id.activity_actionbar);
        if (actionBar != null) {
            titleView = actionBar.findViewById(R.id.view_actionbar_title);
            backButton = actionBar.findViewById(R.id.view_actionbar_back_btn);
            toolButton = actionBar.findViewById(R.id.view_actionbar_tool_btn);
            FontUtils.applyFontToViews(getAppContext(), FontUtils.regularFontId, titleView);
            String title = getTitleText();
            // Unlike the activity bases, the title is set whenever an action bar exists, and an
            // empty title clears the text.
            titleView.setText(TextUtils.isEmpty(title) ? "" : title.toUpperCase());
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GeneralUtils.isRapidClick()) return;
                    onBackClicked();
                }
            });
        }
    }

    protected abstract void loadData();

    protected void setProgressVisible(boolean visible) {
        if (progressHelper == null) {
            progressHelper = new LoadingHelper(getActivity());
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in rootView as it is returned; findViewById and
        // setupActionBar depend on it.
        return rootView = inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStop() {
        // Released on every stop, as in the activity bases.
        if (progressHelper != null) {
            progressHelper.release();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
        setupViews();
        loadData();
    }

}
