/*
 * Drives in-app purchases end to end against InAppBillingService from the stubs folder. Each test
 * opens the spiritism or translation store from its screen, taps the buy choice and then checks
 * the latest dialog's text, the unlock flags, the stored preference and banner visibility. Some
 * state is static and shared between tests: tearDown restores MyApplication.activityObserver and
 * clears both unlock flags. That billing service forgets owned products whenever a new instance is
 * made.
 */
package com.jalsalio.lloyd.inapp;

import static com.jalsalio.lloyd.ghostobserver.activity.ShareActivityTest.*;
import static com.jalsalio.lloyd.ghostobserver.activity.SpiritismActivityTest.inventory;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.jalsalio.lloyd.ghostobserver.AppHost;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.activity.SpiritismActivity;
import com.jalsalio.lloyd.ghostobserver2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppManagerTest {

	/**
	 * Captured when the test object is built, so tearDown can put back the manager that the
	 * no-billing test replaces.
	 */
	final InAppManager appObserver = MyApplication.activityObserver;
	SharedPreferences inapp;

	static List<String> dialog() {
		// Reads the texts of the most recent dialog from its view tree; callers take the first
		// entry as the dialog's heading.
		return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
	}

	static void buy(String... texts) {
		// Every given text must be present, for example the product name and "Buy for 0,99 €"
		// built from the price that the billing service lists, before the buy choice is tapped.
		assertTrue(dialog().containsAll(List.of(texts)));
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_inapp_choix_2).performClick();
	}

	/** Spiritism screen, inventory in: the user taps the store, then buy. */
	Activity buySpiritism() throws InterruptedException {
		Activity a = AppHost.launch(SpiritismActivity.class, new Intent());
		inapp = a.getSharedPreferences("Inapp", 0);
		inventory(a);
		a.findViewById(R.id.imageview_store).performClick();
		buy("Spiritism", "Buy for 0,99 \u20ac");
		// Gives the billing calls and the result dialog time to finish before callers read
		// dialog().
		AppHost.pump(100);
		return a;
	}

	@After
	public void tearDown() {
		MyApplication.activityObserver = appObserver;
		InAppManager.spiritismUnlocked = InAppManager.translationUnlocked = false;
		stop();
	}

	/** The spiritism store with its price; an unpaid purchase fails, nothing unlocked or stored. */
	@Test
	public void unpaidPurchaseFails() throws Exception {
		Activity a = buySpiritism();
		assertEquals("Purchase failed", dialog().get(0));
		// getBoolean defaults to true here, so the assertion passes only if the key was stored as
		// false, not if it is merely missing.
		assertFalse(InAppManager.spiritismUnlocked || inapp.getBoolean("ghostobserver_spiritism", true));
		assertTrue(AppHost.shown(a.findViewById(R.id.relativelayout_store)) && AppHost.shown(a.findViewById(R.id.ad_view_spiritism_banner)));
	}

	/** An owned purchase failing the signature check: "already bought", nothing unlocked. */
	@Test
	public void unsignedOwnedPurchaseUnlocksNothing() throws Exception {
		// The billing service then answers the buy request with code 7 and lists the product with
		// a signature that is not valid, so the purchase shows "Already purchased" and nothing is
		// unlocked.
		InAppBillingService.markOwned("ghostobserver_spiritism");
		Activity a = buySpiritism();
		assertEquals("Already purchased", dialog().get(0));
		assertFalse(InAppManager.spiritismUnlocked || inapp.getBoolean("ghostobserver_spiritism", true));
		assertTrue(AppHost.shown(a.findViewById(R.id.relativelayout_store)));
	}

	/** Without the billing service, setup fails and buying warns that purchases are disabled. */
	@Test
	public void noBillingServiceDisablesPurchases() throws Exception {
		// With no service resolving the bind intent, binding fails; a fresh InAppManager is then
		// set up against the missing service, and tearDown restores the old one.
		shadowOf(MyApplication.getAppContext().getPackageManager()).removeResolveInfosForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
		MyApplication.activityObserver = new InAppManager();
		buySpiritism();
		assertEquals("Purchases unavailable", dialog().get(0));
	}

	/** The translation store; once anything is bought, a purchase result hides the banners. */
	@Test
	public void translationStoreAndBannersHiddenOnceBought() throws Exception {
		GhostObserver o = observer();
		// Counts as something already bought, which is why the banner is gone at the end even
		// though this translation purchase fails.
		InAppManager.spiritismUnlocked = true;
		o.translateLayout.performClick();
		buy("Translation", "Buy for 1,99 \u20ac");
		assertEquals("Purchase failed", dialog().get(0));
		assertFalse(InAppManager.translationUnlocked);
		assertEquals(View.GONE, o.findViewById(R.id.ad_view_main_banner).getVisibility());
	}
}
