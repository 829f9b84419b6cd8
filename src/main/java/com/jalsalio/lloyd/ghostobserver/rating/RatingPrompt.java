package com.jalsalio.lloyd.ghostobserver.rating;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

public class RatingPrompt {

    /**
     * Shows the rating dialog until one of its buttons has answered it (RatingHelper.markAnswered).
     */
    public void show(Activity activity, FragmentManager fragmentManager) {
        // A missing key reads as false, so a fresh install shows the dialog.
        if (!activity.getSharedPreferences("rating", Context.MODE_PRIVATE).getBoolean("answered", false)) {
            RatingDialog.newInstance().show(fragmentManager, "rating");
        }
    }
}
