/*
 * Builds share and store intents and sends them all through open. open adds a new-task flag so
 * that any context, not only an activity, can start them, and drops the request when no app can
 * handle it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solranex.weatherforecast.livezone.liveforcast.R;

/**
 * Sharing the app and opening its pages in the app store.
 */
public class ShareHelper {
    /**
     * The store app's scheme; the package name is appended to it.
     */
    private static final String STORE = "market://details?id=";

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        open(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void openAppInStore(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + context.getPackageName())));
    }

    public static void rateApp(Context context) {
        openAppInStore(context);
    }

    public static void openProInStore(Context context) {
        // The paid edition's package is taken to be this package name plus ".pro".
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + context.getPackageName() + ".pro")));
    }

    public static void openDeveloperPage(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.app_name))));
    }

    private static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the intent, the ActivityNotFoundException is swallowed and nothing
        // happens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
