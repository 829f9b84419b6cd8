package com.jalsalio.lloyd.ghostobserver.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RatingHelper {

    /**
     * Opens the app's page in the store.
     */
    public static void rateApp(Activity activity) {
        // startActivity throws ActivityNotFoundException if no installed app handles the market
        // scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Stores that the prompt was answered, so RatingPrompt does not show it again.
     */
    public static void markAnswered(Activity activity) {
        // The file "rating" and key "answered" must match RatingPrompt.show. apply() writes in the
        // background.
        activity.getSharedPreferences("rating", Context.MODE_PRIVATE).edit().putBoolean("answered", true).apply();
    }
}
