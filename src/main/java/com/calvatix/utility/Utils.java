package com.calvatix.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvatix.R;

/**
 * Message dialogs on the shared dialog_msg layout (btn_cancel stays GONE unless shown here), the
 * readable text for a Volley error, and the email check.
 */
public class Utils {

    /**
     * A message with one button that closes it.
     */
    public static void dialog(Context context, String message) {
        showDialogAction(context, message, null);
    }

    /**
     * Same dialog as dialog(): a message with one button that closes it.
     */
    public static void showDialog(Context context, String message) {
        showDialogAction(context, message, null);
    }

    /**
     * The button runs onOk (when given) and closes the dialog.
     */
    public static void showDialogAction(Context context, String message, final View.OnClickListener onOk) {
        final Dialog dialog = messageDialog(context, message);
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOk != null) {
                    onOk.onClick(view);
                }
                dialog.dismiss();
            }
        });
        show(context, dialog);
    }

    /**
     * Asks before signing out: the button logs out (Preference.logoutUser), cancel only closes.
     */
    public static void showDialogSignOut(final Context context, String message) {
        final Dialog dialog = messageDialog(context, message);
        if (dialog == null) {
            return;
        }
        View btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new Preference().logoutUser(context);
            }
        });
        show(context, dialog);
    }

    /**
     * errorText is VolleyError.toString(), e.g. "com.android.volley.TimeoutError" or
     * "com.android.volley.NoConnectionError: java.net.ConnectException: ...". The class name before
     * the first ':' picks the message.
     */
    public static void getErrors(Context context, String errorText) {
        String name = errorText == null ? "" : errorText.split(":")[0].trim();
        String message;
        if (name.endsWith("NoConnectionError")) {
            message = context.getString(R.string.error_no_connection);
        } else if (name.endsWith("TimeoutError")) {
            message = context.getString(R.string.error_timeout);
        } else if (name.endsWith("AuthFailureError")) {
            message = context.getString(R.string.error_auth);
        } else if (name.endsWith("ServerError")) {
            message = context.getString(R.string.error_server);
        } else {
            message = context.getString(R.string.error_other);
        }
        dialog(context, message);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * No title and a transparent window, as the inline dialogs of AccountFragment. Returns null
     * when the screen is already closing (a late server answer), since a dialog can't be shown
     * there.
     */
    private static Dialog messageDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_msg);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        tvMsg.setText(message);
        return dialog;
    }

    /**
     * Shown, then sized to the display width divided by 1.1, as in AccountFragment.
     */
    private static void show(Context context, Dialog dialog) {
        dialog.show();
        if (context instanceof Activity) {
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setLayout((int) (width / 1.1), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
