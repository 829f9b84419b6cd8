/*
 * Shows or removes banner ads based on two purchase flags read from InAppManager. Unlocking either
 * translation or spiritism counts as ad-free. shouldShowAds and isAdFree are exact negations of
 * each other, so a given banner is either loaded or hidden, never both.
 */
package com.jalsalio.lloyd.ghostobserver.f;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsalio.lloyd.ghostobserver2.R;

public class BannerAdManager {
    /**
     * These are the banner view ids that hideBanners looks up in whichever activity it is given.
     */
    private static int[] bannerIds = {
            R.id.ad_view_main_banner,
            R.id.ad_view_loading_banner,
            R.id.ad_view_spiritism_banner,
            R.id.ad_view_share_banner
    };

    /* -------------------  Cacher toutes les AdView Locales si achat --------------------- */
    public static void hideBanners(Activity activity) {
        for (int id : bannerIds) {
            // findViewById returns null when the id is not in the current layout, and hideBanner
            // skips such entries.
            AdView adView = (AdView) activity.findViewById(id);
            hideBanner(adView);
        }
    }
    /* ------------------  Cacher une AdView Locale si achat --------------------*/
    public static void hideBanner(AdView adView) {
        // This does nothing unless a purchase flag is set, so calling it without a purchase leaves
        // the banner alone.
        if (adView != null && isAdFree()) {
            adView.destroy();
            adView.setVisibility(View.GONE);
        }
    }
    /* ------------------- Afficher les banniere publicitaire --------------------*/
    public static void loadBannerAd(AdView adView, Activity activity) {
        // A request is sent only when neither unlock flag is set.
        if (adView != null && shouldShowAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    private static boolean shouldShowAds() {
        return !com.jalsalio.lloyd.inapp.InAppManager.translationUnlocked && !com.jalsalio.lloyd.inapp.InAppManager.spiritismUnlocked;
    }
    private static boolean isAdFree() {
        return com.jalsalio.lloyd.inapp.InAppManager.translationUnlocked || com.jalsalio.lloyd.inapp.InAppManager.spiritismUnlocked;
    }
}
