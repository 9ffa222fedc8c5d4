/*
 * Shows a modal dialog with a title, a message and a text field for a user key. Confirming stores
 * the typed text in SessionManager before calling onConfirm, so the callback can read it from
 * there. Cancelling calls onCancel and stores nothing. The activity is held weakly, and the
 * reference is cleared when the dialog is dismissed.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.evterel.br.R;

import app.session.SessionManager;
import app.util.FontUtils;

import callback.spec.InputKeyCallback;

import java.lang.ref.WeakReference;

public class InputKeyDialog {
    private WeakReference<Activity> activityRef;

    public void show(Activity activity, String title, String message,
                     InputKeyCallback callback) {
        // Without an activity there is no window to show a dialog in, so nothing happens and no
        // callback runs.
        if(activity == null){
            return;
        }
        activityRef = new WeakReference<>(activity);

        LayoutInflater li = LayoutInflater.from(activityRef.get());
        // Inflated with no parent because the dialog's window supplies the layout parameters.
        View alertDialogView = li.inflate(R.layout.view_input_key_diaog,
                null, false);

        TextView titleText = alertDialogView.findViewById(R.id.input_key_dialog_title_text);
        titleText.setText(title);

        TextView messageText = alertDialogView
                .findViewById(R.id.input_key_dialog_message_text);
        messageText.setText(message);

        final EditText input = alertDialogView
                .findViewById(R.id.input_key_dialog_code_edit);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityRef.get())
                .setView(alertDialogView)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String userKey = input.getText().toString();

                        // Saved before onConfirm so the callback sees the new key; an empty field
                        // stores an empty string.
                        SessionManager.getInstance().setUserKey(userKey);

                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Neither a back press nor a touch outside can close it, so only the two buttons end the
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activityRef.clear();
            }
        });
        alertDialog.show();

        // The buttons exist only once show() has run, so they are looked up afterwards; button1 is
        // the positive button and button2 the negative one.
        Button buttonPos = alertDialog.findViewById(android.R.id.button1);
        Button buttonNeg = alertDialog.findViewById(android.R.id.button2);
        FontUtils.applyDefaultFont(activityRef.get(), buttonPos, buttonNeg);
    }
}
