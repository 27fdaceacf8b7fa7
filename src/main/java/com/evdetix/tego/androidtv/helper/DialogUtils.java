/*
 * Shows modal dialogs on an Activity. One kind is a message or confirm box built on the
 * alert_force_logout layout; the other is a web page box built on alert_static_page. The message
 * and confirm variants differ only in the arguments they pass to showAlert. showAlert fills in the
 * title, text, optional image and up to two buttons, then reports the pressed button through
 * DialogCallback. Each dialog is resized after show() to a fraction of the screen, which needs the
 * context to be an Activity.
 */
package com.evdetix.tego.androidtv.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdetix.tego.androidtv.R;

public class DialogUtils {
    /* =========================================================
     * BASIC MESSAGE DIALOGS
     * ========================================================= */

    public static void showMessage(Context context, String message) {
        // One OK button on the right with the app name as the title; there is no callback, so
        // pressing it only dismisses.
        showAlert(
                context,
                context.getString(R.string.app_name),
                message,
                0,
                null,
                context.getString(R.string.ok),
                null,
                null
        );
    }

    public static void showMessageWithIcon(Context context, String message, int icon) {
        showAlert(
                context,
                context.getString(R.string.app_name),
                message,
                icon,
                null,
                context.getString(R.string.ok),
                null,
                null
        );
    }

    public static void showMessageWithCallback(Context context, String message, DialogCallback callback) {
        // onSuccess runs after the OK press. onCancel is never reached because the left button is
        // hidden when its label is null.
        showAlert(
                context,
                context.getString(R.string.app_name),
                message,
                0,
                null,
                context.getString(R.string.ok),
                callback,
                null
        );
    }

    /* =========================================================
     * ALERT & CONFIRM DIALOG
     * ========================================================= */

    public static void showAlert(
            final Context context,
            String title,
            String message,
            int icon,
            String ltBtnStr,
            String rtBtnStr,
            final DialogCallback callback,
            Drawable drawable
    ) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_force_logout);
        // Not cancelable, so the back key and outside touches do not close it; a button press
        // dismisses it.
        dialog.setCancelable(false);

        TextView txtTitle = (AppCompatTextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (AppCompatTextView) dialog.findViewById(R.id.txtMessage);
        Button btnLeft = (AppCompatButton) dialog.findViewById(R.id.btnNo);
        Button btnRight = (AppCompatButton) dialog.findViewById(R.id.btnYes);
        AppCompatImageView image = dialog.findViewById(R.id.image);
        LinearLayout alertButtons = dialog.findViewById(R.id.layout_alert_buttons);

        // The right button takes focus so key navigation starts on it.
        btnRight.setFocusable(true);
        btnRight.requestFocus();

        txtTitle.setText(title);
        txtMessage.setText(message);
        btnRight.setText(rtBtnStr);
        btnLeft.setText(ltBtnStr);

        if (icon != 0) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(icon);
        }

        // The drawable is applied after the icon resource, so when both are given the drawable is
        // what shows.
        if (drawable != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(drawable);
        }

        // A null label hides its button, and when both labels are null the whole button row is
        // hidden too.
        if (ltBtnStr == null) {
            btnLeft.setVisibility(View.GONE);
        }

        if (rtBtnStr == null) {
            btnRight.setVisibility(View.GONE);
        }

        if (ltBtnStr == null && rtBtnStr == null) {
            alertButtons.setVisibility(View.GONE);
        }

        // Each button dismisses before calling back, and a null callback just dismisses. Right
        // maps to onSuccess, left to onCancel.
        btnRight.setOnClickListener(view -> {
            dialog.dismiss();
            if (callback != null) callback.onSuccess();
        });

        btnLeft.setOnClickListener(view -> {
            dialog.dismiss();
            if (callback != null) callback.onCancel();
        });

        dialog.show();

        // The context is cast to Activity to read the display, so any other Context type throws
        // ClassCastException. On a 1920-pixel-wide display the dialog becomes 960 pixels wide, and
        // its height keeps the copied value.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = (int) (width * 0.5);
        dialog.getWindow().setAttributes(params);
    }

    public static void showConfirm(Context context, String message, String ltBtnStr, String rtBtnStr, DialogCallback callback) {
        showAlert(context, context.getString(R.string.app_name), message, 0, ltBtnStr, rtBtnStr, callback, null);
    }

    public static void showConfirmWithTitle(Context context, String title, String message, String ltBtnStr, String rtBtnStr, DialogCallback callback) {
        showAlert(context, title, message, 0, ltBtnStr, rtBtnStr, callback, null);
    }

    /* =========================================================
     * STATIC PAGE DIALOG
     * ========================================================= */

    public static void showStaticPage(Context context, String title, String pageURL) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_static_page);
        // Unlike showAlert, this dialog can be closed with back and reports nothing through a
        // callback.
        dialog.setCancelable(true);

        WebView wvStaticPage = dialog.findViewById(R.id.wvStaticPage);
        TextView txtTitle = (AppCompatTextView) dialog.findViewById(R.id.txtTitle);

        txtTitle.setText(title);

        // getDimension returns pixels as a float, which is truncated to an int for the WebView's
        // default font size.
        float textSize = context.getResources().getDimension(R.dimen.text_web);
        wvStaticPage.getSettings().setDefaultFontSize((int) textSize);
        // An all-zero ARGB value is fully transparent, so the dialog's own background shows behind
        // the page.
        wvStaticPage.setBackgroundColor(0x00000000);
        wvStaticPage.loadUrl(pageURL);

        dialog.show();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // On a 1920x1080 display this gives 1344 by 972 pixels.
        params.width = (int) (width * 0.7);
        params.height = (int) (height * 0.9f);

        dialog.getWindow().setAttributes(params);
    }

    /* =========================================================
     * CALLBACK INTERFACE
     * ========================================================= */

    public interface DialogCallback {
        /**
         * Called by showAlert after dismissal: onSuccess for the right button, onCancel for the
         * left.
         */
        void onSuccess();
        void onCancel();
    }
}
