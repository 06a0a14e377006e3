package com.belravel.concessions.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.data.model.response.GenericResponse;

/**
 * Dialogs and view helpers shared by the SDK's screens.
 */
public final class UIUtils {
    private UIUtils() {
    }

    public static void showErrorDialog(Activity activity, String title, String message, Page page) {
        showErrorDialog(activity, title, message, null, page);
    }

    /**
     * Shows title and message with an OK button; onDismiss (may be null) runs when it closes.
     */
    public static void showErrorDialog(Activity activity, String title, String message, final Runnable onDismiss, Page page) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                })
                .show();
    }

    public static void handleGenericResponse(Activity activity, GenericResponse response, Runnable then) {
        handleGenericResponse(activity, response, then, null);
    }

    /**
     * Shows the response's title and message when it has any and runs {@code then} once that
     * dialog is closed; without them {@code then} runs at once.
     */
    public static void handleGenericResponse(Activity activity, GenericResponse response, Runnable then, Page page) {
        if (TextUtils.isEmpty(response.getTitle()) && TextUtils.isEmpty(response.getMessage())) {
            then.run();
        } else {
            showErrorDialog(activity, response.getTitle(), response.getMessage(), then, page);
        }
    }

    public static int convertDip2Pixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getFormFactor(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    /**
     * Fills a shape drawable with the colour and returns that same drawable; other drawables
     * get a colour filter.
     */
    public static Drawable applyColorFilter(Drawable drawable, int color) {
        Drawable mutated = drawable.mutate();
        if (mutated instanceof GradientDrawable) {
            ((GradientDrawable) mutated).setColor(color);
        } else {
            mutated.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return mutated;
    }
}
