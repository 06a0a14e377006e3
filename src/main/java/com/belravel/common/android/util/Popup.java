/*
 * Builds alert dialogs on the caller's thread and shows them on the activity's UI thread, skipping
 * the show when the activity is finishing. The short overloads fill in the localized OK or Cancel
 * label, and a null negative label gives a one-button dialog.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belravel.nba.mobileapp.R;

/**
 * Alert dialogs. Each button runs its Runnable (if any) and closes the dialog.
 */
public class Popup {

    public static void popup(Activity activity, String title, String message) {
        // Shows only an OK button, with no action attached.
        actionPopup(activity, title, message, null, activity.getString(R.string.common_popup_ok), null, null);
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable positive, String positiveLabel) {
        actionPopup(activity, title, message, positive, positiveLabel, null, activity.getString(R.string.common_popup_cancel));
    }

    public static void actionPopup(final Activity activity, String title, String message, final Runnable positive, String positiveLabel,
                                   final Runnable negative, String negativeLabel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, run(positive));
        if (negativeLabel != null) builder.setNegativeButton(negativeLabel, run(negative));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked at show time because the activity may finish between the call and the
                // posted run.
                if (!activity.isFinishing()) builder.show();
            }
        });
    }

    private static DialogInterface.OnClickListener run(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null action still closes the dialog, since the button dismisses it on its own.
                if (action != null) action.run();
            }
        };
    }
}
