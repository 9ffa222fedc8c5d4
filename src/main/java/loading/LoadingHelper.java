/*
 * The dialog is built on the first show and reused by later ones. dismiss only hides it, while
 * release hides it and drops it, so the next show builds a new one. isShowing is false both before
 * the first show and after release.
 */
package loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A loading dialog (a spinner on a transparent window) for one activity.
 */
public class LoadingHelper {

    private final Activity activity;
    private Dialog dialog;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // Nothing is shown for a null or finishing activity, and no dialog is created for it.
        if (activity == null || activity.isFinishing()) return;
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            // Not cancelable, so the back key does not close it; only dismiss or release does.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        dialog = null;
    }
}
