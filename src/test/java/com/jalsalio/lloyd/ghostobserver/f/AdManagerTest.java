/*
 * Checks the ad managers under Robolectric against the purchase flags: with nothing bought the
 * banner loads and an interstitial shows before the spiritism screen opens, and with either flag
 * set neither ad runs. It reuses the observer, started and logged helpers from ShareActivityTest
 * and judges ads by their log lines. tearDown restores the static interstitial and clears both
 * flags.
 */
package com.jalsalio.lloyd.ghostobserver.f;

import static org.junit.Assert.*;
import static com.jalsalio.lloyd.ghostobserver.activity.ShareActivityTest.*;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.activity.SpiritismActivity;
import com.jalsalio.lloyd.inapp.InAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	/**
	 * Saved when the test object is built, so tearDown can put back the static interstitial.
	 */
	final InterstitialAd ad = InterstitialAdManager.interstitialAd;

	@After
	public void tearDown() {
		stop();
		InterstitialAdManager.interstitialAd = ad;
		InAppManager.spiritismUnlocked = InAppManager.translationUnlocked = false;
	}

	/** With nothing bought the banner loads and an interstitial shows, then closes into the spiritism screen. */
	@Test
	public void adsShowWhileNothingIsBought() throws Exception {
		GhostObserver o = observer();
		assertTrue(logged("AdView", "banner loaded"));
		o.spiritismButton.performClick();
		assertTrue(logged("InterstitialAd", "shown"));
		assertEquals(SpiritismActivity.class.getName(), started());
	}

	/** Either purchase stops every ad: no banner request, no interstitial, and the spiritism screen still opens. */
	@Test
	public void noAdOnceEitherIsBought() throws Exception {
		// Each pass sets exactly one flag: first translation alone, then spiritism alone.
		for (boolean translation : new boolean[] {true, false}) {
			InAppManager.translationUnlocked = translation;
			InAppManager.spiritismUnlocked = !translation;
			// Clearing the log keeps one pass's lines from satisfying the next pass's check.
			ShadowLog.clear();
			BannerAdManager.loadBannerAd(new AdView(RuntimeEnvironment.getApplication()), null);
			InterstitialAdManager ads = new InterstitialAdManager(RuntimeEnvironment.getApplication());
			assertFalse(ads.showInterstitial(ads.getInterstitialAd()));
			assertFalse(logged("AdView", "banner loaded") || logged("InterstitialAd", "shown"));
		}
		// The same holds on the real screen: once spiritism is bought, the button opens that
		// screen with no interstitial.
		GhostObserver o = observer();
		InAppManager.spiritismUnlocked = true;
		o.spiritismButton.performClick();
		assertFalse(logged("InterstitialAd", "shown"));
		assertEquals(SpiritismActivity.class.getName(), started());
	}
}
