/*
 * Stand-in for the app maker's feedback library (com.hourlyforecast.lib), which no registry
 * serves: the feedback mail and the exit-prompt hook, written from the callers.
 */
package com.hourlyforecast.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class FeedbackMailer {

    private static boolean pending;

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }

    /** The library shows no exit prompt of its own here: false lets the app's exit dialog run. */
    public static boolean handleExitPrompt(Activity activity, int mode, String adId, String subject) {
        return false;
    }

    /** Opens an e-mail composer to the address, with the subject and the hint as the body. */
    public static void sendFeedback(Context context, String mailUrl, String subject, String hint) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailUrl));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, hint);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No e-mail app", Toast.LENGTH_SHORT).show();
        }
    }
}
